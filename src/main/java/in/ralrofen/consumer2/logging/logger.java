package in.ralrofen.consumer2.logging;

import android.util.Log;

/**
 * Writes the scrapers' errors and progress to Android's log.
 */
public class logger {
    private static final String TAG = "consumer2";

    public static void logError(Throwable throwable) {
        // getMessage can be null. String.valueOf turns that into "null", so Log.e always gets
        // text.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }
}
