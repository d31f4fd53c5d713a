/*
 * Builds an ImageView for a transport mode, using the mode string as its content description.
 */
package app.model;

import android.content.Context;
import android.widget.ImageView;

import com.melvovio.torontosubway.R;

/**
 * @brief makes the icon of a mode of transport
 *
 */
public final class LineIconFactory {

    private LineIconFactory() {
    }

    public static ImageView createModeIcon(Context context, String mode) {
        ImageView icon = new ImageView(context);
        // Only "walk", in any case, gets the walking icon; every other mode, null included, gets
        // the subway icon.
        icon.setImageResource("walk".equalsIgnoreCase(mode) ? R.drawable.icon_transport_walk : R.drawable.icon_transport_subway);
        icon.setContentDescription(mode);
        return icon;
    }
}
