/*
 * Shows a received notification on screen, using the bundle stored under "intentRemoteMessage" in
 * the launching intent: it picks a layout, fills in the title and body, and chooses which buttons
 * appear from the message type. onCreate keeps the bundle, the title view and any links in fields
 * that the button handlers read later, so those handlers depend on onCreate having found the
 * bundle. Each screen view and each button tap is logged as an analytics event keyed by
 * "mxd_msg_id". The activity registers itself as the hub listener, finishes itself when
 * onNewNotification is called, and unregisters in onDestroy only if it is still the registered
 * listener.
 */
package com.melvovio.notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovio.torontosubway.R;

import lib.notifications.core.Analytics;
import lib.notifications.core.Logger;
import lib.notifications.core.NotificationHub;
import lib.notifications.core.NotificationManager;

/**
 * An internal Activity to present a notification via foreground.
 * <p>
 * It closes when a new notification comes along
 */
public class InternalNotificationActivity extends AppCompatActivity implements View.OnClickListener, NotificationHub.Listener {

    public static final String TAG = InternalNotificationActivity.class.getSimpleName();
    // this is the title passed on when the link is opened
    public TextView titleView;

    /**
     * Set in onCreate only when the intent carries the message bundle; both button handlers read
     * the message id from it.
     */
    public Bundle messageBundle;

    /**
     * Link opened by the positive button, set only for a URL message with a non-empty
     * "mxd_doc_url" or a DEEPLINK message with a non-empty "mxd_deeplink"; otherwise it stays
     * null.
     */
    public String deepLink;

    /**
     * Set only for DEEPLINK messages, from "mx_deeplink_url", and opened only when the first link
     * fails to open.
     */
    public String fallbackDeepLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        // Without the bundle, no content view is set and the fields stay null, but the activity
        // still registers with the hub below.
        if (extras != null && extras.get("intentRemoteMessage") != null) {
            final Bundle remoteMessage = extras.getBundle("intentRemoteMessage");
            if (remoteMessage != null) {

                messageBundle = remoteMessage;

                Bundle params = new Bundle();
                params.putString(
                        "messageid",
                        messageBundle.getString("mxd_msg_id")
                );
                Analytics.logEvent(
                        this,
                        "Notification_Screen",
                        params
                );

                final String type = remoteMessage.getString("mxd_type");
                Logger.info(TAG, "type = " + type);
                // getInt returns 0 when the extra is missing, and 0 is never a valid resource id,
                // so 0 selects the default layout.
                int customLayout = extras.getInt("custom_text_layout");
                if(customLayout == 0){
                    setContentView(R.layout.default_text_layout);
                }else{
                    setContentView(customLayout);
                }

                TextView description;
                // A custom layout must contain views with all four of these ids, because each one
                // is used without a null check.
                titleView = findViewById(R.id.notification_title);
                description = findViewById(R.id.notification_description);
                TextView positiveButton = findViewById(R.id.notification_button_positive);
                positiveButton.setOnClickListener(this);

                TextView negativeButton = findViewById(R.id.notification_button_negative);
                negativeButton.setOnClickListener(this);

                // set the button colour, if one is stored and exists as a resource
                SharedPreferences prefs = getSharedPreferences("longbow", Context.MODE_PRIVATE);
                // 0 means no colour is stored; colourIdExists also skips a stored id that no
                // longer resolves to a resource, which getColor would reject with an exception.
                int colourId = prefs.getInt("colour", 0);
                if (colourId != 0 && colourIdExists(colourId)) {

                    negativeButton.setTextColor(getResources().getColor(colourId));
                    positiveButton.setTextColor(getResources().getColor(colourId));
                }

                Log.d(TAG, String.valueOf(remoteMessage));

                // setup the notification
                titleView.setText(remoteMessage.getString("mxd_title"));
                description.setText(remoteMessage.getString("mxd_body"));
                Logger.info(TAG, "title = " + titleView.getText());
                Logger.info(TAG, "desc = " + description.getText());

                // The type is compared case-sensitively here; a URL message whose "mxd_doc_url" is
                // empty falls to the else branch and shows only the negative button.
                if ("URL".equals(type) &&
                        isNonEmpty(remoteMessage.getString("mxd_doc_url"))) {
                    positiveButton.setVisibility(View.VISIBLE);
                    deepLink = remoteMessage.getString("mxd_doc_url");

                    Logger.info(TAG, "deepLink = " + deepLink);
                } else if ("DEEPLINK".equals(type) &&
                        isNonEmpty(remoteMessage.getString("mxd_deeplink"))) {
                    positiveButton.setVisibility(View.VISIBLE);
                    deepLink = remoteMessage.getString("mxd_deeplink");
                    fallbackDeepLink = remoteMessage.getString("mx_deeplink_url");

                    Logger.info(TAG, "deepLink = " + deepLink);
                    Logger.info(TAG, "fallbackDeepLink = " + fallbackDeepLink);


                } else {
                    // With the positive button gone, the negative button is pinned to the parent's
                    // end edge to take its place; the cast requires the button's parent to be a
                    // RelativeLayout.
                    positiveButton.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) negativeButton.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_PARENT_END);
                    negativeButton.setLayoutParams(lp);
                }

                // The default label depends on the visibility chosen above, so this step must come
                // after that branch: Cancel when a positive choice exists, OK when the negative
                // button stands alone.
                if (isNonEmpty(remoteMessage.getString("mx_negative_button"))) {
                    negativeButton.setText(remoteMessage.getString("mx_negative_button"));
                } else {
                    if (positiveButton.getVisibility() == View.VISIBLE) {
                        negativeButton.setText(getString(android.R.string.cancel));
                    } else {
                        negativeButton.setText(getString(android.R.string.ok));
                    }
                }

                if (isNonEmpty(remoteMessage.getString("mx_positive_button"))) {
                    positiveButton.setText(remoteMessage.getString("mx_positive_button"));
                } else {
                    positiveButton.setText(getString(android.R.string.ok));
                }
            }
        }

        NotificationHub.getInstance().listener = this;
    }

    /**
     * getResourceName throws NotFoundException for an unknown id, so the call serves only as an
     * existence test and its result is discarded.
     */
    private boolean colourIdExists(int colourId) {
        try {
            this.getResources().getResourceName(colourId);
            return true;
        } catch (Resources.NotFoundException ignore) {
            return false;
        }
    }

    /**
     * Both null and "" count as empty.
     */
    public final boolean isNonEmpty(String value) {
        return value != null && value.length() > 0;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, "onNewIntent");
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared only if it is still this instance, so a newer activity that
        // registered afterwards is not unregistered when this one is destroyed.
        if (NotificationHub.getInstance().listener == this) {
            NotificationHub.getInstance().listener = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.notification_button_negative) {
            negativeButtonTapped(v);
        } else if (v.getId() == R.id.notification_button_positive) {
            positiveButtonTapped(v);
        }
    }

    public void positiveButtonTapped(View v) {
        Logger.info(TAG, "positiveButtonTapped");

        Bundle params = new Bundle();
        params.putString(
                "messageid",
                messageBundle.getString("mxd_msg_id")
        );
        Analytics.logEvent(
                v.getContext(),
                "Notification_Screen_PositiveButton",
                params
        );

        // The title is passed to openDeepLink along with the link; when deepLink is null, neither
        // call is made and the screen simply closes.
        String titleText = titleView.getText().toString();
        // the fallback link opens when no app takes the deep link
        if (deepLink != null && !NotificationManager.getInstance().openDeepLink(getApplicationContext(), titleText, deepLink) && fallbackDeepLink != null) {
            NotificationManager.getInstance().openDeepLink(getApplicationContext(), titleText, fallbackDeepLink);
        }
        // The screen closes whether or not any link opened.
        finish();
    }

    public void negativeButtonTapped(View v) {
        Logger.info(TAG, "negativeButtonTapped");

        Bundle params = new Bundle();
        params.putString(
                "messageid",
                messageBundle.getString("mxd_msg_id")
        );
        Analytics.logEvent(
                v.getContext(),
                "Notification_Screen_NegativeButton",
                params
        );

        finish();
    }

    @Override
    public void onNewNotification() {
        Logger.info(TAG, "onNewNotification");
        // Any exception thrown by finish is printed rather than passed back to whoever called
        // onNewNotification.
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
