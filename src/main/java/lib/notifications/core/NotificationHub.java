package lib.notifications.core;

/**
 * Tells the screen that shows a notification that a new one has arrived.
 */
public final class NotificationHub {

    public interface Listener {
        void onNewNotification();
    }

    private static final NotificationHub INSTANCE = new NotificationHub();

    public Listener listener;

    public static NotificationHub getInstance() {
        return INSTANCE;
    }
}
