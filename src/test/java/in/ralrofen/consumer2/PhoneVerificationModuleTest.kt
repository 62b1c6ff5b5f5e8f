/*
 * Checks the phone number chooser and SMS OTP reading. The chooser promise is settled by
 * delivering an activity result with an optional Credential. The SMS promise is settled by
 * broadcasting SMS_RETRIEVED_ACTION with a status and message. A read takes the first six
 * consecutive digits. A message without six digits rejects with SMS_RETRIEVER_FAILED, and a
 * TIMEOUT status rejects with TIME_OUT. After stopSmsListener, a delivered SMS leaves the promise
 * unsettled.
 */
package `in`.ralrofen.consumer2

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneVerificationModuleTest {
    private val activity = TestApp.start().get()
    private val module = TestApp.host(activity).getNativeModule(PhoneVerificationModule::class.java)!!

    /**
     * Starts the chooser, checks an IntentSender request was made, then answers it. A null number
     * leaves the Intent without a Credential, which with RESULT_OK rejects with PHONE_NOT_FOUND.
     */
    private fun chooserResult(resultCode: Int, number: String?): RecordingPromise {
        val chooser = promise { module.showPhoneNumberChooser(it) }
        assertNotNull(shadowOf(activity).lastIntentSenderRequest)
        val data = Intent().apply { if (number != null) putExtra(Credential.EXTRA_KEY, Credential(number)) }
        shadowOf(activity).callOnActivityResult(10001, resultCode, data)
        return chooser
    }

    /** Play services sends the retriever broadcast, holding the permission it needs. */
    private fun deliverSms(status: Int, message: String?) {
        shadowOf(activity.application).grantPermissions(SmsRetriever.SEND_PERMISSION)
        activity.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status(status))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Each call ends with the listener stopped, so a test can call it twice with a fresh
     * autoReadSms each time.
     */
    private fun smsArrives(status: Int, message: String?): RecordingPromise {
        val otp = promise { module.autoReadSms(it) }
        deliverSms(status, message)
        module.stopSmsListener()
        return otp
    }

    @Test
    fun resolvesTheChosenNumber() {
        assertEquals("+919000012345", chooserResult(Activity.RESULT_OK, "+919000012345").value)
    }

    @Test
    fun rejectsACancelledEmptyOrFailedChoice() {
        assertEquals("CHOOSER_CANCELLED", chooserResult(Activity.RESULT_CANCELED, null).code)
        assertEquals("PHONE_NOT_FOUND", chooserResult(Activity.RESULT_OK, null).code)
        // The picker's "no hints available" result.
        assertEquals("CHOOSER_ERROR", chooserResult(1002, null).code)
    }

    @Test
    fun readsTheFirstSixDigitsOfTheSms() {
        // 48291377 has eight digits, and the expected value is its first six, so a longer run is
        // cut rather than rejected.
        assertEquals("482913", smsArrives(CommonStatusCodes.SUCCESS, "<#> Code 48291377, valid 10 min. FA+9qCX9VSu").value)
    }

    @Test
    fun rejectsAnSmsWithoutACodeOrATimeout() {
        assertEquals("SMS_RETRIEVER_FAILED", smsArrives(CommonStatusCodes.SUCCESS, "Code 4829 only").code)
        assertEquals("TIME_OUT", smsArrives(CommonStatusCodes.TIMEOUT, null).code)
    }

    @Test
    fun stopsListening() {
        val otp = promise { module.autoReadSms(it) }
        module.stopSmsListener()
        // deliverSms idles the looper, so a still-registered receiver would have run; settled
        // staying false shows it did not.
        deliverSms(CommonStatusCodes.SUCCESS, "123456")
        assertFalse(otp.settled)
    }
}
