// Stand-in for React Native's Arguments: makes the maps that cross the bridge, as plain Java maps.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /**
     * A JavaScript object as the bridge hands it over: nested maps and lists become maps and
     * arrays, numbers are numbers.
     */
    @SuppressWarnings("unchecked")
    public static WritableNativeMap makeNativeMap(Map<String, ?> values) {
        // Wraps the given map without copying, so later changes show through; React Native copies
        // it.
        return new WritableNativeMap((Map<String, Object>) values);
    }

    static ReadableType typeOf(Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        if (value instanceof Map || value instanceof ReadableMap) return ReadableType.Map;
        if (value instanceof List || value instanceof ReadableArray) return ReadableType.Array;
        throw new IllegalArgumentException("Not a JavaScript value: " + value);
    }

    @SuppressWarnings("unchecked")
    static ReadableMap asMap(Object value) {
        return value instanceof Map ? new WritableNativeMap((Map<String, Object>) value) : (ReadableMap) value;
    }

    static ReadableArray asArray(Object value) {
        return value instanceof List ? new ReadableNativeArray((List<?>) value) : (ReadableArray) value;
    }
}
