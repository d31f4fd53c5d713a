/*
 * Toggles one departure group open or closed when its header is tapped, animating the arrow
 * through the adapter.
 */
package app.departures;

import android.view.View;

public final class GroupToggleListener implements View.OnClickListener {
    public final DepartureAdapter adapter;
    public final DepartureGroup group;
    public final DepartureAdapter.DepartureViewHolder holder;

    @Override
    public final void onClick(View view) {
        // The flag lives on the group, not the view, so the state survives rebinding when the
        // holder is recycled.
        group.expanded = !group.expanded;
        adapter.updateGroupExpansion(group, holder, true);
    }

    public GroupToggleListener(DepartureAdapter departureAdapter, DepartureGroup departureGroup, DepartureAdapter.DepartureViewHolder departureViewHolder) {
        this.adapter = departureAdapter;
        this.group = departureGroup;
        this.holder = departureViewHolder;
    }
}
