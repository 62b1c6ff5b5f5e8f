// Stand-in for React Native's ReadableNativeArray: a plain Java list instead of a native array.
package com.facebook.react.bridge;

import java.util.List;

/**
 * Lacks React Native's getInt and toArrayList; nested java.util maps and lists are wrapped anew
 * per get.
 */
public class ReadableNativeArray implements ReadableArray {
    private final List<?> values;

    ReadableNativeArray(List<?> values) {
        this.values = values;
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public ReadableType getType(int index) {
        return Arguments.typeOf(values.get(index));
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) values.get(index);
    }

    @Override
    public double getDouble(int index) {
        return ((Number) values.get(index)).doubleValue();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return Arguments.asMap(values.get(index));
    }

    @Override
    public ReadableArray getArray(int index) {
        return Arguments.asArray(values.get(index));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
