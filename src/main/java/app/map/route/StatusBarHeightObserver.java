/*
 * Observer that resizes the map's status-bar fade image to the new status bar height plus 32 dp in
 * pixels; the image's layout params must be RelativeLayout params.
 */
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
    int height = ((Integer) obj).intValue();
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fragment.statusBarFade.getLayoutParams();
    // Example: a 72 px status bar where 32 dp is 64 px gives a 136 px fade; the float sum is
    // truncated to int.
    layoutParams.height = (int) (((float) height) + DeviceUtils.dpToPx(32.0f));
    fragment.statusBarFade.setLayoutParams(layoutParams);
  }
}
