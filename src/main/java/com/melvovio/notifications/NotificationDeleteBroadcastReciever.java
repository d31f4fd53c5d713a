/*
 * Logs a "Notification_Deleted" analytics event carrying the message id when a broadcast with the
 * action "notification_cancelled" arrives; broadcasts with other actions are ignored.
 */
package com.melvovio.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import lib.notifications.core.Analytics;
import lib.notifications.core.Logger;

/**
 * BroadcastReceiver which listens to when a notification is deleted and sends the corresponding
 * analytic event
 */

public class NotificationDeleteBroadcastReciever extends BroadcastReceiver {

    public static final String TAG = NotificationDeleteBroadcastReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("notification_cancelled".equals(intent.getAction())) {
            Logger.info(TAG, "Notification dismissed");
            // getStringExtra returns null when the extra is absent, and the event is still logged,
            // with a null message id.
            String messageId = intent.getStringExtra("messageid");
            Bundle params = new Bundle();
            params.putString("messageid", messageId);
            Analytics.logEvent(context, "Notification_Deleted", params);
        }
    }
}
