// Stand-in for React Native's Promise: the JavaScript side (or a test) implements it to see what settles a call.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);

    void reject(Throwable throwable);
}
