/*
 * Drives the started app end to end from a single Robolectric test and prints each outcome instead
 * of asserting it. Settings come from example.* system properties with defaults. resetStandIns
 * runs first, so the portal URLs and the efiling backend setting point at the local servers before
 * any module sends a request. Module calls go through call, which drains the main looper before
 * printing. Steps that depend on timing (the splash, the update download, the portfolio animation)
 * advance the clock or change the reported state, then print again. Every step shares one
 * MainActivity and its ReactNativeHost.
 */
package `in`.ralrofen.consumer2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import `in`.ralrofen.consumer2.nativeModule.BlackNotificationModule
import `in`.ralrofen.consumer2.nativeModule.ItrEfileModule
import `in`.ralrofen.consumer2.nativeModule.ItrEverificationModule
import `in`.ralrofen.consumer2.nativeModule.ItrPrefillXmlModule
import `in`.ralrofen.consumer2.nativeModule.ItrRefundStatusModule
import `in`.ralrofen.consumer2.nativeModule.ItrStatusModule
import `in`.ralrofen.consumer2.nativeModule.PhoneLockAuthenticationModule
import `in`.ralrofen.consumer2.nativeModule.portfolioAnimation.NumberRollerTextView
import `in`.ralrofen.consumer2.nativeModule.portfolioAnimation.PortfolioAnimatorRootLayout
import `in`.ralrofen.consumer2.splash.BlackSplashScreenModule
import `in`.ralrofen.consumer2.splash.SplashActivity
import io.branch.rnbranch.RNBranchModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * Starts the app as its manifest does and plays the JavaScript side: calls each module's
 * @ReactMethods with its own promise and prints what settled them. Run with
 * `mvn -B test -Dtest=AppExample`; inputs come from system properties (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppExample {
    /**
     * Reads the property example.<name>, so -Dexample.pan=X replaces the pan default; an unset
     * property gives the default, but one set to an empty string gives the empty string.
     */
    private fun input(name: String, default: String): String = System.getProperty("example.$name", default)

    /**
     * Hands a fresh RecordingPromise to block, then runs only the main-looper tasks already due
     * and prints. Work delayed into the future or done on another thread can still be pending, and
     * it prints as "not settled yet". The promise is returned so it can be printed again or read
     * later.
     */
    private fun call(label: String, block: (RecordingPromise) -> Unit): RecordingPromise {
        val promise = RecordingPromise()
        block(promise)
        shadowOf(Looper.getMainLooper()).idle()
        // Runs of whitespace collapse to one space and the text is cut at 240 characters, so a
        // multi-line rejection message stays on one printed line.
        println("$label -> ${if (promise.settled) promise.toString().replace(Regex("\\s+"), " ").take(240) else "not settled yet"}")
        return promise
    }

    /**
     * Everything is one test method because later steps read state left by earlier ones: the reset
     * servers, the started activity and its host, and the last SMS sent to the mobile.
     */
    @Test
    fun run() {
        // Must run before start and lastOtp. It sets the portal URL properties, reloads
        // DepartmentConstant and initialises TestApp.standIns, which lastOtp reads.
        val standIns = TestApp.resetStandIns()
        println("IT portal stand-in at ${standIns.portal.url}, e-filing backend stand-in at ${standIns.backend.url}")
        val pan = input("pan", "AKLPR4821K")
        val password = input("password", "Kavya@Tax2021")
        val ack = input("ack", "310612345678902")
        val ay = input("ay", "2021")
        // toInt makes a non-numeric override fail the run with NumberFormatException before the
        // app starts; ay itself stays a String.
        val efileAy = input("efileAy", "2023").toInt()
        val everifyAy = input("everifyAy", "2022").toInt()
        val sid = input("sid", "sid-kavya")
        val mobile = input("aadhaarMobile", "9000012345")

        val controller = TestApp.start()
        val activity = controller.get()
        val host = TestApp.host(activity)
        println("Started ${activity.javaClass.simpleName}; splash showing: ${org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing}")

        // Splash: JavaScript hides it; the promise resolves once the animation has ended too.
        val hide = call("BlackSplashScreen.hide()") { host.getNativeModule(BlackSplashScreenModule::class.java).hide(it) }
        // Advances the paused main-looper clock by two seconds so the animation's delayed
        // callbacks run; the promise printed next can differ from what call printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("  after the animation: $hide")

        // ITR status.
        val itrStatus = host.getNativeModule(ItrStatusModule::class.java)
        val itrCaptcha = call("ItrStatusModule.fetchItrStatusCaptcha()") { itrStatus.fetchItrStatusCaptcha(it) }
        // Takes the text of the first <text> element in the decoded captcha image. It throws if
        // the fetch was rejected, because the null value cannot be cast to ReadableMap.
        val itrCaptchaText = TestApp.readCaptcha(itrCaptcha)
        call("ItrStatusModule.checkItrStatus($pan, $ack, $itrCaptchaText)") { itrStatus.checkItrStatus(pan, ack, itrCaptchaText, it) }

        // Refund status.
        val refund = host.getNativeModule(ItrRefundStatusModule::class.java)
        val refundCaptcha = call("ItrRefundStatusModule.fetchRefundCaptcha()") { refund.fetchRefundCaptcha(it) }
        val refundCaptchaText = TestApp.readCaptcha(refundCaptcha)
        val refundAy = input("refundAy", "2020")
        call("ItrRefundStatusModule.checkItrRefundStatus($pan, $refundAy)") { refund.checkItrRefundStatus(pan, refundAy, refundCaptchaText, it) }

        // E-verification with the Aadhaar OTP the user reads from the SMS.
        val everify = host.getNativeModule(ItrEverificationModule::class.java)
        call("ItrEverificationModule.submitAckAndGenerateAadhaarOtp($pan, $ack, $ay)") { everify.submitAckAndGenerateAadhaarOtp(pan, ack, ay, it) }
        // Takes the first six-digit run in the last SMS sent to this mobile. With no SMS, or none
        // holding six digits, the fixed 000000 is submitted so the step still runs and prints.
        val everifyOtp = TestApp.lastOtp(mobile) ?: "000000"
        call("ItrEverificationModule.submitAadhaarOtp($everifyOtp)") { everify.submitAadhaarOtp(everifyOtp, it) }

        // Prefilled XML.
        val prefill = host.getNativeModule(ItrPrefillXmlModule::class.java)
        val xmlCaptcha = call("ItrPrefillXmlModule.fetchCaptcha()") { prefill.fetchCaptcha(it) }
        val xmlCaptchaText = TestApp.readCaptcha(xmlCaptcha)
        // The label shows *** in place of the password, so it never reaches the printed output.
        val xml = call("ItrPrefillXmlModule.downloadXml($pan, ***, $xmlCaptchaText, $ay)") { prefill.downloadXml(pan, password, xmlCaptchaText, ay, it) }
        (xml.value as? ReadableMap)?.getString("xml")?.let { println("  XML: ${it.length} characters, ${Regex("<PAN>\\w+</PAN>").find(it)?.value}") }

        // E-filing: the whole flow in one call, then step by step with e-verification.
        val efile = host.getNativeModule(ItrEfileModule::class.java)
        // The one-call flow uses efileAy and the step-by-step flow uses everifyAy; by default
        // these are different years, 2023 and 2022.
        call("ItrEfileModule.efile($pan, ***, $sid, $efileAy)") { efile.efile(pan, password, sid, efileAy, it) }
        call("ItrEfileModule.login($pan, ***, $sid, $everifyAy)") { efile.login(pan, password, sid, everifyAy, it) }
        call("ItrEfileModule.validate()") { efile.validate(it) }
        call("ItrEfileModule.generateOtp()") { efile.generateOtp(it) }
        // Read after generateOtp so it picks up the SMS that call caused. If generateOtp sent
        // none, the last SMS to the mobile is unchanged and the earlier e-verification OTP is
        // returned again.
        val efileOtp = TestApp.lastOtp(mobile) ?: "000000"
        call("ItrEfileModule.submitOtp($efileOtp)") { efile.submitOtp(efileOtp, it) }
        call("ItrEfileModule.efileAndEverify()") { efile.efileAndEverify(it) }

        // Notification events and what CleverTap got.
        val notification = host.getNativeModule(BlackNotificationModule::class.java)
        val payload = mapOf("wzrk_id" to "campaign_42", "badge" to 3.0, "data" to mapOf("screen" to "refund", "tags" to listOf("tax", 2.0)))
        notification.pushNotificationViewEvent(Arguments.makeNativeMap(payload))
        notification.pushNotificationClickedEvent(Arguments.makeNativeMap(payload))
        val cleverTap = CleverTapAPI.getDefaultInstance(activity)!!
        println("CleverTap viewed: ${cleverTap.notificationViewedEvents}, clicked: ${cleverTap.notificationClickedEvents}")

        // In-app update: none at first, then Play makes one available and the flexible download completes.
        val update = host.getNativeModule(InAppUpdateModule::class.java)
        call("InAppUpdateModule.isUpdateAvailable()") { update.isUpdateAvailable(it) }
        AppUpdateManager.setUpdateState(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN)
        call("InAppUpdateModule.isUpdateAvailable() with an update") { update.isUpdateAvailable(it) }
        // Passing false starts the flow that InAppUpdateModuleTest treats as flexible: its promise
        // stays open until the install status changes.
        val flexible = call("InAppUpdateModule.startInAppUpdate(false)") { update.startInAppUpdate(false, it) }
        println("  update screen started: ${shadowOf(activity).nextStartedActivityForResult?.intent?.action}")
        // Reporting DOWNLOADED is what settles the flexible promise, so that promise is printed
        // after this line rather than by call.
        AppUpdateManager.setUpdateState(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.DOWNLOADED)
        println("  after the download: $flexible")
        call("InAppUpdateModule.hasPendingAppUpdateInstalls()") { update.hasPendingAppUpdateInstalls(it) }
        update.installPendingAppUpdate()
        call("InAppUpdateModule.hasPendingAppUpdateInstalls() after installPendingAppUpdate()") { update.hasPendingAppUpdateInstalls(it) }

        // Phone number chooser: the picker hands back the chosen number; then the OTP SMS arrives.
        val phone = host.getNativeModule(PhoneVerificationModule::class.java)
        val chooser = call("PhoneVerificationModule.showPhoneNumberChooser()") { phone.showPhoneNumberChooser(it) }
        println("  picker started: ${shadowOf(activity).lastIntentSenderRequest != null}")
        // Answers the chooser with an activity result carrying a Credential whose id is the phone
        // input, the same shape PhoneVerificationModuleTest delivers.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK,
            Intent().putExtra(Credential.EXTRA_KEY, Credential(input("phone", "+919000012345"))))
        println("  after the picker: $chooser")
        val sms = call("PhoneVerificationModule.autoReadSms()") { phone.autoReadSms(it) }
        shadowOf(activity.application).grantPermissions(SmsRetriever.SEND_PERMISSION)
        // With the default message, the first six consecutive digits are 482913, the value the SMS
        // promise is expected to carry.
        activity.sendBroadcast(Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, input("sms", "<#> 482913 is your verification code. FA+9qCX9VSu")))
        shadowOf(Looper.getMainLooper()).idle()
        println("  after the SMS: $sms")
        // Unregisters the listener once the SMS is read, so later retriever broadcasts no longer
        // reach the promise.
        phone.stopSmsListener()

        // Device lock.
        val lock = host.getNativeModule(PhoneLockAuthenticationModule::class.java)
        call("PhoneLockAuthenticationModule.checkIfDeviceIsSecure()") { lock.checkIfDeviceIsSecure(it) }
        // Returns nothing, so its effect is read from the events the React context recorded and
        // from the activity it started for a result.
        lock.authenticateApp()
        val context = host.reactContext
        println("PhoneLockAuthenticationModule.authenticateApp() emitted: ${context.emittedEvents.map { "${it[0]} ${it[1]}" }}")
        println("  then started: ${shadowOf(activity).nextStartedActivityForResult?.intent?.action}")

        // Portfolio view, with the props JavaScript would pass.
        @Suppress("UNCHECKED_CAST")
        val manager = host.getViewManager("RNPortfolioAnimatorView") as ViewManager<PortfolioAnimatorRootLayout, *>
        val view = manager.createView(ThemedReactContext(context, activity))
        activity.setContentView(view)
        // availableWidth comes from the input (default 150) as an Int; the other numbers are
        // Doubles, as the bridge carries them, except initialValue.
        manager.updateProperties(view, Arguments.makeNativeMap(mapOf(
            "currentValueInfo" to mapOf("prefix" to "₹", "postfix" to "", "initialValue" to 0, "finalValue" to 125000.0,
                "finalValueString" to "1,25,000", "textSize" to 28.0, "textColor" to "#1B1B1B", "duration" to 800.0,
                "startDelay" to 0.0, "shouldAnimate" to true, "marginRight" to 8.0),
            "returnsPercentInfo" to mapOf("returnsPercent" to "+12.4%", "textSize" to 14.0, "textColor" to "#1E7D32",
                "duration" to 300.0, "startDelay" to 200.0, "shouldAnimate" to true, "height" to 24.0),
            "availableWidth" to input("availableWidth", "150").toInt())))
        // Two seconds covers both animations: the number runs 800 ms with no delay, and the
        // returns text waits 200 ms and then runs 300 ms, 500 ms in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val number = view.findViewById<NumberRollerTextView>(R.id.number_roller_text_view)!!
        val returns = view.findViewById<android.widget.TextView>(R.id.returns_percent_text_view)!!
        // textSize is in pixels, so the 28sp requested prints as 28 times the scaled density.
        println("RNPortfolioAnimatorView: number '${number.text}' at ${number.textSize}px (28sp asked), returns '${returns.text}' visible=${returns.visibility == android.view.View.VISIBLE}")

        // Deep link while the app runs.
        Robolectric.buildActivity(SplashActivity::class.java).setup().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("consumer2://open/refund")))
        println("Branch got: ${RNBranchModule.getLatestIntent()?.data}")

        println("Util.isEmulator: ${Util.isEmulator(activity)}, Util.isRooted: ${Util.isRooted(activity)}")
    }
}
