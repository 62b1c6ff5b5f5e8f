// Stand-in for React Native Firebase's app module. The real library is handed the application
// context by its init provider; this one asks the running app for it.
package io.invertase.firebase.app;

import android.app.ActivityThread;
import android.content.Context;

public class ReactNativeFirebaseApp {
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
