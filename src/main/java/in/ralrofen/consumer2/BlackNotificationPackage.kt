/*
 * Exposes BlackNotificationModule to React Native's JavaScript side; the package adds no view
 * managers, so the framework gets an empty list for those.
 */
package `in`.ralrofen.consumer2

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import `in`.ralrofen.consumer2.nativeModule.BlackNotificationModule
import java.util.Collections

class BlackNotificationPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return Collections.emptyList()
    }
     /**
      * Builds a new one-element list on each call, binding a fresh BlackNotificationModule to the
      * given context.
      */
     override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {

            val modules = ArrayList<NativeModule>()
            modules.add(BlackNotificationModule(reactContext))
            return modules
        }
}
