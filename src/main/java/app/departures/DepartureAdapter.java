/*
 * Shows departures as collapsible groups in a RecyclerView, one item per DepartureGroup. Each
 * header shows a mode icon, deduplicated line icons and a station name. Its click listener flips
 * the group's expanded flag and rotates the arrow. The hidden child layout is rebuilt on every
 * bind with one inflated row per departure, tinted with the route colour and coloured for
 * lateness. Line icons and colours come from the route view model's cluster data and icon
 * preferences, so rows bound before clusters load lose their line icons.
 */
package app.departures;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.DeviceUtils;
import app.log.AppLog;
import app.model.Departure;
import app.model.LineIconFactory;
import app.model.RouteGroup;
import app.route.RouteViewModel;

import com.airbnb.lottie.LottieAnimationView;
import com.melvovio.isubway.view.LineView;
import com.melvovio.torontosubway.R;

import common.Helpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public class DepartureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = "DepartureAdapter";
    public final Activity activity;
    public final Context context;
    /**
     * The adapter's data: one entry per header item, indexed by adapter position.
     */
    public final ArrayList<DepartureGroup> groups = new ArrayList<>();
    public final RouteViewModel routeViewModel;

    /**
     * Caches the header and child-container views of one item_departure_layout so binding skips
     * repeated lookups.
     */
    public static class DepartureViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout headerView;
        public final ImageView collapseButton;
        public final LinearLayout headerIcons;
        public final TextView stationName;
        public final ImageView towardsIcon;
        public final LinearLayout childLayout;

        public DepartureViewHolder(@NonNull View itemView) {
            super(itemView);
            this.headerView = (RelativeLayout) itemView.findViewById(R.id.item_Departure_header_view);
            this.collapseButton = (ImageView) itemView.findViewById(R.id.item_departure_collapsible_button);
            this.headerIcons = (LinearLayout) itemView.findViewById(R.id.item_departure_header_icons);
            this.stationName = (TextView) itemView.findViewById(R.id.item_departure_header_station_name);
            this.towardsIcon = (ImageView) itemView.findViewById(R.id.item_departure_header_towards_text);
            this.childLayout = (LinearLayout) itemView.findViewById(R.id.item_departure_child_layout);
        }
    }

    public DepartureAdapter(Context context, RouteViewModel routeViewModel, Activity activity) {
        this.context = context;
        this.routeViewModel = routeViewModel;
        this.activity = activity;
    }

    /**
     * Uses the route's label background colour, falls back to its line background colour, and
     * finally black when both are empty. A non-empty string that Color.parseColor cannot read
     * throws IllegalArgumentException.
     */
    public final int getLineColor(RouteGroup routeGroup, Departure departure) {
        JSONObject routeJson = departure.getRoute(routeGroup.id, this.routeViewModel.getClusters().getValue()).json;
        String lineColorString = routeJson.optString("label_background_color", "");
        if (lineColorString.length() == 0) {
            lineColorString = routeJson.optString("line_background_color", "");
        }
        return lineColorString.length() > 0 ? Color.parseColor(lineColorString) : Color.BLACK;
    }

    /**
     * Builds a line icon for a service code. Animated icons are rounded to an 18dp radius. Returns
     * null when cluster data is not yet loaded. zIndex also picks the start margin: 2 gives no
     * margin, 1 pulls the icon back one quarter margin, and anything below 1 pulls it back two, so
     * header icons overlap while single row icons do not.
     */
    public final LineView createLineView(String service, int zIndex, boolean animated) {
        LineView lineView = new LineView(this.context);
        if (animated) {
            lineView.setRounded();
            lineView.setRadiusPixels(DeviceUtils.dpToPx(18.0f));
        }
        if (this.routeViewModel.getPreferences().hasIconData()) {
            String lineIconData = this.routeViewModel.getPreferences().iconDataForService(service);
            if (lineIconData != null) {
                lineView.setIconData(lineIconData);
            }
        }
        if (this.routeViewModel.getClusters().getValue() == null) {
            return null;
        }
        lineView.setLine(this.routeViewModel.getClusters().getValue().findService(service));
        lineView.setZ((float) zIndex);
        int quarterMargin = (int) this.context.getResources().getDimension(R.dimen.vertical_quarter_margin);
        LinearLayout.LayoutParams lineIconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (zIndex == 2) {
            lineIconLayoutParams.setMargins(0, 0, 0, 0);
        } else if (zIndex == 1) {
            lineIconLayoutParams.setMarginStart(-quarterMargin);
        } else if (zIndex < 1) {
            lineIconLayoutParams.setMarginStart(-(quarterMargin * 2));
        }
        lineView.setLayoutParams(lineIconLayoutParams);
        return lineView;
    }

    /**
     * Shows or hides the child rows and points the arrow down at 0 degrees or up at 180 degrees.
     * Animated calls rotate smoothly, and binding uses the instant form. The expanded flag is
     * unboxed here, so it must not be null.
     */
    public final void updateGroupExpansion(DepartureGroup group, DepartureViewHolder holder, boolean animated) {
        if (!group.expanded) {
            holder.childLayout.setVisibility(View.GONE);
            if (animated) {
                holder.collapseButton.animate().rotation(0.0f).setInterpolator(new AccelerateDecelerateInterpolator());
            } else {
                holder.collapseButton.setRotation(0.0f);
            }
        } else {
            holder.childLayout.setVisibility(View.VISIBLE);
            if (animated) {
                holder.collapseButton.animate().rotation(180.0f).setInterpolator(new AccelerateDecelerateInterpolator());
            } else {
                holder.collapseButton.setRotation(180.0f);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    @Override
    public long getItemId(int position) {
        DepartureGroup item = this.groups.get(position);
        // The id is the hash code of line, mode and group id joined into one string.
        return (item.routeGroup.getLine() + item.routeGroup.getMode() + item.routeGroup.id).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Ignores binds for positions past the current list, for example after the groups list has
        // shrunk.
        if (this.groups.size() <= position) {
            return;
        }
        // Any exception while binding is printed, and the rest of this item is left as far as it
        // got.
        try {
            DepartureViewHolder viewWrapper = (DepartureViewHolder) holder;
            final DepartureGroup group = this.groups.get(position);
            viewWrapper.itemView.setBackgroundColor(this.context.getColor(R.color.standard_background));
            viewWrapper.collapseButton.setImageDrawable(this.context.getDrawable(R.drawable.arrow_down));
            // Holders are recycled, so icons from a previous bind are cleared before new ones are
            // added.
            viewWrapper.headerIcons.removeAllViews();
            RouteGroup routeGroup = group.routeGroup;
            AppLog.debug(TAG, "departure group mode is [" + routeGroup.getMode() + "]");
            viewWrapper.headerIcons.addView(LineIconFactory.createModeIcon(viewWrapper.itemView.getContext(), routeGroup.getMode()));
            ArrayList groupLines = new ArrayList<>();
            Iterator<String> it = group.routeGroup.getServices().iterator();
            // Starts at 1 and drops by one only for icons actually added. The first icon gets no
            // overlap margin and stays on top, and each later icon tucks under it.
            int zIndex = 1;
            while (it.hasNext()) {
                String lineId = it.next();
                AppLog.debug(TAG, "departure group service is [" + lineId + "]");
                LineView lineIcon = createLineView(lineId, zIndex, true);
                // Skips services with no icon, because clusters are not loaded, and services whose
                // visible name already appears, so two services showing the same name give one
                // icon.
                if (!(lineIcon == null || groupLines.contains(lineIcon.getVisibleName()))) {
                    groupLines.add(lineIcon.getVisibleName());
                    viewWrapper.headerIcons.addView(lineIcon);
                    zIndex--;
                }
            }
            viewWrapper.stationName.setText(group.routeGroup.getStationName());
            // In right-to-left layouts the towards arrow is rotated 180 degrees so it points along
            // the reading direction.
            if (DeviceUtils.isRtl()) {
                try {
                    ImageView iconTowards = viewWrapper.towardsIcon;
                    iconTowards.setImageDrawable(DeviceUtils.rotateDrawable(iconTowards.getResources(), iconTowards.getContext().getDrawable(R.drawable.icon_towards), 180));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ArrayList<Departure> departures = group.departures;
            viewWrapper.childLayout.removeAllViews();
            // A fresh listener captures this bind's group and holder, so a recycled holder toggles
            // the group now shown in it.
            viewWrapper.headerView.setOnClickListener(new GroupToggleListener(this, group, viewWrapper));
            // Applies the stored state without animation so a rebound item appears already open or
            // closed.
            updateGroupExpansion(group, viewWrapper, false);
            for (int i = 0; i < departures.size(); i++) {
                Departure departure = departures.get(i);
                RelativeLayout departureRow = (RelativeLayout) LayoutInflater.from(this.activity).inflate(R.layout.item_departure_row, null);
                // Alpha 40 out of 255 gives each row a faint tint of its route colour; the same
                // colour is used at full strength for the line name.
                departureRow.setBackgroundColor(ColorUtils.setAlphaComponent(getLineColor(group.routeGroup, departure), 40));
                LinearLayout lineIconsLayout = (LinearLayout) departureRow.findViewById(R.id.item_departure_line_icon);
                lineIconsLayout.removeAllViews();
                // zIndex 2 gives the row's single icon no negative margin.
                LineView lineView = createLineView(departure.getRoute(group.routeGroup.id, this.routeViewModel.getClusters().getValue()).serviceCode, 2, false);
                if (lineView != null) {
                    lineIconsLayout.addView(lineView);
                }
                TextView lineNameText = (TextView) departureRow.findViewById(R.id.item_departure_line_name);
                String lineName = departure.getRoute(group.routeGroup.id, this.routeViewModel.getClusters().getValue()).getName();
                if (lineName.contains(":")) {
                    lineName = lineName.substring(0, lineName.indexOf(":"));
                }
                lineNameText.setText(lineName);
                lineNameText.setTextColor(getLineColor(group.routeGroup, departure));
                TextView lineTowardsText = (TextView) departureRow.findViewById(R.id.item_departure_station_name);
                lineTowardsText.setText(departure.json.optString("departing_to"));
                if (DeviceUtils.isRtl()) {
                    try {
                        Context iconContext = lineTowardsText.getContext();
                        lineTowardsText.setCompoundDrawablesWithIntrinsicBounds(null, null, DeviceUtils.rotateDrawable(lineTowardsText.getResources(), iconContext.getDrawable(R.drawable.icon_towards), 180), null);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                ImageView timeIcon = (ImageView) departureRow.findViewById(R.id.item_departure_time_image);
                LottieAnimationView lottieTimeIcon = (LottieAnimationView) departureRow.findViewById(R.id.item_departure_time_animation);
                // A departure with an "etd" key shows the animated time icon. Otherwise it shows
                // the static clock icon, and the animation is removed from the layout.
                if (departure.json.has("etd")) {
                    lottieTimeIcon.setVisibility(View.VISIBLE);
                    timeIcon.setVisibility(View.INVISIBLE);
                } else {
                    timeIcon.setVisibility(View.VISIBLE);
                    lottieTimeIcon.setVisibility(View.GONE);
                    timeIcon.setImageDrawable(this.context.getDrawable(R.drawable.icon_time));
                }
                String departureTime = departure.getTimeText(this.context);
                TextView timeText = (TextView) departureRow.findViewById(R.id.item_departure_time_text);
                timeText.setText(departureTime);
                timeText.setTextColor(this.context.getColor(R.color.time_due_colour));
                boolean departureLate = false;
                try {
                    // Only clock times are compared. Expected 10:15:00 against scheduled 09:10:00
                    // differs by 65 minutes, so it shows in the overdue colour. A 59 minute gap
                    // keeps the due colour, and either time failing to parse counts as not late.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    // Late when expected and scheduled times differ by an hour or more
                    if (Math.abs(sdf.parse(departure.getExpectedTime()).getTime() - sdf.parse(departure.scheduledTime).getTime()) / 1000 / 60 >= 60) {
                        departureLate = true;
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                if (departureLate) {
                    timeText.setTextColor(this.context.getColor(R.color.time_overdue_colour));
                }
                String date = departure.getDateText(this.context);
                TextView timeDateText = (TextView) departureRow.findViewById(R.id.item_departure_time_date);
                // An empty date text means no date line, so the view is removed from the layout.
                if (!date.equals("")) {
                    timeDateText.setText(date);
                    timeDateText.setVisibility(View.VISIBLE);
                } else {
                    timeDateText.setVisibility(View.GONE);
                }
                View divider = departureRow.findViewById(R.id.item_departure_divider);
                // The last row of a group hides its divider so no line trails below the group.
                if (i == departures.size() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                viewWrapper.childLayout.addView(departureRow);
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The adapter has one view type, so viewType is not consulted.
        return new DepartureViewHolder(Helpers.inflate(parent, R.layout.item_departure_layout, parent, false));
    }
}
