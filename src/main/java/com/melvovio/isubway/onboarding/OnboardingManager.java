/*
 * Reports, for OnboardingChecker, the boolean under "onboarded" in the private "onboarding"
 * preferences, where a missing key reads as not onboarded.
 */
package com.melvovio.isubway.onboarding;

import android.app.Application;
import android.content.Context;

import app.onboarding.OnboardingChecker;

/**
 * Keeps whether onboarding has been completed, in the app's preferences.
 */
public class OnboardingManager implements OnboardingChecker {
    public static final String PREFERENCES = "onboarding";
    public static final String KEY = "onboarded";

    public boolean isOnboarded(Application application) {
        return application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(KEY, false);
    }
}
