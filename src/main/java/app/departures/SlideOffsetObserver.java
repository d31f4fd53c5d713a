/*
 * Forwards each new bottom sheet slide offset, as a Float, to the fragment's panel slide handler.
 */
package app.departures;

import androidx.lifecycle.Observer;

public final class SlideOffsetObserver implements Observer {
    public final StationFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        Float f = (Float) obj;
        fragment.onPanelSlide(f);
    }

    public SlideOffsetObserver(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
