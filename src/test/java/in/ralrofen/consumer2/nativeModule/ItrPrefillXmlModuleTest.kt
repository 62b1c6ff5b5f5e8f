/*
 * Covers downloading the prefilled return XML through ItrPrefillXmlModule. fetchCaptcha runs first
 * to open a portal session, then downloadXml logs in with the PAN, password and typed captcha and
 * resolves with the XML text. Results are judged by how many BankAccountNo elements the XML holds,
 * and failures by the rejection code.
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
class ItrPrefillXmlModuleTest {
    private val module = TestApp.startedHost().getNativeModule(ItrPrefillXmlModule::class.java)!!

    /**
     * Loads a captcha, then types either the given text or the text TestApp reads from the loaded
     * image. Passing a value such as "WRONG" tests the refusal path.
     */
    private fun download(pan: String, password: String, ay: String, captcha: String? = null): RecordingPromise {
        val loaded = promise { module.fetchCaptcha(it) }
        val typed = captcha ?: TestApp.readCaptcha(loaded)
        return promise { module.downloadXml(pan, password, typed, ay, it) }
    }

    /**
     * Counts opening BankAccountNo tags in the resolved XML; for example, 2 for the first account
     * and 3 for the second.
     */
    private fun bankAccounts(result: RecordingPromise) =
        Regex("<BankAccountNo>").findAll((result.value as ReadableMap).getString("xml")!!).count()

    @Test
    fun downloadsThePrefilledXmlWithEveryBankAccount() {
        val result = download("AKLPR4821K", "Kavya@Tax2021", "2021")
        assertEquals(true, (result.value as ReadableMap).getString("xml")!!.contains("<PAN>AKLPR4821K</PAN>"))
        assertEquals(2, bankAccounts(result))
        assertEquals(3, bankAccounts(download("CFTPI2290B", "Meera#Files22", "2021")))
    }

    @Test
    fun logsInThroughTheProfileUpdateAndForcedLoginPages() {
        // This taxpayer's profile is due for an update; the second login finds the first one active.
        assertEquals(1, bankAccounts(download("BQRPM7314D", "ArjunMehta@202", "2021")))
        assertEquals(1, bankAccounts(download("BQRPM7314D", "ArjunMehta@202", "2020")))
    }

    @Test
    fun rejectsWhatThePortalRefuses() {
        // Calling downloadXml without first calling fetchCaptcha rejects with the unexpected-error
        // variant of the set-parameters failure.
        assertEquals("FAILURE_SET_PARAMETERS_BEFORE_DOWNLOAD_UNEXPECTED_ERROR",
            promise { module.downloadXml("AKLPR4821K", "Kavya@Tax2021", "X", "2021", it) }.code)
        assertEquals("FAILURE_LOGIN_INVALID_CAPTCHA", download("AKLPR4821K", "Kavya@Tax2021", "2021", "WRONG").code)
        assertEquals("FAILURE_LOGIN_INVALID_CREDENTIALS", download("AKLPR4821K", "Kavya@Tax2020", "2021").code)
    }

    @Test
    fun postsAnOverlongPasswordCutToThePortalsLength() {
        // A 17-character password still logs in to the account whose password is its first 14
        // characters, because the module cuts it to the portal's length before posting.
        assertEquals(1, bankAccounts(download("BQRPM7314D", "ArjunMehta@2022#9", "2021")))
    }

    @Test
    fun rejectsWithTheFailureToSetTheParameters() {
        // For year 2015 the login succeeds, but setting the download parameters is refused.
        assertEquals("FAILURE_SET_PARAMETERS_BEFORE_DOWNLOAD", download("AKLPR4821K", "Kavya@Tax2021", "2015").code)
    }
}
