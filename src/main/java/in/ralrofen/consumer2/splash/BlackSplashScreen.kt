/*
 * Shows a full-screen dialog with a Lottie animation as a splash screen and closes it only after
 * two events: the animation has ended or failed, and hide has been requested. State lives in the
 * companion object and is shared by all callers; waiting records the hide request, and
 * isAnimationFinished records the animation end. Whichever event arrives second triggers
 * dismissDialog, which resolves the stored promise and resets the state for the next show.
 */
package `in`.ralrofen.consumer2.splash

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.util.Log
import com.airbnb.lottie.LottieAnimationView
import com.facebook.react.bridge.Promise
import `in`.ralrofen.consumer2.R
import `in`.ralrofen.consumer2.isTrue
import java.lang.ref.WeakReference

class BlackSplashScreen {
  companion object {
    private var waiting = false
    private var isAnimationFinished = false
    @SuppressLint("StaticFieldLeak")
    private var mSplashDialog: Dialog? = null
    /**
     * Weak reference, so the held activity can still be garbage collected.
     */
    private var mActivity: WeakReference<Activity>? = null
    private var mPromise: Promise? = null

    fun show(activity: Activity?, themeResId: Int, lottieId: Int) {
      if (activity == null) return

      mActivity = WeakReference(activity)
      activity.runOnUiThread {
        if (!activity.isFinishing) {
          mSplashDialog = Dialog(activity, themeResId)
          mSplashDialog?.setContentView(R.layout.launch_screen)
          // lottieId must name a LottieAnimationView inside the launch_screen layout.
          val splashAnimationView: LottieAnimationView = mSplashDialog?.findViewById(lottieId)!!
          splashAnimationView.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
              println("asdf")
            }

            override fun onAnimationEnd(animation: Animator) {
              setAnimationFinished(true)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
          })
          // A load failure counts as finished, so the splash does not wait for an animation that
          // never runs.
          splashAnimationView.setFailureListener { error: Throwable? ->
            Log.e("LOTTIE_ERROR", error?.message ?: "Lottie Error Thrown")
            setAnimationFinished(true);
          }
          if (!mSplashDialog?.isShowing.isTrue()) {
            mSplashDialog?.show()
          }
        }
      }
    }

    fun show(activity: Activity?, lottieId: Int) {
      val themeResId = R.style.SplashScreen_SplashTheme
      show(activity, themeResId, lottieId);
    }

    /**
     * Dismisses only if hide has already been called; otherwise it just records the flag for hide
     * to check.
     */
    fun setAnimationFinished(value: Boolean) {
      if (mActivity == null) return

      isAnimationFinished = value;
      val activity = mActivity?.get()!!
      activity.runOnUiThread {
        if (mSplashDialog != null && mSplashDialog?.isShowing.isTrue()) {
          val isDestroyed = activity.isDestroyed
          if (!activity.isFinishing && !isDestroyed) {
            if (waiting) dismissDialog();
          }
        }
      }
    }

    fun hide(activity: Activity?, promise: Promise?) {
      mPromise = promise;
      // Falls back to the activity remembered by show when the caller passes none.
      val nActivity = activity ?: mActivity?.get()

      nActivity ?: return

      waiting = true
      nActivity.runOnUiThread {
        if (mSplashDialog != null && mSplashDialog?.isShowing.isTrue()) {
          val isDestroyed = nActivity.isDestroyed
          if (!nActivity.isFinishing && !isDestroyed) {
            if (isAnimationFinished) dismissDialog();
          }
        }
      }
    }

    /**
     * Resolves the promise before dismissing, then clears every flag so a later show and hide pair
     * starts fresh.
     */
    private fun dismissDialog() {
      mPromise?.resolve(true)
      mSplashDialog?.dismiss()
      mSplashDialog = null
      mPromise = null
      waiting = false
      isAnimationFinished = false;
    }
  }
}
