package `in`.ralrofen.consumer2

import android.util.Base64
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReadableMap
import `in`.ralrofen.consumer2.scraping.DepartmentConstant
import `in`.ralrofen.consumer2.splash.SplashActivity
import itportal.StandIns
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Shared by the tests and the example: the app started as its manifest starts it, and the stand-ins. */
object TestApp {
    /**
     * Set by resetStandIns. Calling lastOtp before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var standIns: StandIns

    /** Starts (or resets) the portal and backend stand-ins and points the app's settings at them. */
    fun resetStandIns(): StandIns {
        standIns = StandIns.start()
        // All four portal bases get the same server; only the paths tell the pages apart.
        for (name in listOf("itportal.url", "itportal.www1.url", "itportal.tin.url", "itportal.eportal.url")) {
            System.setProperty(name, standIns.portal.url)
        }
        System.setProperty("efiling.backend.url", standIns.backend.url)
        // The URLs were built when DepartmentConstant first loaded, so setting the properties
        // alone would change nothing without this reload.
        DepartmentConstant.setDepartmentConstants()
        return standIns
    }

    /** Launches the manifest's launcher activity and the MainActivity it hands on to. */
    fun start(): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails when the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        // MainActivity is built from the intent that SplashActivity started, so whatever the
        // splash passes on is kept.
        return Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
    }

    fun host(activity: MainActivity): ReactNativeHost = (activity.application as MainApplication).reactNativeHost

    /** The host of a started app, with the stand-ins reset. */
    fun startedHost(): ReactNativeHost {
        resetStandIns()
        return host(start().get())
    }

    /** Runs the block with a portal URL setting pointed elsewhere, e.g. at a port nothing listens on. */
    fun <T> withSetting(name: String, value: String, block: () -> T): T {
        val old = System.getProperty(name)
        System.setProperty(name, value)
        DepartmentConstant.setDepartmentConstants()
        // Restores and reloads even when the block throws, so later tests get the earlier URLs
        // back.
        try {
            return block()
        } finally {
            System.setProperty(name, old)
            DepartmentConstant.setDepartmentConstants()
        }
    }

    /**
     * Binds a free port and closes it on return, so nothing listens there when the URL is used.
     */
    fun closedPortUrl(): String = java.net.ServerSocket(0).use { "http://127.0.0.1:${it.localPort}" }

    /** Reads the captcha that a fetch-captcha call resolved, as a person reads the picture. */
    fun readCaptcha(loaded: RecordingPromise): String {
        // The decoded image is markup, and the first <text> element is taken as the answer. The !!
        // fails when there is none.
        val image = String(Base64.decode((loaded.value as ReadableMap).getString("base64Value"), Base64.DEFAULT))
        return Regex("<text[^>]*>([^<]+)</text>").find(image)!!.groupValues[1]
    }

    /** The OTP in the last SMS the portal sent to the mobile, as the user reads it. */
    fun lastOtp(mobile: String): String? = Regex("\\d{6}").find(standIns.lastSmsTo(mobile) ?: "")?.value
}

/**
 * Unlike call() in the example, this does not idle the looper. Callers idle it themselves when
 * callbacks are posted.
 */
fun promise(block: (RecordingPromise) -> Unit): RecordingPromise = RecordingPromise().also(block)

/** A JavaScript-side promise: keeps what settled it first; later calls are ignored, as in React Native. */
class RecordingPromise : Promise {
    var value: Any? = null
    var code: String? = null
    var message: String? = null
    var settled = false

    override fun resolve(value: Any?) = settle { this.value = value }
    override fun reject(code: String?, message: String?) = settle { this.code = code; this.message = message }
    override fun reject(code: String?, throwable: Throwable?) = settle { this.code = code; message = throwable?.message }
    override fun reject(throwable: Throwable?) = settle { message = throwable.toString() }

    // The block runs only the first time. Any later resolve or reject changes nothing.
    private fun settle(block: () -> Unit) {
        if (!settled) block()
        settled = true
    }

    // Decided by code and message, not by which method settled the promise.
    override fun toString() = if (code == null && message == null) "resolved $value" else "rejected $code: $message"
}
