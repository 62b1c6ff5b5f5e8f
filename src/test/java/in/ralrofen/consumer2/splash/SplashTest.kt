/*
 * Checks the splash flow of MainActivity. Each start shows a splash dialog that
 * BlackSplashScreenModule.hide dismisses, resolving true once the dialog is gone. When the splash
 * animation has not played yet, hide waits for it to finish, and an animation that fails to load
 * counts as finished. The tests also check which native modules and view manager the React host
 * registers, and that SplashActivity hands a new intent to RNBranchModule.
 */
package `in`.ralrofen.consumer2.splash

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.airbnb.lottie.LottieAnimationView
import `in`.ralrofen.consumer2.MainActivity
import `in`.ralrofen.consumer2.R
import `in`.ralrofen.consumer2.TestApp
import `in`.ralrofen.consumer2.promise
import io.branch.rnbranch.RNBranchModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private fun hide(activity: MainActivity) =
        promise { TestApp.host(activity).getNativeModule(BlackSplashScreenModule::class.java)!!.hide(it) }

    /** Lets the paused choreographer draw frame by frame. */
    private fun runFrames(time: Duration) = repeat((time.toMillis() / 16).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    /** A second start whose splash animation has not run yet (the first start's splash is hidden). */
    private fun startWithAnimationPending(): MainActivity {
        hide(TestApp.start().get())
        // Pausing only after the first start is hidden means the second start's animation advances
        // solely through runFrames.
        ShadowChoreographer.setPaused(true)
        return TestApp.start().get()
    }

    @Test
    fun startsWithTheSplashThatHideDismisses() {
        val activity = TestApp.start().get()
        val host = TestApp.host(activity)
        // The native module names are checked in registration order.
        assertEquals(listOf("BlackNotificationModule", "InAppUpdateModule", "PhoneVerificationModule", "BlackSplashScreen",
            "ItrEfileModule", "ItrEverificationModule", "ItrPrefillXmlModule", "ItrRefundStatusModule", "ItrStatusModule",
            "PhoneLockAuthenticationModule"), host.nativeModules.map { it.name })
        assertTrue(host.getViewManager("RNPortfolioAnimatorView") != null)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(true, hide(activity).value)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun hideWaitsForTheAnimationToEnd() {
        val activity = startWithAnimationPending()
        val dialog = ShadowDialog.getLatestDialog()
        val hidden = hide(activity)
        // After about 500 ms the animation is still running, so hide has not settled. About 1500
        // ms more lets the animation end, and hide resolves true.
        runFrames(Duration.ofMillis(500))
        assertFalse(hidden.settled)
        runFrames(Duration.ofMillis(1500))
        assertEquals(true, hidden.value)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aFailedAnimationCountsAsEnded() {
        val activity = startWithAnimationPending()
        val dialog = ShadowDialog.getLatestDialog()
        // Malformed JSON makes the Lottie view fail to load its animation, and idling the looper
        // delivers that failure before hide is called.
        dialog.findViewById<LottieAnimationView>(R.id.splash_animation_view)!!.setAnimationFromJson("{broken")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, hide(activity).value)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun handsANewIntentToBranch() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("consumer2://open/refund"))
        // setup() takes the activity through creation, then newIntent delivers the link, and the
        // very same Intent object must reach Branch.
        Robolectric.buildActivity(SplashActivity::class.java).setup().newIntent(link)
        assertSame(link, RNBranchModule.getLatestIntent())
    }
}
