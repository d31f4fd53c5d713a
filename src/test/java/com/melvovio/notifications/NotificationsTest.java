/*
 * Robolectric tests of the app's push messaging: its messaging service, the screen a tapped
 * notification opens, and the receiver called when a notification is dismissed. The message helper
 * turns key/value pairs into a Bundle, which is wrapped in a RemoteMessage and fed straight to
 * onMessageReceived. Results are read back from the shadow NotificationManager, default shared
 * preferences, the intents of started activities and ShadowLog.
 */
package com.melvovio.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;



import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.melvovio.torontosubway.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Arguments alternate key and value, so ("mxd_type", "URL") gives one entry. With an odd
     * count, the last key reads past the end of the array and throws
     * ArrayIndexOutOfBoundsException.
     */
    private static Bundle message(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return bundle;
    }

    private FirebaseMessagingService service() {
        // create() runs only onCreate. Tests then call onMessageReceived and onNewToken directly,
        // so onStartCommand never runs here.
        return Robolectric.buildService(FirebaseMessagingService.class).create().get();
    }

    private List<Notification> posted() {
        // Every notification posted so far, read through Robolectric's shadow of the
        // NotificationManager.
        return shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private boolean logged(String text) {
        // True when any log message from any tag contains the text.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void eachMessageTypeIsHandledAsTheCodeSays() {
        FirebaseMessagingService service = service();

        // An empty message posts nothing and leaves the CONFIG_STALE preference absent.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertTrue(posted().isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("CONFIG_STALE"));

        // The value "1" under CONFIG_STATE makes the service store CONFIG_STALE as true.
        service.onMessageReceived(new RemoteMessage(message("CONFIG_STATE", "1")));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CONFIG_STALE", false));

        service.onMessageReceived(new RemoteMessage(message("mxd_type", "ANALYTIC", "mxd_event", "opened")));
        assertTrue(logged("Notification_Triggered_Analytic"));

        service.onMessageReceived(new RemoteMessage(message("mxd_type", "PING")));
        service.onMessageReceived(new RemoteMessage(message("mxd_type", "OTHER")));
        // ANALYTIC only logs, and PING and OTHER post nothing, so no notification has been posted
        // yet.
        assertTrue(posted().isEmpty());

        String[] shown = {"SIMPLE", "URL", "DEEPLINK", "MONITOR"};
        // Each shown type gets its own id, m0 to m3. The count of 4 requires exactly one
        // notification per type.
        for (int i = 0; i < shown.length; i++) {
            service.onMessageReceived(new RemoteMessage(message("mxd_type", shown[i], "mxd_msg_id", "m" + i, "mxd_title", "Title " + i)));
        }
        assertEquals(4, posted().size());
    }

    @Test
    public void newTokenIsRegistered() {
        // The token passed in is "fresh", yet the test expects the stored value to equal what
        // FirebaseMessaging hands out. With the stub, that is a random UUID fixed for the process.
        // Idling lets main-thread work finish before the read.
        service().onNewToken("fresh");
        shadowOf(Looper.getMainLooper()).idle();

        String expected = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(expected, app.getSharedPreferences("notification_server", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void tappedNotificationShowsItsScreenAndOpensTheLink() {
        service().onMessageReceived(new RemoteMessage(message("mxd_type", "URL", "mxd_msg_id", "7",
                "mxd_title", "Line 1 closed", "mxd_body", "Shuttle buses run", "mxd_doc_url", "https://example.com/a")));
        // The intent saved in the notification's content PendingIntent is what a tap would send,
        // so the activity is started with it.
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();

        // setup() takes the activity through create, start and resume, so its views are filled
        // before they are read.
        InternalNotificationActivity activity = Robolectric.buildActivity(InternalNotificationActivity.class, tap).setup().get();
        assertEquals("Line 1 closed", ((TextView) activity.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Shuttle buses run", ((TextView) activity.findViewById(R.id.notification_description)).getText().toString());
        View positive = activity.findViewById(R.id.notification_button_positive);
        // A message with a doc URL shows both buttons.
        assertEquals(View.VISIBLE, positive.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_button_negative).getVisibility());

        // The positive button opens the URL with ACTION_VIEW and finishes the activity.
        positive.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/a", opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageWithoutLinkShowsOnlyOkAndANewNotificationClosesIt() {
        Intent intent = new Intent(app, InternalNotificationActivity.class)
                .putExtra("intentRemoteMessage", message("mxd_type", "SIMPLE", "mxd_title", "Hello"));
        InternalNotificationActivity activity = Robolectric.buildActivity(InternalNotificationActivity.class, intent).setup().get();

        // With no mxd_doc_url, the positive button is GONE and the negative button reads OK.
        assertEquals(View.GONE, activity.findViewById(R.id.notification_button_positive).getVisibility());
        assertEquals("OK", ((TextView) activity.findViewById(R.id.notification_button_negative)).getText().toString());

        // A new message arriving while the screen is open finishes it.
        service().onMessageReceived(new RemoteMessage(message("mxd_type", "SIMPLE", "mxd_msg_id", "8")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletedNotificationIsReported() {
        service().onMessageReceived(new RemoteMessage(message("mxd_type", "MONITOR", "mxd_msg_id", "42")));
        // The delete PendingIntent's saved intent is handed straight to the receiver, as
        // dismissing the notification would deliver it.
        Intent deleted = shadowOf(posted().get(0).deleteIntent).getSavedIntent();
        assertNotNull(deleted);

        new NotificationDeleteBroadcastReciever().onReceive(app, deleted);
        assertTrue(logged("Notification_Deleted"));
        // The log line must carry the message id 42 taken from the posted message.
        assertTrue(logged("messageid=42"));
    }
}
