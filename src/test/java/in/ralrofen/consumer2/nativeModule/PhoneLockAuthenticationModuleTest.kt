/*
 * Tests the screen-lock gate in PhoneLockAuthenticationModule using Robolectric's keyguard shadow
 * and the activity's record of started activities. checkIfDeviceIsSecure reports whether a lock is
 * set. With a lock, authenticateApp starts the confirm-credential screen. Without one, it emits a
 * result and opens the security settings, then prompts once a lock exists when the settings screen
 * returns. Every outcome is read from the onAuthenticatedResult events the module emits to JS.
 */
package `in`.ralrofen.consumer2.nativeModule

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.provider.Settings
import com.facebook.react.bridge.ReadableMap
import `in`.ralrofen.consumer2.TestApp
import `in`.ralrofen.consumer2.promise
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneLockAuthenticationModuleTest {
    private val activity = TestApp.start().get()
    private val host = TestApp.host(activity)
    private val module = host.getNativeModule(PhoneLockAuthenticationModule::class.java)!!
    private val keyguard = shadowOf(activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)

    /** Each onAuthenticatedResult event as (isPopUpShown, isAuthenticated). */
    private fun events() = host.reactContext.emittedEvents.filter { it[0] == "onAuthenticatedResult" }
        .map { (it[1] as ReadableMap).let { e -> e.getBoolean("isPopUpShown") to e.getBoolean("isAuthenticated") } }

    /**
     * Sets both secure flags that the KeyguardManager shadow keeps, so the device looks locked or
     * unlocked to either check.
     */
    private fun lockSet(secure: Boolean) {
        keyguard.setIsDeviceSecure(secure)
        keyguard.setIsKeyguardSecure(secure)
    }

    @Test
    fun authenticatesWithTheScreenLock() {
        lockSet(true)
        assertEquals(true, promise { module.checkIfDeviceIsSecure(it) }.value)
        module.authenticateApp()
        val prompt = shadowOf(activity).nextStartedActivityForResult
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, prompt.intent.action)
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null)
        // The first event says the prompt is shown but the user is not yet authenticated; after
        // RESULT_OK, the second says the prompt is gone and the user is authenticated.
        assertEquals(listOf(true to false, false to true), events())
    }

    @Test
    fun sendsAUserWithoutALockToTheSettingsAndRetries() {
        lockSet(false)
        assertEquals(false, promise { module.checkIfDeviceIsSecure(it) }.value)
        module.authenticateApp()
        // With no lock, one event with both flags false is emitted, and the settings screen is
        // opened.
        assertEquals(listOf(false to false), events())
        val settings = shadowOf(activity).nextStartedActivityForResult
        // The settings screen is started for a result with request code 233, and the result below
        // is delivered for that same intent.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS to 233, settings.intent.action to settings.requestCode)
        lockSet(true)
        // Turning the lock on before the settings result arrives makes the module prompt again,
        // which adds a shown-but-not-authenticated event.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertEquals(listOf(false to false, true to false), events())
    }
}
