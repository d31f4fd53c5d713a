/*
 * Creates a Firebase Performance trace under the given name and starts it before returning it, so
 * callers only have to stop it.
 */
package app.perf;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

/**
 * Starts named performance traces.
 */
public final class PerfTracer {

    private PerfTracer() {
    }

    public static Trace startTrace(String name) {
        Trace trace = FirebasePerformance.getInstance().newTrace(name);
        trace.start();
        return trace;
    }
}
