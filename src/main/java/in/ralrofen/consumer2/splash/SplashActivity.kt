/*
 * Boot splash activity that forwards each new non-null intent to the Branch module, unless the
 * activity is finishing or destroyed.
 */
package `in`.ralrofen.consumer2.splash

import android.content.Intent
import com.zoontek.rnbootsplash.RNBootSplashActivity
import io.branch.rnbranch.RNBranchModule

class SplashActivity : RNBootSplashActivity() {
  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent);
    if (intent  != null && !isDestroyed && !isFinishing) {
      RNBranchModule.onNewIntent(intent);
    }
  }
}
