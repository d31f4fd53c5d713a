package app.onboarding;

/**
 * @brief tells whether the rider has been through onboarding
 *
 */
public interface OnboardingChecker {
}
