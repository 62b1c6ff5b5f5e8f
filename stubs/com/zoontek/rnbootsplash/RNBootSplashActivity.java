// Stand-in for react-native-bootsplash's launch activity: it hands its launch intent on to the app's
// MainActivity.
package com.zoontek.rnbootsplash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RNBootSplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Class<?> mainActivity = Class.forName(getPackageName() + ".MainActivity");
            startActivity(new Intent(getIntent()).setClass(this, mainActivity));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The app has no MainActivity", e);
        }
    }
}
