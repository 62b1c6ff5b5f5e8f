/*
 * Checks the in-app update module, with each test setting the reported availability and install
 * status through AppUpdateManager.setUpdateState before calling it. A flexible start (false) stays
 * unsettled until the status becomes DOWNLOADED, then resolves null. A start that finds no update
 * resolves null at once. Both a cancelled flow result and a FAILED download reject with
 * UPDATE_CANCELLED. After the activity is destroyed, both calls reject with
 * E_ACTIVITY_DOES_NOT_EXIST.
 */
package `in`.ralrofen.consumer2

import android.app.Activity
import android.os.Looper
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppUpdateModuleTest {
    /**
     * JUnit creates a new instance for each test method, so each test starts its own app and gets
     * its own module.
     */
    private val controller = TestApp.start()
    private val module = TestApp.host(controller.get()).getNativeModule(InAppUpdateModule::class.java)!!

    private fun playReports(availability: Int, status: Int) = AppUpdateManager.setUpdateState(availability, status)

    @Test
    fun runsAFlexibleUpdateUntilTheDownloadIsInstalled() {
        playReports(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN)
        assertEquals(true, promise { module.isUpdateAvailable(it) }.value)
        val update = promise { module.startInAppUpdate(false, it) }
        assertEquals(AppUpdateManager.ACTION_UPDATE_FLOW, shadowOf(controller.get()).nextStartedActivityForResult.intent.action)
        assertFalse(update.settled)
        playReports(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.DOWNLOADED)
        // Comparing pairs checks settled and value in one assertion. No looper idling happens
        // between setting DOWNLOADED and this check, so the promise settles synchronously.
        assertEquals(true to null, update.settled to update.value)
        assertEquals(true, promise { module.hasPendingAppUpdateInstalls(it) }.value)
        module.installPendingAppUpdate()
        assertEquals(false, promise { module.hasPendingAppUpdateInstalls(it) }.value)
    }

    @Test
    fun settlesWithoutAnUpdate() {
        playReports(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.UNKNOWN)
        assertEquals(false, promise { module.isUpdateAvailable(it) }.value)
        val none = promise { module.startInAppUpdate(true, it) }
        assertEquals(true to null, none.settled to none.value)
    }

    @Test
    fun rejectsACancelledUpdateOrAFailedDownload() {
        playReports(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.UNKNOWN)
        val update = promise { module.startInAppUpdate(true, it) }
        shadowOf(controller.get()).callOnActivityResult(10002, Activity.RESULT_CANCELED, null)
        assertEquals("UPDATE_CANCELLED", update.code)
        val download = promise { module.startInAppUpdate(false, it) }
        // A FAILED download rejects with the same code as a cancelled flow, so callers cannot tell
        // them apart by code alone.
        playReports(UpdateAvailability.UPDATE_AVAILABLE, InstallStatus.FAILED)
        assertEquals("UPDATE_CANCELLED", download.code)
    }

    @Test
    fun rejectsWithoutAnActivity() {
        controller.pause().stop().destroy()
        // Runs whatever the teardown posted to the main looper before the module is asked again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("E_ACTIVITY_DOES_NOT_EXIST", promise { module.isUpdateAvailable(it) }.code)
        assertEquals("E_ACTIVITY_DOES_NOT_EXIST", promise { module.startInAppUpdate(true, it) }.code)
    }
}
