/*
 * Checks the return-status lookup in ItrStatusModule. fetchItrStatusCaptcha loads a captcha from
 * the site configured as itportal.www1.url, and checkItrStatus submits the PAN, ack number and
 * typed captcha. Known statuses, including "no record found", resolve with an itrStatus map, while
 * input errors and unmapped statuses reject with a FAILURE_ITR_STATUS code.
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
class ItrStatusModuleTest {
    private val module = TestApp.startedHost().getNativeModule(ItrStatusModule::class.java)!!

    /**
     * Loads a captcha first so the check runs in that session, and types either the given text or
     * the text TestApp reads from the image.
     */
    private fun check(pan: String, ack: String, captcha: String? = null): RecordingPromise {
        val loaded = promise { module.fetchItrStatusCaptcha(it) }
        val typed = captcha ?: TestApp.readCaptcha(loaded)
        return promise { module.checkItrStatus(pan, ack, typed, it) }
    }

    @Test
    fun resolvesTheStatusOfAFiledReturn() {
        assertEquals("ITR_STATUS_RETURN_PROCESS_REFUND_PAID",
            (check("AKLPR4821K", "300512345678901").value as ReadableMap).getString("itrStatus"))
        // An ack number the portal does not know still resolves, with NO_RECORD_FOUND as the
        // status, instead of rejecting.
        assertEquals("ITR_STATUS_NO_RECORD_FOUND",
            (check("AKLPR4821K", "300599999999999").value as ReadableMap).getString("itrStatus"))
    }

    @Test
    fun rejectsWithThePortalsAnswer() {
        assertEquals("FAILURE_ITR_STATUS_INVALID_CAPTCHA", check("AKLPR4821K", "300512345678901", "WRONG").code)
        // An eight-character PAN is refused as invalid, while a well-formed PAN the portal does
        // not know gives PAN_NOT_EXIST.
        assertEquals("FAILURE_ITR_STATUS_INVALID_PAN", check("AKLPR482", "300512345678901").code)
        assertEquals("FAILURE_ITR_STATUS_PAN_NOT_EXIST", check("ZZZPZ9999Z", "300512345678901").code)
        // An eight-digit ack number is refused as invalid.
        assertEquals("FAILURE_ITR_STATUS_INVALID_ACK_NO", check("AKLPR4821K", "30051234").code)
        // A status text the module does not map rejects with UNKNOWN_VALUE, and the portal's text
        // becomes the message.
        val unknown = check("CFTPI2290B", "280712345000444")
        assertEquals("FAILURE_ITR_STATUS_UNKNOWN_VALUE", unknown.code)
        assertEquals("Return Under Processing", unknown.message)
    }

    @Test
    fun failsWithoutACaptchaOrAReachablePortal() {
        // With no captcha fetched first, the check rejects with the unexpected-error code.
        val early = promise { module.checkItrStatus("AKLPR4821K", "300512345678901", "X", it) }
        assertEquals("FAILURE_ITR_STATUS_UNEXPECTED_ERROR", early.code)
        // Pointing the site at a closed port only for this block makes loading the captcha fail
        // with FAILURE_LOAD_CAPTCHA.
        val down = TestApp.withSetting("itportal.www1.url", TestApp.closedPortUrl()) { promise { module.fetchItrStatusCaptcha(it) } }
        assertEquals("FAILURE_LOAD_CAPTCHA", down.code)
    }
}
