/*
 * Checks the refund lookup in ItrRefundStatusModule. fetchRefundCaptcha loads a captcha from the
 * site configured as itportal.tin.url, and checkItrRefundStatus submits the PAN, year and typed
 * captcha. A credited refund resolves with its payment details and a processed one with its
 * status, while anything else rejects with a FAILURE_REFUND_STATUS or FAILURE_LOAD_CAPTCHA code.
 */
package `in`.ralrofen.consumer2.nativeModule

import com.facebook.react.bridge.ReadableMap
import `in`.ralrofen.consumer2.RecordingPromise
import `in`.ralrofen.consumer2.TestApp
import `in`.ralrofen.consumer2.promise
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItrRefundStatusModuleTest {
    private val module = TestApp.startedHost().getNativeModule(ItrRefundStatusModule::class.java)!!

    /**
     * Loads a captcha first so the check runs in that session, and types either the given text or
     * the text TestApp reads from the image.
     */
    private fun check(pan: String, ay: String, captcha: String? = null): RecordingPromise {
        val loaded = promise { module.fetchRefundCaptcha(it) }
        val typed = captcha ?: TestApp.readCaptcha(loaded)
        return promise { module.checkItrRefundStatus(pan, ay, typed, it) }
    }

    @Test
    fun resolvesACreditedRefundWithItsDetails() {
        val result = check("AKLPR4821K", "2020").value as ReadableMap
        assertEquals("SUCCESS_REFUND_STATUS_CREDITED", result.getString("itrRefundStatus"))
        // A credited result also carries the payment mode, reference number, status text, masked
        // account number and date, all read here as one list.
        assertEquals(listOf("ECS", "RF20ECS0042", "Refund Paid", "XXXXXXXX5678", "21-Oct-2020"),
            listOf("modeOfPayment", "referenceNumber", "status", "accountNumber", "date").map { result.getString(it) })
        assertEquals("SUCCESS_REFUND_STATUS_PROCESSED",
            (check("BQRPM7314D", "2020").value as ReadableMap).getString("itrRefundStatus"))
    }

    @Test
    fun rejectsWithThePortalsAnswer() {
        val unknown = check("BQRPM7314D", "2021")
        // A refund status the module does not map rejects with the UNKNOWN_VALUE code, and the
        // site's own text becomes the message.
        assertEquals("FAILURE_REFUND_STATUS_UNKNOWN_VALUE", unknown.code)
        assertEquals("Refund returned unpaid", unknown.message)
        assertEquals("FAILURE_REFUND_STATUS_NO_RECORD_FOUND", check("AKLPR4821K", "2021").code)
        assertEquals("FAILURE_REFUND_STATUS_INVALID_CAPTCHA", check("AKLPR4821K", "2020", "WRONG").code)
        // A PAN cut to seven characters is reported as invalid.
        assertEquals("FAILURE_REFUND_STATUS_INVALID_PAN", check("AKLPR48", "2020").code)
    }

    @Test
    fun failsWithoutACaptchaOrAReachableSite() {
        // With no captcha fetched first, the check rejects with the unexpected-error code.
        assertEquals("FAILURE_REFUND_STATUS_UNEXPECTED_ERROR", promise { module.checkItrRefundStatus("AKLPR4821K", "2020", "X", it) }.code)
        // Pointing the site at a closed port only for this block makes loading the captcha fail
        // with FAILURE_LOAD_CAPTCHA.
        val down = TestApp.withSetting("itportal.tin.url", TestApp.closedPortUrl()) { promise { module.fetchRefundCaptcha(it) } }
        assertEquals("FAILURE_LOAD_CAPTCHA", down.code)
    }
}
