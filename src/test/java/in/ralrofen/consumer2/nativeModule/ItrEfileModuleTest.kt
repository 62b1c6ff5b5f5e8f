/*
 * Exercises ItrEfileModule and ITPortalEfileScraper against the portal and backend reached through
 * TestApp, checking the JSON string that each call resolves with. A filing either goes through
 * efile in a single call, or through login, validate, generateOtp, submitOtp and efileAndEverify
 * in that order, with each step working on the session the previous one left. Failures are
 * compared by the "type" of each entry in the reply's errors array. A filed return is
 * cross-checked through ItrStatusModule by its ack number.
 */
package `in`.ralrofen.consumer2.nativeModule

import com.facebook.react.bridge.ReadableMap
import `in`.ralrofen.consumer2.RecordingPromise
import `in`.ralrofen.consumer2.TestApp
import `in`.ralrofen.consumer2.promise
import `in`.ralrofen.consumer2.scraping.ITPortalEfileScraper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ItrEfileModuleTest {
    private val host = TestApp.startedHost()
    private val module = host.getNativeModule(ItrEfileModule::class.java)!!

    /**
     * Runs the one-shot efile call and returns the RecordingPromise that efile resolved or
     * rejected.
     */
    private fun efile(pan: String, password: String, sid: String, ay: Int) = promise { module.efile(pan, password, sid, ay, it) }

    /**
     * Parses the resolved value as a JSON string and returns the type of each entry in its errors
     * array, in order. An empty list means the step reported no errors.
     */
    private fun errorTypes(result: RecordingPromise): List<String> {
        val errors = JSONObject(result.value as String).getJSONArray("errors")
        return (0 until errors.length()).map { errors.getJSONObject(it).getString("type") }
    }

    /**
     * Checks a return's status the way a user would: it loads a captcha, reads it with
     * TestApp.readCaptcha, then submits the PAN, ack number and captcha, and returns the itrStatus
     * field.
     */
    private fun itrStatus(pan: String, ack: String): String? {
        val module = host.getNativeModule(ItrStatusModule::class.java)!!
        val captcha = TestApp.readCaptcha(promise { module.fetchItrStatusCaptcha(it) })
        return (promise { module.checkItrStatus(pan, ack, captcha, it) }.value as ReadableMap).getString("itrStatus")
    }

    @Test
    fun filesAReturnOnce() {
        val filed = JSONObject(efile("AKLPR4821K", "Kavya@Tax2021", "sid-kavya", 2022).value as String)
        assertEquals(true, filed.getBoolean("status"))
        // A one-shot filing ends submitted but not verified, whereas the step-by-step path below
        // ends verified.
        assertEquals("ITR_STATUS_RETURN_SUBMITTED_NOT_VERIFIED", itrStatus("AKLPR4821K", filed.getString("ackNumber")))
        // The second filing logs in over the first session, then the portal refuses the return.
        assertEquals(listOf("EFILE_FAILED_RETURN_ALREADY_SUBMITTED"), errorTypes(efile("AKLPR4821K", "Kavya@Tax2021", "sid-kavya", 2022)))
    }

    @Test
    fun retriesOnTheSameScraperWithoutTheLastAckNumber() {
        // Builds the scraper directly, without the module, so both efile calls share one instance
        // and whatever state it keeps.
        val scraper = ITPortalEfileScraper("AKLPR4821K", "Kavya@Tax2021", "sid-kavya", 2022)
        assertTrue(JSONObject(scraper.efile()).has("ackNumber"))
        val retry = JSONObject(scraper.efile())
        // The retry fails and its reply carries no ackNumber at all, so the first filing's ack
        // number is not repeated.
        assertEquals(false to false, retry.getBoolean("status") to retry.has("ackNumber"))
    }

    @Test
    fun filesAndVerifiesStepByStep() {
        // Runs the first three steps in order on the module's shared session, and each must report
        // no errors before the next one runs.
        for (step in listOf<(RecordingPromise) -> Unit>({ module.login("AKLPR4821K", "Kavya@Tax2021", "sid-kavya", 2022, it) },
                { module.validate(it) }, { module.generateOtp(it) })) {
            assertEquals(listOf<String>(), errorTypes(promise(step)))
        }
        // The OTP is whatever the portal last sent to that mobile number, fetched through
        // TestApp.lastOtp.
        assertEquals(listOf<String>(), errorTypes(promise { module.submitOtp(TestApp.lastOtp("9000012345")!!, it) }))
        val ack = JSONObject(promise { module.efileAndEverify(it) }.value as String).getString("ackNumber")
        assertEquals("ITR_STATUS_RETURN_SUBMITTED_VERIFIED", itrStatus("AKLPR4821K", ack))
    }

    @Test
    fun reportsThePortalAndLoginFailures() {
        // Calling validate with no prior login rejects the promise instead of resolving with an
        // errors array, so login must come first.
        assertTrue(promise { module.validate(it) }.message!!.contains("NullPointerException"))
        // withSetting points the portal URL at a maintenance page only for this block, so the
        // one-shot efile reports IT_PORTAL_DOWN.
        val portalDown = TestApp.withSetting("itportal.eportal.url", TestApp.standIns.portal.url + "/maintenance") {
            efile("AKLPR4821K", "Kavya@Tax2021", "sid-kavya", 2022)
        }
        assertEquals(listOf("IT_PORTAL_DOWN"), errorTypes(portalDown))
        assertEquals(listOf("LOGIN_FAILED_PAN_DOES_NOT_EXIST"), errorTypes(efile("ZZZPZ9999Z", "x", "sid-kavya", 2022)))
        assertEquals(listOf("LOGIN_FAILED_INVALID_PASSWORD"),
            errorTypes(promise { module.login("AKLPR4821K", "Kavya@Tax2020", "sid-kavya", 2022, it) }))
        // Calling efileAndEverify after a failed login resolves with EFILE_FAILED_ERRORS_PRESENT
        // rather than rejecting.
        assertEquals(listOf("EFILE_FAILED_ERRORS_PRESENT"), errorTypes(promise { module.efileAndEverify(it) }))
        // The backend refuses a user it does not know.
        assertEquals(listOf("LOGIN_FAILED_UNEXPECTED_ERROR"), errorTypes(efile("DHKPM5562Q", "Dev.Malhotra1", "sid-nobody", 2021)))
    }

    @Test
    fun reportsValidationFailures() {
        // The same account fails validation for 2021 because of errors in the return, and for 2015
        // because e-filing is disabled for that year.
        assertEquals(listOf("VALIDATION_FAILED_ERRORS_PRESENT"), errorTypes(efile("DHKPM5562Q", "Dev.Malhotra1", "sid-dev", 2021)))
        assertEquals(listOf("VALIDATION_FAILED_EFILING_DISABLED"), errorTypes(efile("DHKPM5562Q", "Dev.Malhotra1", "sid-dev", 2015)))
    }

    @Test
    fun failsWhenThePortalGivesNoAckNumber() {
        // For this account the portal gives no ack number, so the reply carries status false and
        // an unknown-response error.
        val queued = efile("CFTPI2290B", "Meera#Files22", "sid-meera", 2022)
        assertEquals(false, JSONObject(queued.value as String).getBoolean("status"))
        assertEquals(listOf("EFILE_FAILED_UNKNOWN_RESPONSE"), errorTypes(queued))
    }

    @Test
    fun reportsTheFilingStatusWhenAStepThrows() {
        // The backend gives an ITR type the scraper refuses ("2A").
        assertEquals(listOf("VALIDATION_FAILED_UNKNOWN_RESPONSE"), errorTypes(efile("BQRPM7314D", "ArjunMehta@202", "sid-arjun", 2022)))
        // Even when a step throws, the module posts a status update to the backend; the last
        // update carries the filing id and "false" as success.
        val update = TestApp.standIns.backend.statusUpdates.last()
        assertEquals(listOf("FIL-2022-BQRPM7314D", "false"), listOf(update["filingId"], update["success"]))
    }
}
