/*
 * Exposes ITR e-filing steps to JavaScript, and each method resolves its promise with the
 * scraper's result or rejects with any exception thrown. efile runs a one-off scraper. login keeps
 * its scraper in efileAndVerifyScraper, so validate, generateOtp, submitOtp and efileAndEverify,
 * which must come after it, act on that same session.
 */
package `in`.ralrofen.consumer2.nativeModule

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import `in`.ralrofen.consumer2.scraping.ITPortalEfileScraper
import `in`.ralrofen.consumer2.scraping.interfaces.ITPortalEfileScraperApi

class ItrEfileModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    /**
     * Null until the first login, then replaced by every login call and never cleared.
     */
    var efileAndVerifyScraper: ITPortalEfileScraperApi? = null

    @ReactMethod
    fun efile(pan: String, password: String, sid: String, ay: Int, promise: Promise) {
        val scraper = ITPortalEfileScraper(pan, password, sid, ay)
        try {
            // This scraper is not kept, so a call to efile leaves the login session untouched.
            promise.resolve(scraper.efile())
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun login(pan: String, password: String, sid: String, ay: Int, promise: Promise) {
        val scraper = ITPortalEfileScraper(pan, password, sid, ay)
        try {
            // The scraper is stored before login() runs, so a login that throws still replaces the
            // earlier scraper.
            efileAndVerifyScraper = scraper
            promise.resolve(scraper.login())
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun validate(promise: Promise) {
        try {
            // Before any login, the !! throws a NullPointerException, which the catch turns into a
            // rejected promise; the three methods below behave the same way.
            promise.resolve(efileAndVerifyScraper!!.validate())
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun generateOtp(promise: Promise) {
        try {
            promise.resolve(efileAndVerifyScraper!!.generateOtp())
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun submitOtp(otp: String, promise: Promise) {
        try {
            promise.resolve(efileAndVerifyScraper!!.submitOtp(otp))
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    @ReactMethod
    fun efileAndEverify(promise: Promise) {
        try {
            promise.resolve(efileAndVerifyScraper!!.efileAndEverify())
        } catch (e: Exception) {
            promise.reject(e)
        }
    }

    override fun getName(): String {
        return "ItrEfileModule"
    }
}
