package app.routing.stepthrough;

import android.view.View;

public final class SheetClickListener implements View.OnClickListener {

    public final JourneyResultFragment owner;

    @Override
    public final void onClick(View it) {
        if (owner.failureOffline.getVisibility() == View.VISIBLE && owner.failureLayout.getVisibility() == View.VISIBLE) {
            owner.loadOfflineResults();
        }

    }

    public SheetClickListener(JourneyResultFragment fragment) {
        this.owner = fragment;
    }
}
