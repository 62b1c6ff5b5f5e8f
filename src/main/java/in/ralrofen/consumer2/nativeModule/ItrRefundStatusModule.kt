/*
 * Checks ITR refund status from JavaScript in two calls. fetchRefundCaptcha starts a new scraper
 * and returns the captcha image as base64. checkItrRefundStatus then submits the PAN, assessment
 * year and solved captcha through the same scraper. For a credited or processed refund, it copies
 * the payment details the scraper holds into the result, and every other outcome rejects with the
 * status name as the error code.
 */
package `in`.ralrofen.consumer2.nativeModule

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import `in`.ralrofen.consumer2.scraping.ITRRefundStatusScraper
import `in`.ralrofen.consumer2.scraping.ScrapingStatus

class ItrRefundStatusModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    /**
     * Replaced by each fetchRefundCaptcha call and never cleared, so the captcha answer must match
     * the latest image.
     */
    var scraper: ITRRefundStatusScraper? = null

    @ReactMethod
    fun fetchRefundCaptcha(promise: Promise) {
        val scraper = ITRRefundStatusScraper()
        this.scraper = scraper
        val status = scraper.loadRefundCaptcha()

        val resultMap = WritableNativeMap()
        resultMap.putString("status", status.toString())

        if(status == ScrapingStatus.ItrRefundStatus.SUCCESSFUL_LOAD_CAPTCHA) {
            resultMap.putString("base64Value", this.scraper!!.ItrRefundCaptchaBase64())
            promise.resolve(resultMap)
        } else {
            promise.reject(status.toString(), "Failed to load captcha")
        }
    }

    @ReactMethod
    fun checkItrRefundStatus(panNumber: String, assessmentYear: String, captcha: String, promise: Promise) {
        if (scraper == null) {
            // Rejects when no captcha was fetched first.
            promise.reject(ScrapingStatus.ItrRefundStatus.FAILURE_REFUND_STATUS_UNEXPECTED_ERROR.toString(),
                "Failed to load refund status")
            return
        }

        val status = scraper!!.checkRefundStatus(panNumber, assessmentYear, captcha)

        val resultMap = WritableNativeMap()
        resultMap.putString("itrRefundStatus", status.toString())

        // Only these two statuses count as success; the five details below are read from the
        // scraper after checkRefundStatus has run.
        if (status == ScrapingStatus.ItrRefundStatus.SUCCESS_REFUND_STATUS_CREDITED || status == ScrapingStatus.ItrRefundStatus.SUCCESS_REFUND_STATUS_PROCESSED) {
            resultMap.putString("modeOfPayment", scraper!!.modeOfPayment)
            resultMap.putString("referenceNumber", scraper!!.referenceNumber)
            resultMap.putString("status", scraper!!.status)
            resultMap.putString("accountNumber", scraper!!.accountNumber)
            resultMap.putString("date", scraper!!.date)
            promise.resolve(resultMap)
        } else if(status == ScrapingStatus.ItrRefundStatus.FAILURE_REFUND_STATUS_UNKNOWN_VALUE) {
            // For an unrecognised status, the scraper's own status text, when present, becomes the
            // rejection message so JavaScript can show it; otherwise the message is empty.
            if(scraper!!.status != null){
                promise.reject(status.toString(), scraper!!.status)
            }else{
                promise.reject(status.toString(), "")
            }
        } else {
            promise.reject(status.toString(), "Failed to load refund status")
        }
    }

    override fun getName(): String {
        return "ItrRefundStatusModule"
    }
}
