/*
 * Supplies the ReactNativeHost that lists the app's React packages. TestApp.host reaches the
 * native modules by casting the application to this class.
 */
package `in`.ralrofen.consumer2

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import `in`.ralrofen.consumer2.nativeModule.NativeModulePackage
import `in`.ralrofen.consumer2.nativeModule.portfolioAnimation.PortfolioAnimatorPackage
import `in`.ralrofen.consumer2.splash.BlackSplashPackage

class MainApplication : Application(), ReactApplication {
    /**
     * Created once per application instance, so every getReactNativeHost call returns the same
     * host and its packages.
     */
    private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(
            BlackNotificationPackage(),
            InAppUpdatePackage(),
            PhoneVerificationPackage(),
            PortfolioAnimatorPackage(),
            BlackSplashPackage(),
            NativeModulePackage()
        )
    }

    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost
}
