/*
 * Runs device checks from build properties and file presence: isEmulator matches Build fields
 * against fixed prefixes and substrings, and isRooted combines that result with the build tags and
 * the presence of two system files.
 */
package `in`.ralrofen.consumer2

import android.content.Context
import android.os.Build
import java.io.File

object Util {
  @JvmStatic
  fun isEmulator(context: Context): Boolean {
    // Brand and device must both start with "generic"; either one alone falls through to the
    // checks below.
    if (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) {
      return true
    }

    val FINGERPRINT = Build.FINGERPRINT;
    val HARDWARE = Build.HARDWARE;
    val MODEL = Build.MODEL;
    val MANUFACTURER = Build.MANUFACTURER;
    val PRODUCT = Build.PRODUCT;
    return (FINGERPRINT.startsWith("generic")
      || FINGERPRINT.startsWith("unknown")
      || HARDWARE.contains("goldfish")
      || HARDWARE.contains("ranchu")
      || MODEL.contains("google_sdk")
      || MODEL.contains("Emulator")
      || MODEL.contains("Android SDK built for x86")
      || MANUFACTURER.contains("Genymotion")
      || PRODUCT.contains("sdk_google")
      || PRODUCT.contains("google_sdk")
      || PRODUCT.contains("sdk")
      || PRODUCT.contains("sdk_x86")
      || PRODUCT.contains("sdk_gphone64_arm64")
      || PRODUCT.contains("vbox86p")
      || PRODUCT.contains("emulator")
      || PRODUCT.contains("simulator"));
  }
  @JvmStatic
  fun isRooted(context: Context): Boolean {
    val isEmulator = isEmulator(context)
    val buildTags = Build.TAGS
    // Test-keys count only on a device not judged an emulator; for example, an emulator with
    // test-keys and no Superuser.apk returns false.
    if (!isEmulator && buildTags!!.contains("test-keys")) {
      return true
    } else {
      var file = File("/system/app/Superuser.apk")
      if (file.exists()) {
        return true
      } else if (!isEmulator) {
        file = File("/system/xbin/su")
        return file.exists()
      } else {
        return false
      }
    }
  }
}
