// Stand-in for React Native's WritableNativeMap: a plain Java map instead of a native one, so what is
// put in it can be read back; nested java.util.Map and List values read as maps and arrays.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Offers only putString and putBoolean of React Native's writers, lacking putInt, putDouble,
 * putNull, putMap and putArray; the package-private constructor reads and writes the given map
 * itself, without copying.
 */
public class WritableNativeMap implements WritableMap {
    private final Map<String, Object> values;

    public WritableNativeMap() {
        this(new LinkedHashMap<>());
    }

    WritableNativeMap(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public ReadableType getType(String name) {
        return Arguments.typeOf(values.get(name));
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) values.get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) values.get(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return Arguments.asMap(values.get(name));
    }

    @Override
    public ReadableArray getArray(String name) {
        return Arguments.asArray(values.get(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
