/*
 * Tests how EfileBackendClient and EfileScraperResponseHandlers turn OkHttp responses into result
 * models, using responses built in memory with a chosen code, message and body.
 * HandleEfileAutomationResult reads the backend's JSON, records failure text on the request, and
 * turns a non-JSON reply into a FAILED_RESPONSE_NOT_JSON error. HandleDownloadJsonResponse maps
 * each downloadJsonStatus to a model, or to a typed error appended to the caller's list.
 */
package `in`.ralrofen.consumer2.scraping.utils

import `in`.ralrofen.consumer2.TestApp
import `in`.ralrofen.consumer2.scraping.dto.EfileScraperDto
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EfileBackendClientTest {
    /**
     * Builds a response in memory. The request URL is set only because Response.Builder needs a
     * request, and nothing is sent.
     */
    private fun response(code: Int, message: String, body: String): Response = Response.Builder()
        .request(Request.Builder().url("http://127.0.0.1/").build()).protocol(Protocol.HTTP_1_1)
        .code(code).message(message).body(body.toResponseBody()).build()

    @Test
    fun readsTheBackendsAnswerToAPortalReply() {
        // Resets TestApp's shared state first, so earlier tests leave nothing behind for this
        // client.
        TestApp.resetStandIns()
        val client = EfileBackendClient("sid-kavya", 2022)
        val request = EfileScraperDto.AutomationHandlerDotnetRequest()
        val ok = client.HandleEfileAutomationResult(response(200, "OK", """{"messages":[],"reqId":"r1"}"""), request,
            EfileScraperDto.EfileAutomationStep.DEPT_LOGIN_PAN, EfileScraperDto.ErrorType.LOGIN_FAILED_API_UNSUCCESSFUL)
        // Keys the backend answers with JSON null read as null, and no error array means no errors.
        assertEquals("r1", ok.reqId)
        assertNull(ok.ackNumber)
        assertNull(ok.error)
        assertFalse(ok.isError)
        // The filing id comes back as FIL, the year and the PAN for this sid and year; for
        // example, FIL-2022-AKLPR4821K.
        assertEquals("FIL-2022-AKLPR4821K", ok.filingId)
        // A 502 with an empty body leaves the HTTP message and code on the request's apiResponse,
        // and gives one FAILED_RESPONSE_NOT_JSON error whatever error type was passed in.
        val failed = client.HandleEfileAutomationResult(response(502, "Bad Gateway", ""), request,
            EfileScraperDto.EfileAutomationStep.DEPT_DUMMY_API, EfileScraperDto.ErrorType.LOGIN_FAILED_API_UNSUCCESSFUL)
        assertEquals("Api failed. Message: Bad Gateway; error code: 502", request.apiResponse)
        assertEquals(listOf("FAILED_RESPONSE_NOT_JSON"), failed.error.map { it.type })
    }

    @Test
    fun mapsEachDownloadJsonStatusToItsError() {
        // Returns the model, or null, paired with each error the handler appended, written as
        // "type: message".
        fun handle(res: Response): Pair<EfileScraperDto.DownloadJsonSuccessModel?, List<String>> {
            val errors = ArrayList<EfileScraperDto.Error>()
            return EfileScraperResponseHandlers.HandleDownloadJsonResponse(res, errors) to errors.map { it.type + ": " + it.message }
        }
        fun status(status: String) = response(200, "OK",
            """{"downloadJsonStatus":"$status","errorMessage":"why","taskId":"t1","itrType":"4","itrJson":"{}"}""")
        val (model, none) = handle(status("Successful"))
        assertEquals(listOf("{}", "t1", "4"), listOf(model!!.itrJson, model.taskId, model.itrType))
        assertEquals(listOf<String>(), none)
        // Each status other than Successful yields no model and one error whose message is the
        // reply's errorMessage; Queued gets the generic API_UNSUCCESSFUL type.
        for ((status, type) in listOf("ValidationErrorPresent" to "VALIDATION_FAILED_ERRORS_PRESENT",
                "EfilingExpired" to "VALIDATION_FAILED_EFILING_EXPIRED", "JsonValidationFailed" to "VALIDATION_FAILED_WITH_FORMATTING_ERROR",
                "EfilingDisabled" to "VALIDATION_FAILED_EFILING_DISABLED", "Queued" to "VALIDATION_FAILED_API_UNSUCCESSFUL")) {
            assertEquals(null to listOf("$type: why"), handle(status(status)))
        }
        // A 401 also yields API_UNSUCCESSFUL, with the HTTP message as its text.
        assertEquals(null to listOf("VALIDATION_FAILED_API_UNSUCCESSFUL: Unauthorized"), handle(response(401, "Unauthorized", "")))
        // A Successful reply without taskId throws JSONException out of the handler instead of
        // returning null.
        try {
            handle(response(200, "OK", """{"downloadJsonStatus":"Successful","errorMessage":""}"""))
            throw AssertionError("a reply without taskId was taken")
        } catch (expected: JSONException) {
        }
    }
}
