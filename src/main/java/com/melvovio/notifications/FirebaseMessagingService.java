package com.melvovio.notifications;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import lib.notifications.core.Analytics;
import lib.notifications.core.Logger;
import lib.notifications.core.NotificationManager;
import lib.notifications.core.TokenRegistrationTask;

/**
 * Incoming remote messages will be handled by this class. The messages carry a type in their
 * data which decides how they are processed.
 *
 * The new token generated in case onNewToken() is triggered is handed to the notification manager
 * for registration.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    public static final String TAG = FirebaseMessagingService.class.getName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "Received a remote message");

        // A missing or empty data map is only warned about. None of the branches below run, so
        // CONFIG_STATE and mxd_type are never read for such a message.
        if (null == remoteMessage.getData() || remoteMessage.getData().size() <= 0) {
            Logger.warn(TAG, "Notification received but invalid");
        } else {

            for (String key : remoteMessage.getData().keySet()) {
                Logger.debug(TAG, "key = [" + key + "] value = " + remoteMessage.getData().get(key));
            }

            // This check is independent of mxd_type, so one message can both mark the
            // configuration stale and be dispatched below.
            if (remoteMessage.getData().containsKey("CONFIG_STATE")) {
                Logger.debug(TAG, "remoteMessage contains CONFIG_STATE");
                // A CONFIG_STATE message signals a configuration change, so the stored
                // configuration is flagged as stale under the key CONFIG_STALE.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("CONFIG_STALE", true).apply();
            }

            // A message without mxd_type is only logged by the loop above and produces no
            // analytics event and no notification.
            if (remoteMessage.getData().containsKey("mxd_type")) {
                String notificationType = remoteMessage.getData().get("mxd_type");

                Logger.debug(TAG, "remoteMessage contains mxd_type [" + notificationType + "]");

                // Type matching here ignores case. InternalNotificationActivity compares URL and
                // DEEPLINK exactly, so only upper-case values get a positive button there.
                if ("ANALYTIC".equalsIgnoreCase(notificationType)) {
                    // Analytic Notification
                    Bundle params = new Bundle();
                    // If mxd_event is absent, null is stored under mxd_event and still logged.
                    params.putString(
                            "mxd_event",
                            remoteMessage.getData().get("mxd_event")
                    );
                    Analytics.logEvent(
                            getApplicationContext(),
                            "Notification_Triggered_Analytic",
                            params
                    );
                    Log.d(TAG, "ANALYTIC NOTIFICATION: " + remoteMessage.getData().get("mxd_event"));
                } else if ("PING".equalsIgnoreCase(notificationType)) {
                    // PING and DEBUG are acknowledged only by a log line; nothing is shown.
                    Log.d(TAG, "PING NOTIFICATION");
                } else if ("DEBUG".equalsIgnoreCase(notificationType)) {
                    Log.d(TAG, "DEBUG NOTIFICATION");
                } else if ("SIMPLE".equalsIgnoreCase(notificationType)) {
                    Log.d(TAG, "SIMPLE NOTIFICATION");
                    // SIMPLE, URL, DEEPLINK and MONITOR all go to the same handler with the whole
                    // message, so the type has to be read again downstream.
                    NotificationManager.getInstance().handleMessage(this, remoteMessage);
                } else if ("URL".equalsIgnoreCase(notificationType)) {
                    Log.d(TAG, "URL NOTIFICATION");
                    NotificationManager.getInstance().handleMessage(this, remoteMessage);
                } else if ("DEEPLINK".equalsIgnoreCase(notificationType)) {
                    Log.d(TAG, "DEEP_LINK NOTIFICATION");
                    NotificationManager.getInstance().handleMessage(this, remoteMessage);
                } else if ("MONITOR".equalsIgnoreCase(notificationType)) {
                    Log.d(TAG, "LINE_STATUS NOTIFICATION");
                    NotificationManager.getInstance().handleMessage(this, remoteMessage);
                } else {
                    // Unknown type, only logged
                    Log.d(TAG, "TYPE NOT RECOGNISED");
                }
            }
        }
    }

    /**
     * In case the token is refreshed, a registration task is posted to the notification manager.
     * @param token refreshed token
     */
    @Override
    public void onNewToken(String token) {
        Logger.info(TAG, "onNewToken [" + token + "]");
        NotificationManager notificationManager = NotificationManager.getInstance();
        // The token is only logged here; the task receives the manager and this service, not the
        // token.
        notificationManager.post(new TokenRegistrationTask(notificationManager, this));
    }
}
