// Stand-in for React Native's NativeModule: the bridge runs in native code that the JVM cannot load.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
