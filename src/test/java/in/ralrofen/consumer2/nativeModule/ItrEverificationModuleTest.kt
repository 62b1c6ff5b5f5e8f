/*
 * Tests two-step e-verification in ItrEverificationModule. First, submitAckAndGenerateAadhaarOtp
 * sends the PAN, ack number and year and starts an OTP. Then submitAadhaarOtp completes the
 * verification on the same module session. Successes resolve with a status map, and portal
 * refusals reject with a code named after the portal's answer.
 */
package `in`.ralrofen.consumer2.nativeModule

import com.facebook.react.bridge.ReadableMap
import `in`.ralrofen.consumer2.TestApp
import `in`.ralrofen.consumer2.promise
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItrEverificationModuleTest {
    private val module = TestApp.startedHost().getNativeModule(ItrEverificationModule::class.java)!!

    @Test
    fun verifiesAReturnWithTheAadhaarOtp() {
        val submitted = promise { module.submitAckAndGenerateAadhaarOtp("AKLPR4821K", "310612345678902", "2021", it) }
        assertEquals("SUCCESS_GENERATE_OTP", (submitted.value as ReadableMap).getString("otpGenerationStatus"))
        val verified = promise { module.submitAadhaarOtp(TestApp.lastOtp("9000012345")!!, it) }
        assertEquals("SUCCESS_OTP_SUBMISSION", (verified.value as ReadableMap).getString("status"))
    }

    @Test
    fun rejectsWithThePortalsAnswer() {
        assertEquals("FAILURE_ACK_PAN_SUBMISSION_INVALID_INPUT",
            promise { module.submitAckAndGenerateAadhaarOtp("AKLPR4821K", "3106", "2021", it) }.code)
        assertEquals("FAILURE_ACK_PAN_SUBMISSION_NO_RECORD_FOUND",
            promise { module.submitAckAndGenerateAadhaarOtp("AKLPR4821K", "310612345678902", "2020", it) }.code)
        // A valid submission comes first, so the wrong OTP below fails at submission rather than
        // for lack of a session.
        promise { module.submitAckAndGenerateAadhaarOtp("AKLPR4821K", "310612345678902", "2021", it) }
        assertEquals("FAILURE_OTP_SUBMISSION", promise { module.submitAadhaarOtp("000000", it) }.code)
    }

    @Test
    fun dropsTheSessionWhenNoOtpCanBeSent() {
        // This taxpayer's PAN has no Aadhaar-linked mobile.
        assertEquals("FAILURE_GENERATE_OTP",
            promise { module.submitAckAndGenerateAadhaarOtp("BQRPM7314D", "290598765432100", "2019", it) }.code)
        // After OTP generation fails, submitting any OTP rejects with the unexpected-error code,
        // because no session is left to submit into.
        assertEquals("FAILURE_OTP_SUBMISSION_UNEXPECTED_ERROR", promise { module.submitAadhaarOtp("123456", it) }.code)
    }
}
