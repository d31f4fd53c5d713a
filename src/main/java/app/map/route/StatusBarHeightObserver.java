package app.map.route;

import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import app.DeviceUtils;

public final class StatusBarHeightObserver implements Observer {
  public final MapFragment fragment;

  public StatusBarHeightObserver(MapFragment mapFragment) {
    this.fragment = mapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    MapFragment mapFragment = this.fragment;
    int height = ((Integer) obj).intValue();
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapFragment.statusBarFade.getLayoutParams();
    layoutParams.height = (int) (((float) height) + DeviceUtils.dpToPx(32.0f));
    mapFragment.statusBarFade.setLayoutParams(layoutParams);
  }
}
