/*
 * An Observer that shows each error string as a short toast. Null values and a fragment with no
 * context are skipped.
 */
package app.map.route;

import android.widget.Toast;

import androidx.lifecycle.Observer;

public final class ErrorObserver implements Observer {
  public final GoogleMapFragment owner;

  public ErrorObserver(GoogleMapFragment googleMapFragment) {
    this.owner = googleMapFragment;
  }

  @Override
  public final void onChanged(Object obj) {
    if (obj != null && owner.getContext() != null) {
      Toast.makeText(owner.getContext(), (String) obj, Toast.LENGTH_SHORT).show();
    }
  }
}
