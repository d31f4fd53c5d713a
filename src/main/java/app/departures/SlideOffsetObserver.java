package app.departures;

import androidx.lifecycle.Observer;

import java.util.Objects;

public final class SlideOffsetObserver implements Observer {
    public final StationFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        StationFragment stationFragment = this.fragment;
        Float f = (Float) obj;
        Objects.requireNonNull(stationFragment);
        stationFragment.onPanelSlide(f);
    }

    public SlideOffsetObserver(StationFragment stationFragment) {
        this.fragment = stationFragment;
    }
}
