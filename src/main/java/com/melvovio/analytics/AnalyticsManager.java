/*
 * Process-wide singleton that forwards named events to Firebase Analytics; the String overloads
 * build a Bundle and funnel into the Bundle overload.
 */
package com.melvovio.analytics;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's analytics events to Firebase Analytics.
 */
public final class AnalyticsManager {

    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    /**
     * Handed to FirebaseAnalytics.getInstance on every call, so it has to be set before the first
     * event is logged.
     */
    public Application application;

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    public void logEventToFirebase(String name, Bundle params) {
        FirebaseAnalytics.getInstance(application).logEvent(name, params);
    }

    public void logEventToFirebase(String name, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        logEventToFirebase(name, params);
    }

    public void logEventToFirebase(String name) {
        logEventToFirebase(name, new Bundle());
    }
}
