/*
 * Gives React Native a new instance of each portal scraping module and of the device lock module,
 * all built on the context passed in. The list order is the order in which they are added.
 */
package `in`.ralrofen.consumer2.nativeModule

import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

/**
 * Registers the income tax portal modules and the device lock module; no view managers.
 */
class NativeModulePackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<View, ReactShadowNode<*>>> {
        // Collections.emptyList is immutable, so adding to the returned list throws
        // UnsupportedOperationException even though its type is MutableList.
        return Collections.emptyList()
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules = ArrayList<NativeModule>()
        modules.add(ItrEfileModule(reactContext))
        modules.add(ItrEverificationModule(reactContext))
        modules.add(ItrPrefillXmlModule(reactContext))
        modules.add(ItrRefundStatusModule(reactContext))
        modules.add(ItrStatusModule(reactContext))
        modules.add(PhoneLockAuthenticationModule(reactContext))
        return modules
    }
}
