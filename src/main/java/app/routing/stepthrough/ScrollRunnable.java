/*
 * When run, asks the plan view model, reached through the sheet holder's fragment, to calculate
 * the route.
 */
package app.routing.stepthrough;

public final class ScrollRunnable implements Runnable {

    public final JourneyResultFragment.SheetHolder owner;

    @Override
    public final void run() {
        owner.fragment.planViewModel.calculateRoute();
    }

    public ScrollRunnable(JourneyResultFragment.SheetHolder fragment) {
        this.owner = fragment;
    }
}
