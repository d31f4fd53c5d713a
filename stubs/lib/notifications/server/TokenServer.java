/*
 * Stand-in for the notification server that receives the devices' messaging tokens. That server
 * can't be had here: this one keeps the registered token on the device, in its preferences.
 */
package lib.notifications.server;

import android.content.Context;

public final class TokenServer {

    public static final String PREFERENCES = "notification_server";

    private TokenServer() {
    }

    public static void register(Context context, String token) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }
}
