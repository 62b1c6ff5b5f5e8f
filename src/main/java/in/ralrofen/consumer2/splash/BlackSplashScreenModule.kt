/*
 * Exposes the splash dialog's hide call to JavaScript as BlackSplashScreen, passing the current
 * activity and a promise that resolves when the dialog closes.
 */
package `in`.ralrofen.consumer2.splash

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class BlackSplashScreenModule(reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {
  @ReactMethod
  fun hide(promise: Promise?) = BlackSplashScreen.hide(currentActivity, promise)

  override fun getName() = "BlackSplashScreen"
}
