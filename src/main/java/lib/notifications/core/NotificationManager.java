/*
 * A single shared instance turns a remote message into a system notification: its data is copied
 * into a Bundle, open and delete intents are tied to its id, the channel is ensured, the
 * notification posted, and then any NotificationHub listener is told. openDeepLink starts whatever
 * activity views a link and reports whether one was found. post runs work on the main thread.
 */
package lib.notifications.core;

import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.melvovio.notifications.InternalNotificationActivity;
import com.melvovio.notifications.NotificationDeleteBroadcastReciever;

import java.util.Map;

/**
 * Turns remote messages into system notifications and opens their links.
 */
public final class NotificationManager {

    public static final String TAG = NotificationManager.class.getSimpleName();
    public static final String CHANNEL_ID = "notifications";

    private static final NotificationManager INSTANCE = new NotificationManager();

    /**
     * Bound to the main looper, so post() runs work on the UI thread whichever thread calls it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static NotificationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the message as a notification: a tap opens InternalNotificationActivity with the
     * message's data, a dismissal is reported to NotificationDeleteBroadcastReciever.
     */
    public void handleMessage(Context context, RemoteMessage remoteMessage) {
        Bundle data = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            data.putString(entry.getKey(), entry.getValue());
        }
        // Messages without this key share one request code and notification id, so each replaces
        // the last.
        String messageId = data.getString("mxd_msg_id", "");
        // The hash is both request code and notification id: the same id posted again replaces its
        // notification, and with FLAG_UPDATE_CURRENT its intents' extras too; different ids with
        // equal hashes collide the same way.
        int requestCode = messageId.hashCode();

        Intent open = new Intent(context, InternalNotificationActivity.class);
        open.putExtra("intentRemoteMessage", data);
        // NEW_TASK is needed to start an activity from a context that is not an activity.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent delete = new Intent(context, NotificationDeleteBroadcastReciever.class);
        delete.setAction("notification_cancelled");
        delete.putExtra("messageid", messageId);
        // Android 12 and later require a PendingIntent to declare its mutability.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        // Channels exist only from API 26; creating one whose id already exists again keeps the
        // existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(android.app.NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_ID, android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(data.getString("mxd_title"))
                .setContentText(data.getString("mxd_body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, requestCode, open, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, requestCode, delete, flags));
        Logger.info(TAG, "notify [" + messageId + "]");
        NotificationManagerCompat.from(context).notify(requestCode, builder.build());

        // The listener is called on the caller's thread, after the notification is posted.
        if (NotificationHub.getInstance().listener != null) {
            NotificationHub.getInstance().listener.onNewNotification();
        }
    }

    public boolean openDeepLink(Context context, String title, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // No handler for the link is logged and returns false rather than throwing; other
            // exceptions still propagate.
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no activity for " + link);
            return false;
        }
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
