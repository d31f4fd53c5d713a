/*
 * Dims a map polyline when run, keeping its RGB and setting its alpha to 30 of 255.
 */
package app.map.route;

import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.model.Polyline;

public final class PolylineFadeTask implements Runnable {
  public final Polyline line;

  public PolylineFadeTask(Polyline polyline) {
    this.line = polyline;
  }

  @Override
  public final void run() {
    // Running this again gives the same color, since only alpha changes.
    this.line.setColor(ColorUtils.setAlphaComponent(this.line.getColor(), 30));
  }
}
