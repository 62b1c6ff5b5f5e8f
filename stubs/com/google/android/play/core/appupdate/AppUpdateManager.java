// Stand-in for Google Play's in-app update AppUpdateManager. Play Store is an app-store service that
// cannot be had here: the stand-in reports no update until a test's own call to setUpdateState makes
// one available or downloaded; registered listeners hear each new install status.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppUpdateManager {
    public static final String ACTION_UPDATE_FLOW = "com.google.android.play.core.UPDATE_FLOW";
    private static final List<InstallStateUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    private static int updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE;
    private static int installStatus = InstallStatus.UNKNOWN;

    /**
     * What Play Store would report for this app; listeners hear the install status when it changes.
     */
    public static void setUpdateState(int availability, int status) {
        boolean changed = installStatus != status;
        updateAvailability = availability;
        installStatus = status;
        if (changed) {
            for (InstallStateUpdatedListener listener : listeners) listener.onStateUpdate(new InstallState(status));
        }
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Task.forResult(new AppUpdateInfo(updateAvailability, installStatus));
    }

    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts Play's update screen for a result on the activity.
     */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
        // Only availability is checked; Play also refuses an update type it does not allow.
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return false;
        Intent intent = new Intent(ACTION_UPDATE_FLOW).setPackage("com.android.vending")
                .putExtra("appUpdateType", appUpdateType);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Installs a downloaded update; with none downloaded the task fails.
     */
    public Task<Void> completeUpdate() {
        if (installStatus != InstallStatus.DOWNLOADED) {
            return Task.forException(new IllegalStateException("No downloaded update to install"));
        }
        // Play would install and restart the app; here only the status changes.
        setUpdateState(UpdateAvailability.UPDATE_NOT_AVAILABLE, InstallStatus.INSTALLED);
        return Task.forResult(null);
    }
}
