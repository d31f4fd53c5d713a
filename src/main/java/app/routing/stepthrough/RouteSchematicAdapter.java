/*
 * Shows a journey's legs as rows built in code, each a 24 dp SchematicView beside a padded text
 * view, held by TimelineAdapter's holder. Either setter swaps the journey and redraws every row.
 * Binding looks each leg's service up in network, so network must be set before any row binds.
 */
package app.routing.stepthrough;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.isubway.routing.SchematicView;

import app.DeviceUtils;
import app.model.JourneyResult;
import app.model.RoutePreferences;
import app.network.TransitNetwork;

/**
 * The route card's schematic list: one row per leg, its line drawn beside the leg's ends and time.
 */
public class RouteSchematicAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineHolder> {
    public TransitNetwork network;
    public RoutePreferences preferences;
    public JourneyResult journey;

    /**
     * Replaces the whole journey and calls notifyDataSetChanged, so every row rebinds with no
     * per-item diff.
     */
    public void setRoute(JourneyResult route) {
        this.journey = route;
        notifyDataSetChanged();
    }

    public void setJourney(JourneyResult journey) {
        setRoute(journey);
    }

    @Override
    public int getItemCount() {
        // A null journey shows an empty list.
        return journey == null ? 0 : journey.getLegCount();
    }

    @NonNull
    @Override
    public TimelineAdapter.TimelineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        SchematicView line = new SchematicView(parent.getContext());
        // The line column is a fixed 24 dp wide and stretches to the row's height.
        row.addView(line, new LinearLayout.LayoutParams((int) DeviceUtils.dpToPx(24), ViewGroup.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(parent.getContext());
        int padding = (int) DeviceUtils.dpToPx(8);
        text.setPadding(padding, padding, padding, padding);
        row.addView(text);
        return new TimelineAdapter.TimelineHolder(row, text);
    }

    @Override
    public void onBindViewHolder(@NonNull TimelineAdapter.TimelineHolder holder, int position) {
        JourneyResult.Leg leg = journey.getLeg(position);
        // The leg's service code must exist in network, because findService gives null for unknown
        // codes and the result is used directly below.
        TransitNetwork.Service service = network.findService(leg.getService());
        holder.index = position;
        ((SchematicView) ((LinearLayout) holder.itemView).getChildAt(0)).setService(service);
        // A 3-minute leg reads as the service name, then a new line with "Start → End · 3 min".
        holder.textView.setText(service.getName() + "\n" + leg.getStartName(network) + " \u2192 " + leg.getEndName(network)
                + " \u00b7 " + leg.getDurationMinutes() + " min");
    }
}
