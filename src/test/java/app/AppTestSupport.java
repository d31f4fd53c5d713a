package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.main.BottomSheetHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its users do and waits for its background work.
 */
public final class AppTestSupport {

    /** The last started activity's controller, to pause and resume it as the system does. */
    public static ActivityController<BottomSheetHolder> started;

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds; background tasks post their results to it. */
    public static void await(BooleanSupplier condition) {
        // Waits up to ten seconds, then fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs everything queued on the main looper; the sleep below gives the executor
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set, and the loop keeps waiting until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /**
     * Starts the main activity and waits until the bundled network is loaded. Robolectric makes a
     * new Application for each test, while AndroidViewModelFactory keeps the first one it was given:
     * it is forgotten first, as a new process would.
     */
    public static BottomSheetHolder startApp() {
        try {
            // This is a private field of the lifecycle library. If it is renamed, the lookup
            // throws and the test fails with an AssertionError.
            Field cached = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup takes the activity through create, start and resume, as a launch does.
        started = Robolectric.buildActivity(BottomSheetHolder.class).setup();
        BottomSheetHolder activity = started.get();
        // The route clusters are set once the bundled network has loaded.
        await(() -> activity.routeModel.getClusters().getValue() != null);
        return activity;
    }
}
