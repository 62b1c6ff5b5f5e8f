/*
 * Checks the device heuristics in Util by faking build properties with Robolectric's ShadowBuild,
 * then asking Util whether the device looks like an emulator or a rooted phone. Each assertion is
 * preceded by a full profile of fingerprint, product and tags, so every check sees one consistent
 * device.
 */
package `in`.ralrofen.consumer2

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class UtilTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Sets fingerprint, product and tags together with a fixed brand, so no assertion ever sees
     * half of one profile mixed with another.
     */
    private fun device(fingerprint: String, product: String, tags: String) {
        ShadowBuild.setFingerprint(fingerprint)
        ShadowBuild.setProduct(product)
        ShadowBuild.setTags(tags)
        ShadowBuild.setBrand("acme")
    }

    @Test
    fun tellsAPhoneFromAnEmulator() {
        device("acme/phone/phone:15/AP3A/1:user/release-keys", "phone", "release-keys")
        assertFalse(Util.isEmulator(context))
        assertFalse(Util.isRooted(context))
        // A generic fingerprint with an sdk_gphone product and dev-keys tags must be reported as
        // an emulator.
        device("generic/sdk_gphone64_arm64/emu64a:15/AP3A/1:userdebug/dev-keys", "sdk_gphone64_arm64", "dev-keys")
        assertTrue(Util.isEmulator(context))
    }

    @Test
    fun takesTestKeysAsRootOnlyOnAPhone() {
        device("acme/phone/phone:15/AP3A/1:user/test-keys", "phone", "test-keys")
        assertTrue(Util.isRooted(context))
        // The same test-keys tag on a generic sdk profile is not reported as rooted, so test-keys
        // alone is not enough and the device must also look like a phone.
        device("generic/sdk/emu:15/AP3A/1:userdebug/test-keys", "sdk", "test-keys")
        assertFalse(Util.isRooted(context))
    }
}
