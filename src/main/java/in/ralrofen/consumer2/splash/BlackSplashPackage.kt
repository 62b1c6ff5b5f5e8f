/*
 * Registers the splash-screen native module with React Native and adds no view managers, so the
 * package contributes only the hide call.
 */
package `in`.ralrofen.consumer2.splash

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.Arrays
import java.util.Collections

class BlackSplashPackage : ReactPackage {
  /**
   * Builds one module instance per call, bound to the given context.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
          Arrays.asList<NativeModule>(BlackSplashScreenModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext)
          : List<ViewManager<View, ReactShadowNode<*>>> = Collections.emptyList()
}
