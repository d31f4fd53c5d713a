/*
 * A Runnable that asks Firebase Messaging for the current token and, once it arrives, hands it
 * with the stored context to TokenServer.register.
 */
package lib.notifications.core;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import lib.notifications.server.TokenServer;

/**
 * Fetches the messaging token and registers it with the notification server.
 */
public final class TokenRegistrationTask implements Runnable {
    public final NotificationManager notificationManager;
    public final Context context;

    public TokenRegistrationTask(NotificationManager notificationManager, Context context) {
        this.notificationManager = notificationManager;
        this.context = context;
    }

    @Override
    public void run() {
        // run returns at once; registration happens later in the success listener, and a failed
        // token request registers nothing since only a success listener is attached.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            Logger.info(NotificationManager.TAG, "register token [" + token + "]");
            TokenServer.register(context, token);
        });
    }
}
