// Stand-in for react-native-branch's module, a deep-link service that cannot be had here: it keeps the
// intent that the Branch SDK would read its link from.
package io.branch.rnbranch;

import android.content.Intent;

public class RNBranchModule {
    private static Intent latestIntent;

    public static void onNewIntent(Intent intent) {
        latestIntent = intent;
    }

    public static Intent getLatestIntent() {
        return latestIntent;
    }
}
