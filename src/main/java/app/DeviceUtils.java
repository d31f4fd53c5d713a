/*
 * Static helpers for screen size, layout direction, the status bar, connectivity and rotating a
 * drawable. Pixel sizes come from the system display metrics. Status bar calls change only the
 * light status bar bit on the window's decor view.
 */
package app;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import java.util.Locale;

/**
 * Device helpers: pixel sizes, layout direction, status bar colours and connectivity.
 */
public final class DeviceUtils {
    public static final String TAG = "DeviceUtils";

    private DeviceUtils() {
    }

    /**
     * Uses the system Resources' metrics, not an activity's, so the result follows the device
     * density: at density 2.0, 16 dp gives 32.0 px.
     */
    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static float dpToPx(int dp) {
        return dpToPx((float) dp);
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 3 dp is 4.5 px and comes back as 5.
     */
    public static int dp(int dp) {
        return Math.round(dpToPx(dp));
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isLightStatusBar(Window window) {
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    public static void setLightStatusBar(Window window) {
        View decor = window.getDecorView();
        // ORs the flag in so the decor view's other system UI flags stay set; setDarkStatusBar
        // clears only this bit with AND NOT.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void setDarkStatusBar(Window window) {
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, or no capabilities for the active network, isOnline
        // returns false.
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    /**
     * @return the drawable turned by the given degrees
     */
    public static Drawable rotateDrawable(Resources resources, Drawable drawable, float degrees) {
        // A size of -1, as drawables with no size of their own report, becomes 1, since a bitmap's
        // sides must be at least 1. The drawable keeps the bounds set below. Turning 100x50 by 90
        // degrees gives a 50x100 bitmap.
        Bitmap source = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, source.getWidth(), source.getHeight());
        drawable.draw(new Canvas(source));
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return new BitmapDrawable(resources, Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true));
    }
}
