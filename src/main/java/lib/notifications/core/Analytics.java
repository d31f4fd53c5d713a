/*
 * Logs each event and its parameters at debug level under the notification library's tag, then
 * passes them to Firebase Analytics with the caller's context.
 */
package lib.notifications.core;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the notification library's events to Firebase Analytics.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void logEvent(Context context, String name, Bundle params) {
        Logger.debug(NotificationManager.TAG, "logEvent [" + name + "] " + params);
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }
}
