// Stand-in for React Native's ViewManager. Besides the manager's own side, it does what the UI
// manager does for it: creates the view, applies the @ReactProp setters from a props map, then
// calls onAfterUpdateTransaction.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    protected void onAfterUpdateTransaction(T view) {
    }

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperties(T view, ReadableMap props) {
        ReadableMapKeySetIterator keys = props.keySetIterator();
        while (keys.hasNextKey()) {
            String name = keys.nextKey();
            Method setter = findSetter(name);
            if (setter == null) continue;
            Class<?> type = setter.getParameterTypes()[1];
            Object value;
            // A null prop value throws here; React Native passes the @ReactProp default instead.
            if (type == int.class) value = props.getInt(name);
            else if (type == double.class) value = props.getDouble(name);
            else if (type == float.class) value = (float) props.getDouble(name);
            else if (type == boolean.class) value = props.getBoolean(name);
            else if (type == ReadableMap.class) value = props.getMap(name);
            else if (type == ReadableArray.class) value = props.getArray(name);
            else value = props.getString(name);
            try {
                setter.invoke(this, view, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Error while updating prop " + name, e);
            }
        }
        onAfterUpdateTransaction(view);
    }

    private Method findSetter(String name) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(name)) return method;
        }
        return null;
    }
}
