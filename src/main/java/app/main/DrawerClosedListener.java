package app.main;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import app.drawerlock.DrawerCloseLock;

/**
 * Locks the drawer and the sheets when the drawer closes, until the input has settled.
 */
public final class DrawerClosedListener extends DrawerLayout.SimpleDrawerListener {

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        DrawerCloseLock.lockAndStartCountdown();
    }
}
