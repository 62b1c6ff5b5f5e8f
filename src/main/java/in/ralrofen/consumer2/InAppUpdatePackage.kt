/*
 * Exposes InAppUpdateModule to React Native's JavaScript side and adds no view managers.
 */
package `in`.ralrofen.consumer2

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

class InAppUpdatePackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        return Collections.emptyList()
    }

    /**
     * Each call builds a new module whose init block overwrites the shared companion context and
     * adds lifecycle and activity-result listeners to this context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules = ArrayList<NativeModule>()
        modules.add(InAppUpdateModule(reactContext))
        return modules
    }
}
