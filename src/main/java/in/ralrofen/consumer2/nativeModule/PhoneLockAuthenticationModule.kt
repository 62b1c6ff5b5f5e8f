/*
 * A React Native bridge that asks the user to confirm the phone's lock screen credential and
 * reports the outcome to JS. Results arrive as "onAuthenticatedResult" events carrying
 * isPopUpShown and isAuthenticated, not as promise values. authenticateApp starts the system
 * prompt, and onActivityResult later turns the returned request code into the final event. When
 * the prompt cannot be started, the user is sent to security settings. On return from settings the
 * lock is checked again and authentication retried.
 */
package `in`.ralrofen.consumer2.nativeModule

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings

import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import `in`.ralrofen.consumer2.R

class PhoneLockAuthenticationModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context), ActivityEventListener {

    var context: ReactApplicationContext;
    private val LOCK_REQUEST_CODE: Int = 221
    private val SECURITY_SETTING_REQUEST_CODE: Int = 233

    init {
        this.context = context
        // Registering here is what routes activity results to onActivityResult below; without it
        // no final authentication event would ever be sent.
        context.addActivityEventListener(this);
    }

    @ReactMethod
    fun authenticateApp(){
        val manager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Below Lollipop this method does nothing and emits no event, so JS gets no reply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val intent = manager.createConfirmDeviceCredentialIntent(context.resources.getString(R.string.unlock) +
                    " " + context.resources.getString(R.string.app_name),
                    context.resources.getString(R.string.confirm_pattern))
            try {
                context.getCurrentActivity()!!.startActivityForResult(intent, LOCK_REQUEST_CODE)
                // Tells JS the prompt is showing; the real pass or fail comes later through
                // onActivityResult with LOCK_REQUEST_CODE.
                sendEventAuthenticateResult(true, false)
            } catch (e: Exception) {
                try {
                    // Asks the user to set a lock; onActivityResult retries once they come back.
                    val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                    context.getCurrentActivity()?.startActivityForResult(intent, SECURITY_SETTING_REQUEST_CODE)
                } finally {
                    sendEventAuthenticateResult(false, false)
                    return
                }
            }
        }
    }

    @ReactMethod
    fun checkIfDeviceIsSecure(promise:Promise) {
        promise.resolve(isDeviceSecure())
    }

    private fun sendEventAuthenticateResult(securityScreenShownToUser: Boolean, isAuthenticated: Boolean) {
        val params: WritableMap = Arguments.createMap()
        params.putBoolean("isPopUpShown", securityScreenShownToUser)
        params.putBoolean("isAuthenticated", isAuthenticated)
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit("onAuthenticatedResult", params)
    }

    override fun onNewIntent(intent: Intent?){

    }

    /**
     * Request codes keep the two flows apart: 221 is the credential prompt and 233 is the return
     * from security settings.
     */
    override fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == LOCK_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                sendEventAuthenticateResult(false, true)
            } else {
                // Password attempt failed
                sendEventAuthenticateResult(false, false)
            }
        } else if (requestCode == SECURITY_SETTING_REQUEST_CODE) {
            if (isDeviceSecure()) {
                authenticateApp()
            } else {
                // Device still has no secure lock
                sendEventAuthenticateResult(false, false)
            }
        }
    }

    private fun isDeviceSecure(): Boolean {
        val manager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Always false below Jelly Bean, so on such devices the settings path never retries
        // authentication.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && manager.isKeyguardSecure()
    }

    override fun getName(): String {
        return "PhoneLockAuthenticationModule"
    }
}
