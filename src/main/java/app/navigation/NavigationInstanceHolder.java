package app.navigation;

/**
 * Holds the activity that owns the app's navigation (the drawer and the sheets).
 */
public final class NavigationInstanceHolder {

    private static final NavigationInstanceHolder INSTANCE = new NavigationInstanceHolder();

    public Object navigation;

    public static NavigationInstanceHolder getInstance() {
        return INSTANCE;
    }
}
