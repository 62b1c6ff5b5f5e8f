/*
 * Registers PhoneVerificationModule with React Native: the package contributes that one native
 * module for each React context it is given, and no view managers.
 */
package `in`.ralrofen.consumer2

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class PhoneVerificationPackage : ReactPackage {

  override fun createViewManagers(
          reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<out ReactShadowNode<*>>>> {
    return Collections.emptyList()
  }

  override fun createNativeModules(
          reactContext: ReactApplicationContext): MutableList<NativeModule> {
    // A new module is built on each call, and its constructor registers its activity listener on
    // the given context.
    val modules = ArrayList<NativeModule>()

    modules.add(PhoneVerificationModule(reactContext))

    return modules
  }
}
