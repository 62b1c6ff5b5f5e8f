// Stand-in for React Native's ReactNativeHost. JavaScript cannot run here, so the host only builds
// the one ReactApplicationContext and the modules and view managers of the application's packages,
// and finds them for a caller, as the bridge would for JavaScript.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();
    private ReactApplicationContext reactContext;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /**
     * Builds the context synchronously on first call and never returns null, unlike React Native's
     * asynchronous startup.
     */
    public synchronized ReactApplicationContext getReactContext() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application);
            for (ReactPackage reactPackage : getPackages()) {
                nativeModules.addAll(reactPackage.createNativeModules(reactContext));
                viewManagers.addAll(reactPackage.createViewManagers(reactContext));
            }
        }
        return reactContext;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> type) {
        getReactContext();
        for (NativeModule module : nativeModules) {
            if (type.isInstance(module)) return type.cast(module);
        }
        return null;
    }

    public List<NativeModule> getNativeModules() {
        getReactContext();
        return nativeModules;
    }

    public ViewManager getViewManager(String name) {
        getReactContext();
        for (ViewManager manager : viewManagers) {
            if (manager.getName().equals(name)) return manager;
        }
        return null;
    }
}
