/*
 * Robolectric tests for the main activity returned by startApp. They check that it registers
 * itself with the shared holders, that the drawer-close lock and the user-interaction countdown
 * expire on real wall-clock time, and that a settled station sheet reports its state and top
 * position to the state model. The timing tests sleep the test thread, then idle the main looper
 * so posted unlock work runs before the assertions.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static app.AppTestSupport.startApp;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.view.GravityCompat;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.time.Duration;
import androidx.drawerlayout.widget.DrawerLayout;

import app.core.components.AppComponents;
import app.drawerlock.DrawerCloseLock;
import app.navigation.NavigationInstanceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetHolderTest {

    @Test
    public void startRegistersTheMainActivity() {
        BottomSheetHolder activity = startApp();

        // The same activity object must be published both as the bottom-sheet holder and as the
        // navigation instance.
        assertSame(activity, AppComponents.bottomSheetHolder);
        assertSame(activity, NavigationInstanceHolder.getInstance().navigation);
    }

    @Test
    public void drawerCloseLockUnlocksHalfASecondAfterTheLastInput() throws InterruptedException {
        BottomSheetHolder activity = startApp();

        DrawerCloseLock.lockAndStartCountdown();
        // Idling the main looper runs the work the lock posts, so the drawer and both sheets are
        // already locked when they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertFalse(activity.stationSheet.draggable);
        assertFalse(activity.routeSheet.draggable);

        // Sleeping 800 ms leaves a margin past the half-second countdown, and the idle that
        // follows runs the unlock.
        Thread.sleep(800);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertTrue(activity.stationSheet.draggable);
    }

    @Test
    public void userInputStartsTheInteractionCountdown() throws InterruptedException {
        BottomSheetHolder activity = startApp();
        // No input has arrived yet, so a fresh activity starts with the countdown finished.
        assertTrue(activity.interactionHandler.isCountdownFinished());

        activity.onUserInteraction();
        assertFalse(activity.interactionHandler.isCountdownFinished());
        // 500 ms is enough for a countdown started by a single input to end.
        Thread.sleep(500);
        assertTrue(activity.interactionHandler.isCountdownFinished());

        // the first countdown runs out without ending a newer one
        activity.onUserInteraction();
        // The second input lands 200 ms after the first and the check comes 200 ms after that, so
        // the countdown must still be running.
        Thread.sleep(200);
        activity.onUserInteraction();
        Thread.sleep(200);
        assertFalse(activity.interactionHandler.isCountdownFinished());
    }

    @Test
    public void settledSheetPublishesItsTopPosition() {
        BottomSheetHolder activity = startApp();

        activity.stationSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Advances the looper's clock by one second so the sheet can settle in the expanded state
        // before its reports are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The published top position must equal the station layout's own top once the sheet has
        // settled.
        assertEquals(Integer.valueOf(activity.stationLayout.getTop()), activity.stateModel.sheetTopPosition().getValue());
        assertEquals(Integer.valueOf(BottomSheetBehavior.STATE_EXPANDED), activity.stateModel.getStationCardState().getValue());
    }
}
