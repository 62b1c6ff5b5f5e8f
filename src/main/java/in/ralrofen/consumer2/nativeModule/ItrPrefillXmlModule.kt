/*
 * Downloads the prefill XML for a PAN in two calls from JavaScript. fetchCaptcha starts a new
 * scraper, loads a captcha and returns it as base64. downloadXml then logs in with the solved
 * captcha, the PAN and the password, and fetches the XML for the given assessment year through
 * that same scraper. Each failure rejects with the failing status name as the error code.
 */
package `in`.ralrofen.consumer2.nativeModule

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap
import `in`.ralrofen.consumer2.scraping.ITPortalDownloadXMLScraper
import `in`.ralrofen.consumer2.scraping.ScrapingStatus

class ItrPrefillXmlModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    /**
     * Each fetchCaptcha call replaces this scraper, so downloadXml must use the captcha from the
     * latest call.
     */
    var scraper: ITPortalDownloadXMLScraper? = null

    @ReactMethod
    fun fetchCaptcha(promise: Promise) {
        val scraper = ITPortalDownloadXMLScraper()
        this.scraper = scraper
        val status = scraper.loadCaptcha()
        val resultMap = WritableNativeMap()
        resultMap.putString("status", status.toString())

        if (status == ScrapingStatus.LoginStatus.SUCCESSFUL_LOAD_CAPTCHA) {
            // The image is returned only when the captcha loaded successfully.
            resultMap.putString("base64Value", this.scraper!!.getCaptchaBase64())
            promise.resolve(resultMap)
        } else {
            promise.reject(status.toString(), "Failed to load captcha")
        }
    }

    @ReactMethod
    fun downloadXml(pan: String, password: String, captcha: String, ay: String, promise: Promise) {
        // Rejects when downloadXml is called before any fetchCaptcha.
        if (scraper == null) {
            promise.reject(ScrapingStatus.DownloadXmlStatus.FAILURE_SET_PARAMETERS_BEFORE_DOWNLOAD_UNEXPECTED_ERROR.toString(),
                "Failed to download XML")
            return
        }
        val loginStatus = scraper!!.login(captcha, pan, password)
        val resultMap = WritableNativeMap()
        resultMap.putString("status", loginStatus.toString())

        if (loginStatus != ScrapingStatus.LoginStatus.SUCCESSFUL_LOGIN) {
            promise.reject(loginStatus.toString(), "Failed to login to IT Portal")
            return
        }

        val downloadXmlResponse = scraper!!.downloadXml(ay)
        if (downloadXmlResponse != ScrapingStatus.DownloadXmlStatus.SUCCESSFUL_XML_DOWNLOAD) {
            promise.reject(downloadXmlResponse.toString(), "Failed to download XML")
        } else {
            // On success, the result holds both the login status and the XML text.
            resultMap.putString("xml", scraper!!.getDownloadedXml())
            promise.resolve(resultMap)
        }
    }

    override fun getName(): String {
        return "ItrPrefillXmlModule"
    }
}
