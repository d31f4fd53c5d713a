package app.core.components;

import app.main.BottomSheetHolder;

/**
 * The app's shared components, set up by the main activity.
 */
public final class AppComponents {

    public static BottomSheetHolder bottomSheetHolder;

    private AppComponents() {
    }
}
