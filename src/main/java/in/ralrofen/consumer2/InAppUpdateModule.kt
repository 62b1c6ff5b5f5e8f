/*
 * Bridges Play Core in-app updates to React Native. startInAppUpdate keeps the caller's promise
 * and an update manager in companion fields shared by every instance. Later the activity-result
 * listener settles that promise on a non-OK result for request code 10002, the install-state
 * listener settles it for flexible downloads, and the failure paths settle it on errors. The query
 * methods each create their own manager and settle only their own promise. The init block hooks
 * the listeners into the context, and onHostDestroy detaches the install listener.
 */
package `in`.ralrofen.consumer2

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

class InAppUpdateModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {
    /**
     * These fields are shared by all instances, and a new startInAppUpdate call overwrites the
     * stored promise, so only one start request is tracked at a time.
     */
    companion object {
        var inAppUpdatePromise: Promise? = null
        var appUpdateManager: AppUpdateManager? = null
        var reactContext: ReactApplicationContext? = null
        var onUpdateProgress: Callback? = null
        var onUpdateError: Callback? = null
        var onUpdateComplete: Callback? = null
    }

    private val E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST"
    private val UPDATE_NOTAVAILABLE = "UPDATE_NOTAVAILABLE"
    private val UPDATE_CANCELLED = "UPDATE_CANCELLED"
    val UPDATE_INFO_ERROR = "Update info error"

    /**
     * Passed to startUpdateFlowForResult and matched in onActivityResult to pick this module's
     * results out of other activity results.
     */
    private val UPDATE_CODE = 10002
    private val activityEventListener: BaseActivityEventListener = object :
        BaseActivityEventListener() {
        override fun onActivityResult(
            activity: Activity?,
            requestCode: Int,
            resultCode: Int,
            data: Intent?
        ) {
            if (requestCode == UPDATE_CODE) {
                // A RESULT_OK result leaves the promise pending here. Any other code, for example
                // RESULT_CANCELED when the user dismisses the update screen, rejects with
                // UPDATE_CANCELLED and clears the promise.
                if (inAppUpdatePromise != null && resultCode != Activity.RESULT_OK) {
                    inAppUpdatePromise?.reject(
                        UPDATE_CANCELLED,
                        "Update cancelled'="
                    )
                    inAppUpdatePromise = null
                }
            }
        }
    }

    /**
     * Resolves once the flexible download finishes; the promise is not cleared here, so later
     * DOWNLOADED states call resolve again. A failed or cancelled download rejects it.
     */
    val appUpdateListener: InstallStateUpdatedListener = InstallStateUpdatedListener { state ->
        when (state.installStatus()) {
            InstallStatus.DOWNLOADED -> inAppUpdatePromise?.resolve(null)
            // Clearing the promise after rejecting means no later install state can settle it
            // again.
            InstallStatus.FAILED, InstallStatus.CANCELED -> {
                inAppUpdatePromise?.reject(UPDATE_CANCELLED, "Update download failed or was cancelled")
                inAppUpdatePromise = null
            }
        }
    }

    @ReactMethod
    fun startInAppUpdate(isImmediate: Boolean, promise: Promise) {
        val activity: Activity? = getCurrentActivity()
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }
        // The promise is stored before the asynchronous lookup so that every listener and callback
        // can reach it.
        inAppUpdatePromise = promise
        // The listener leaves the previous manager, so only the newest one holds it.
        appUpdateManager?.unregisterListener(appUpdateListener)
        // reactContext is the companion field set in init.
        appUpdateManager = AppUpdateManagerFactory.create(reactContext as Context)
        val appUpdateInfo = appUpdateManager?.appUpdateInfo
        if (appUpdateInfo != null) {
            appUpdateInfo.addOnSuccessListener { info: AppUpdateInfo ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // Only flexible updates register the install-state listener, so an immediate
                    // flow reports back only through onActivityResult.
                    if (!isImmediate) {
                        appUpdateManager?.registerListener(appUpdateListener)
                    }
                    try {
                        // isImmediate picks the update type: true gives IMMEDIATE and false gives
                        // FLEXIBLE. Any exception thrown while launching the flow rejects with
                        // UPDATE_INFO_ERROR and the exception's message.
                        appUpdateManager?.startUpdateFlowForResult(
                            info,
                            if (isImmediate) AppUpdateType.IMMEDIATE else AppUpdateType.FLEXIBLE,
                            currentActivity!!,
                            UPDATE_CODE
                        )
                    } catch (e: Exception) {
                        inAppUpdatePromise?.reject(
                            UPDATE_INFO_ERROR,
                            e.message
                        )
                        inAppUpdatePromise = null
                    }
                } else {
                    // Every availability other than UPDATE_AVAILABLE resolves with null, the same
                    // value a finished flexible download resolves with.
                    inAppUpdatePromise?.resolve(null)
                }
            }?.addOnFailureListener { e: Exception ->
                e.printStackTrace()
                // If fetching the update info fails, the promise is rejected and cleared, so a
                // later request starts from no stored promise.
                inAppUpdatePromise?.reject(
                    UPDATE_INFO_ERROR,
                    e.message
                )
                inAppUpdatePromise = null
            }
        }
    }

    private val activityLifeCycleListener: LifecycleEventListener = object :
        LifecycleEventListener {
        override fun onHostResume() {}
        override fun onHostPause() {}

        // Detaching from the companion manager stops install states from reaching a host that has
        // been destroyed.
        override fun onHostDestroy() {
            appUpdateManager?.unregisterListener(appUpdateListener)
        }
    }

    /**
     * This runs on every construction, so the companion reactContext points at the context of the
     * newest instance.
     */
    init {
        reactContext = context
        context.addLifecycleEventListener(activityLifeCycleListener)
        reactContext?.addActivityEventListener(activityEventListener)
    }

    @ReactMethod
    fun installPendingAppUpdate() {
        val activity: Activity? = getCurrentActivity()
        if (activity == null) {
            return
        }
        val appUpdateManager = AppUpdateManagerFactory.create(reactContext as Context)
        val appUpdateInfo = appUpdateManager.appUpdateInfo
        appUpdateInfo.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // completeUpdate asks Play Core to install the update that was already downloaded.
                appUpdateManager.completeUpdate()
            } else {
                println("No update available")
            }
        }.addOnFailureListener { e: Exception -> e.printStackTrace() }
    }

    override fun getName(): String {
        // This is the name JavaScript uses to look up the module among the native modules.
        return "InAppUpdateModule"
    }

    @ReactMethod
    fun hasPendingAppUpdateInstalls(promise: Promise) {
        val activity: Activity? = getCurrentActivity()
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }
        val appUpdateManager = AppUpdateManagerFactory.create(reactContext as Context)
        val appUpdateInfo = appUpdateManager.appUpdateInfo
        appUpdateInfo.addOnSuccessListener { info: AppUpdateInfo ->
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                promise.resolve(true)
            } else {
                promise.resolve(false)
            }
        }.addOnFailureListener { e: Exception ->
            e.printStackTrace()
            promise.resolve(false)
        }
    }

    @ReactMethod
    fun isUpdateAvailable(promise: Promise) {
        val activity: Activity? = getCurrentActivity()
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
            return
        }
        val appUpdateManager = AppUpdateManagerFactory.create(reactContext as Context)
        val appUpdateInfo = appUpdateManager.appUpdateInfo
        appUpdateInfo.addOnSuccessListener { info: AppUpdateInfo ->
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                promise.resolve(true)
            } else {
                promise.resolve(false)
            }
        }.addOnFailureListener { e: Exception ->
            e.printStackTrace()
            promise.resolve(false)
        }
    }
}
