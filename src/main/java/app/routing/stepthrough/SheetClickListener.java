/*
 * On a sheet click, loads offline results only while both the failure panel and its offline hint
 * are visible; otherwise the click does nothing.
 */
package app.routing.stepthrough;

import android.view.View;

public final class SheetClickListener implements View.OnClickListener {

    public final JourneyResultFragment owner;

    @Override
    public final void onClick(View it) {
        JourneyResultFragment fragment = owner;
        if (fragment.failureOffline.getVisibility() == View.VISIBLE && fragment.failureLayout.getVisibility() == View.VISIBLE) {
            fragment.loadOfflineResults();
        }

    }

    public SheetClickListener(JourneyResultFragment fragment) {
        this.owner = fragment;
    }
}
