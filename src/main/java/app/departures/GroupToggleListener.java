package app.departures;

import android.view.View;

import java.util.Objects;

public final class GroupToggleListener implements View.OnClickListener {
    public final DepartureAdapter adapter;
    public final DepartureGroup group;
    public final DepartureAdapter.DepartureViewHolder holder;

    @Override
    public final void onClick(View view) {
        DepartureAdapter departureAdapter = this.adapter;
        DepartureGroup departureGroup = this.group;
        DepartureAdapter.DepartureViewHolder departureViewHolder = this.holder;
        Objects.requireNonNull(departureAdapter);
        boolean expanded = true;
        if (departureGroup.expanded) {
            expanded = false;
        }
        departureGroup.expanded = expanded;
        departureAdapter.updateGroupExpansion(departureGroup, departureViewHolder, true);
    }

    public GroupToggleListener(DepartureAdapter departureAdapter, DepartureGroup departureGroup, DepartureAdapter.DepartureViewHolder departureViewHolder) {
        this.adapter = departureAdapter;
        this.group = departureGroup;
        this.holder = departureViewHolder;
    }
}
