/*
 * Drives ITR e-verification by Aadhaar OTP from JavaScript in two calls.
 * submitAckAndGenerateAadhaarOtp starts a fresh scraper, submits the acknowledgement number and
 * PAN, asks for an OTP and keeps the scraper in a field. submitAadhaarOtp later sends the user's
 * OTP through that same scraper. Each call resolves with a map of status names or rejects with the
 * failing status name as the error code.
 */
package `in`.ralrofen.consumer2.nativeModule

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import `in`.ralrofen.consumer2.scraping.ITPortalEverificationScraper
import `in`.ralrofen.consumer2.scraping.ScrapingStatus
import `in`.ralrofen.consumer2.scraping.interfaces.ITPortalEverificationAPI

class ItrEverificationModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * Set by each first-step call, cleared only when OTP generation fails, and read by
     * submitAadhaarOtp.
     */
    var scraper: ITPortalEverificationAPI? = null

    @ReactMethod
    fun submitAckAndGenerateAadhaarOtp(pan: String,
                                       ack: String,
                                       ay: String,
                                       promise: Promise) {
        // The new scraper is stored at once, so any earlier session is discarded even if this
        // attempt then fails.
        var scraper = ITPortalEverificationScraper()
        this.scraper = scraper
        var panSubmissionStatus = scraper.submitAckAndPan(ack, pan, ay)
        var resultMap = WritableNativeMap()
        resultMap.putString("ackPanSubmissionStatus", panSubmissionStatus.toString())

        // OTP generation is attempted only after the acknowledgement and PAN submission succeeds.
        if (panSubmissionStatus != ScrapingStatus.EverificationStatus.SUCCESS_ACK_PAN_SUBMISSION) {
            promise.reject(panSubmissionStatus.toString(), "Could not submit PAN and ACK")
            return
        }

        val otpGenerationStatus = this.scraper!!.generateAadhaarOtp()
        resultMap.putString("otpGenerationStatus", otpGenerationStatus.toString())

        if (otpGenerationStatus == ScrapingStatus.EverificationStatus.SUCCESS_GENERATE_OTP) {
            promise.resolve(resultMap)
        } else {
            // Clearing the scraper makes a later submitAadhaarOtp reject at once instead of
            // sending an OTP through a session that never produced one.
            this.scraper = null
            promise.reject(otpGenerationStatus.toString(), "Could not generate Aadhaar OTP for the user")
        }
    }

    @ReactMethod
    fun submitAadhaarOtp(otp: String, promise: Promise) {
        // This branch runs when no first-step call came before, or when its OTP generation failed.
        if (scraper == null) {
            promise.reject(ScrapingStatus.EverificationStatus.FAILURE_OTP_SUBMISSION_UNEXPECTED_ERROR.toString(),
                "Scraper is null when submit OTP attempted")
            return
        }
        val everifyStatus = scraper!!.submitAadhaarOtpForEverification(otp)
        val resultMap = WritableNativeMap()
        resultMap.putString("status", everifyStatus.toString())
        if (everifyStatus == ScrapingStatus.EverificationStatus.SUCCESS_OTP_SUBMISSION) {
            promise.resolve(resultMap)
        } else {
            promise.reject(everifyStatus.toString(), "Could not submit Aadhaar OTP")
        }
    }

    override fun getName(): String {
        return "ItrEverificationModule"
    }
}
