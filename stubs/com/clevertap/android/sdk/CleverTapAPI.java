// Stand-in for CleverTap's SDK, an engagement service that cannot be had here: the default instance
// keeps each notification event and its extras instead of sending them.
package com.clevertap.android.sdk;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CleverTapAPI {
    private static CleverTapAPI defaultInstance;
    private final List<Bundle> notificationViewedEvents = new ArrayList<>();
    private final List<Bundle> notificationClickedEvents = new ArrayList<>();

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        // Never null here; CleverTap returns null when no account is configured.
        if (defaultInstance == null) defaultInstance = new CleverTapAPI();
        return defaultInstance;
    }

    public void pushNotificationViewedEvent(Bundle extras) {
        notificationViewedEvents.add(extras);
    }

    public void pushNotificationClickedEvent(Bundle extras) {
        notificationClickedEvents.add(extras);
    }

    public List<Bundle> getNotificationViewedEvents() {
        return notificationViewedEvents;
    }

    public List<Bundle> getNotificationClickedEvents() {
        return notificationClickedEvents;
    }
}
