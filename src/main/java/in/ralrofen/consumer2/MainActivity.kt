/*
 * Starts the React Native activity and raises the splash animation, bound to
 * splash_animation_view, as soon as the base onCreate has run.
 */
package `in`.ralrofen.consumer2

import android.os.Bundle
import com.facebook.react.ReactActivity
import `in`.ralrofen.consumer2.splash.BlackSplashScreen

class MainActivity : ReactActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The splash stays until JavaScript calls BlackSplashScreen.hide().
        BlackSplashScreen.show(this, R.id.splash_animation_view)
    }
}
