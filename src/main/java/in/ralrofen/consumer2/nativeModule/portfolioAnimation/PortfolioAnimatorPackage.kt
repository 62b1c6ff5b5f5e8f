/*
 * Registers the portfolio animator view manager with React Native and supplies no native modules,
 * so the package contributes only one native view type.
 */
package `in`.ralrofen.consumer2.nativeModule.portfolioAnimation

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import java.util.Collections

class PortfolioAnimatorPackage:ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return Collections.emptyList<NativeModule>();
    }

    /**
     * A plain method rather than an override, returning an empty list.
     */
    fun createJSModules(): MutableList<Class<out JavaScriptModule?>?> {
        return Collections.emptyList()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<PortfolioAnimatorViewManger> {
        return Collections.singletonList(PortfolioAnimatorViewManger(reactContext))
    }
}
