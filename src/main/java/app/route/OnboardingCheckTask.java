/*
 * Checks on a worker thread whether the user has finished onboarding, and posts true to
 * onboardingRequired when they have not.
 */
package app.route;

import android.app.Application;

import com.melvovio.isubway.onboarding.OnboardingManager;

import app.onboarding.OnboardingChecker;
import app.util.Log2;

/**
 * @brief Runnable class to check whether onboarding still has to be shown
 *
 */
public final class OnboardingCheckTask implements Runnable {
    public final MapStateViewModel viewModel;
    public final OnboardingChecker onboarding;

    @Override
    public final void run() {
        Application application = viewModel.getApplication();
        // The checker must be an OnboardingManager or this cast throws ClassCastException; the
        // result is inverted so that true means onboarding is still needed.
        boolean needsOnboarding = !((OnboardingManager) onboarding).isOnboarded(application);
        Log2.debug(MapStateViewModel.TAG, "checkOnboardingStatus [" + needsOnboarding + "]");
        viewModel.onboardingRequired.postValue(needsOnboarding);
    }

    public OnboardingCheckTask(MapStateViewModel viewModel, OnboardingChecker onboarding) {
        this.viewModel = viewModel;
        this.onboarding = onboarding;
    }
}
