/*
 * A React Native bridge that loads an income tax return status captcha and then checks the return
 * status through an ITRStatusScraper. fetchItrStatusCaptcha creates a new scraper and keeps it in
 * the scraper field. checkItrStatus reuses that same scraper, so the captcha must be fetched
 * before the check. Each call settles its JS promise: it resolves with a map on success, and
 * otherwise rejects with the scraper status string as the error code.
 */
package `in`.ralrofen.consumer2.nativeModule

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap

import `in`.ralrofen.consumer2.scraping.ITRStatusScraper
import `in`.ralrofen.consumer2.scraping.ScrapingStatus

class ItrStatusModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    var scraper: ITRStatusScraper? = null;

    /**
     * Status names that count as a completed lookup and resolve the promise, including no record
     * found and defective return; they are matched against status.toString().
     */
    val successList: List<String> = listOf(
            "ITR_STATUS_RETURN_PROCESS_SENT_TO_REFUND_BANKER",
            "ITR_STATUS_RETURN_PROCESS_REFUND_PAID",
            "ITR_STATUS_ITRV_REJECTED_NOT_VERIFIED",
            "ITR_STATUS_RETURN_SUBMITTED_VERIFIED",
            "ITR_STATUS_RETURN_SUBMITTED_NOT_VERIFIED",
            "ITR_STATUS_RETURN_PROCESS_WITH_NO_DEMAND_NO_REFUND",
            "ITR_STATUS_RETURN_PROCESS_REFUND_RETURN_UNPAID",
            "ITR_STATUS_NO_RECORD_FOUND",
            "ITR_STATUS_DEFECTIVE_RETURN"
    )

    @ReactMethod
    fun fetchItrStatusCaptcha(promise: Promise) {
        // Every captcha request replaces any earlier scraper, so a later checkItrStatus always
        // talks to the scraper behind the newest captcha.
        scraper = ITRStatusScraper();
        scraper?.let {
            // loadItrStatusCaptcha() returns the status to be shown to the user.
            val status = it.loadItrStatusCaptcha()

            val writableMap = WritableNativeMap()
            writableMap.putString("status", status.toString())
            if (status == ScrapingStatus.ItrStatus.SUCCESSFUL_LOAD_CAPTCHA) {
                writableMap.putString("base64Value", scraper!!.ItrStatusCaptchaBase64())
                promise.resolve(writableMap)
            }
            else {
                promise.reject(status.toString(), "Failed to load captcha");
            }
        }

    }

    @ReactMethod
    fun checkItrStatus(panNumber: String, ackNo: String, captcha: String, promise: Promise) {
        scraper?.let {
            val status = it.checkItrStatus(panNumber, ackNo, captcha);
            val writableMap = WritableNativeMap()
            writableMap.putString("itrStatus", status.toString())
            if(successList.contains(status.toString())) {
                promise.resolve(writableMap)
            } else if(status == ScrapingStatus.ItrStatus.FAILURE_ITR_STATUS_UNKNOWN_VALUE) {
                if(it.itrStatus != null) promise.reject(status.toString(), it.itrStatus)
                else promise.reject(status.toString(), "")
            } else {
                promise.reject(status.toString(), "Failed to load itr status");
            }
        }?: kotlin.run {
            promise.reject(ScrapingStatus.ItrStatus.FAILURE_ITR_STATUS_UNEXPECTED_ERROR.toString(), "Failed to load refund status");
        }

    }

    override fun getName(): String {
        return "ItrStatusModule"
    }
}
