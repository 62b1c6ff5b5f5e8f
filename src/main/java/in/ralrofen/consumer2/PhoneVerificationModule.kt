/*
 * Bridges two Android phone-verification flows to React Native JavaScript: a picker that lets the
 * user choose one of the device's phone numbers, and an SMS listener that pulls a six-digit code
 * from an incoming message. Each flow stores its JavaScript promise in a companion field, starts
 * the platform request, and settles the promise later from a callback. Picker results arrive
 * through the activity event listener registered in init, and the SMS arrives through a broadcast
 * receiver registered by autoReadSms. Each callback clears its promise after settling it, so later
 * results with no pending call are ignored.
 */
package `in`.ralrofen.consumer2

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import java.util.regex.Pattern

class PhoneVerificationModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  override fun getName() = "PhoneVerificationModule"

  /**
   * Error codes handed to promise.reject, which JavaScript sees as the rejection's code.
   */
  private val CHOOSER_ERROR = "CHOOSER_ERROR"
  private val CHOOSER_CANCELLED = "CHOOSER_CANCELLED"
  private val PHONE_NOT_FOUND = "PHONE_NOT_FOUND"
  private val SMS_RETRIEVER_FAILED = "SMS_RETRIEVER_FAILED"
  private val TIME_OUT = "TIME_OUT"
  private val E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST"
  /**
   * Request code passed to startIntentSenderForResult and matched in onActivityResult to pick out
   * the chooser's result.
   */
  private val CHOOSER_CODE = 10001

  /**
   * Static, so the pending promises are shared by every instance, and each flow holds at most one
   * pending promise at a time.
   */
  companion object {
    var reactContext: ReactApplicationContext? = null
    var numberChooserPromise: Promise? = null
    var autoReadPromise: Promise? = null
  }

  @ReactMethod
  fun autoReadSms(promise: Promise) {
    if (currentActivity == null) {
      promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
      return
    }
    // Stored before the retriever starts so that the receiver or the failure listener below can
    // settle it.
    autoReadPromise = promise
    val client = SmsRetriever.getClient(reactApplicationContext)
    // Only broadcasts sent by a holder of SmsRetriever.SEND_PERMISSION are delivered to the
    // receiver.
    reactApplicationContext.registerReceiver(
        smsBroadcastReceiver,
        IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
        SmsRetriever.SEND_PERMISSION,
        null
    )
    val task: Task<Void?> = client.startSmsRetriever()
    // Nothing to do on success: the message, or a timeout, arrives later as an
    // SMS_RETRIEVED_ACTION broadcast.
    task.addOnSuccessListener({
    })
    task.addOnFailureListener({
      autoReadPromise?.reject(SMS_RETRIEVER_FAILED, "SMS reader failed")
      autoReadPromise = null
    })
  }

  @ReactMethod
  fun stopSmsListener() {
    reactApplicationContext.unregisterReceiver(smsBroadcastReceiver)
  }
  @ReactMethod
  fun showPhoneNumberChooser(promise: Promise) {
    if (currentActivity == null) {
      promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist")
      return
    }
    numberChooserPromise = promise
    try {
      // Construct a request for phone numbers and show the picker
      val hintRequest = HintRequest.Builder()
        .setPhoneNumberIdentifierSupported(true)
        .build()
      val googleApiClient = GoogleApiClient.Builder(reactApplicationContext)
        .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
          override fun onConnected(bundle: Bundle?) = Unit

          override fun onConnectionSuspended(i: Int) {
            numberChooserPromise?.reject(CHOOSER_ERROR, "Can not connect Google API client")
            numberChooserPromise = null
          }
        })
        .addApi(Auth.CREDENTIALS_API)
        .build()
      val intent = Auth.CredentialsApi.getHintPickerIntent(
        googleApiClient, hintRequest
      )
      // The picker result comes back through activityEventListener under CHOOSER_CODE.
      ActivityCompat.startIntentSenderForResult(
        currentActivity!!, intent.intentSender,
        CHOOSER_CODE, null, 0, 0, 0, null
      )
    } catch (e: Exception) {
      // Any exception while building the client or launching the picker rejects the stored promise
      // at once.
      numberChooserPromise?.reject(CHOOSER_ERROR, e)
      numberChooserPromise = null
    }
  }

  private val activityEventListener: ActivityEventListener =
    object : BaseActivityEventListener() {
      override fun onActivityResult(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
      ) {
        // Results for other request codes, or with no pending chooser call, are ignored.
        if (requestCode == CHOOSER_CODE && numberChooserPromise != null) {
          when (resultCode) {
            RESULT_OK -> {
              // The chosen number is the credential's id; a missing intent, credential or id, or
              // an empty id, gives PHONE_NOT_FOUND.
              val credential = intent?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
              val phoneNumber = credential?.id
              if (phoneNumber.isNullOrEmpty()) {
                numberChooserPromise?.reject(PHONE_NOT_FOUND, "No phone number chosen")
              } else {
                numberChooserPromise?.resolve(phoneNumber)
              }
            }
            RESULT_CANCELED -> {
              numberChooserPromise?.reject(CHOOSER_CANCELLED, "Chooser was cancelled")
            }
            else -> numberChooserPromise?.reject(CHOOSER_ERROR, "Chooser failed with result code $resultCode")
          }
          // Cleared for every result code once the promise is settled.
          numberChooserPromise = null
        }
      }
    }

  /**
   * Runs after activityEventListener is initialized, because Kotlin runs property initializers and
   * init blocks in declaration order; placed above that property, a null listener would be
   * registered.
   */
  init {
    reactContext = context
    context.addActivityEventListener(activityEventListener)
  }

  private val smsBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (intent.action == SmsRetriever.SMS_RETRIEVED_ACTION) {
        // With no pending autoReadSms call, the message is dropped.
        if (autoReadPromise == null) {
          return
        }

        val extras = intent.extras
        val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
        when (status.statusCode) {
          CommonStatusCodes.SUCCESS -> {
            val smsMessage = extras?.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
            // Takes the first run of six digits: for example, "Your code is 482913" resolves
            // "482913", and a longer run such as "1234567" gives "123456".
            var p = Pattern.compile("(\\d{6})")
            var m = p.matcher(smsMessage)
            if (m.find()) {
              autoReadPromise?.resolve(m.group(0))
            } else {
              autoReadPromise?.reject(SMS_RETRIEVER_FAILED, "SMS reader failed parsing")
            }
          }
          CommonStatusCodes.TIMEOUT -> {
            autoReadPromise?.reject(TIME_OUT, "Waited for 5 minutes but sms did not arrive")
          }
        }
        // Cleared after any status, so a later broadcast is ignored by the check above.
        autoReadPromise = null
      }
    }
  }
}
