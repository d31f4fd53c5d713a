/*
 * Renders one step of the route held by the activity's RouteViewModel, chosen by the "position"
 * argument. The step's type picks a title and a detail line. The view model is scoped to the
 * activity, so every page reads the same step list.
 */
package app.routing.stepthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.melvovio.torontosubway.R;

/**
 * One page of the step-through: the step at its position in the steps of RouteViewModel.
 */
public class RouteStepFragment extends Fragment {
    public static final String TAG = RouteStepFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route_step, container, false);
        RouteViewModel steps = new ViewModelProvider(requireActivity()).get(RouteViewModel.class);
        // requireArguments throws if the fragment was created without arguments, and position must
        // be a valid index into routes.
        RouteStep step = steps.routes.get(requireArguments().getInt("position"));
        TextView title = view.findViewById(R.id.step_title);
        TextView detail = view.findViewById(R.id.step_detail);
        if (step instanceof StartLegStep) {
            StartLegStep start = (StartLegStep) step;
            // Start and transit steps share the walk or board title with the start name; only the
            // detail differs, using localizedName here and localizedCode below.
            title.setText(getString(start.walking ? R.string.step_walk : R.string.step_board, start.startName));
            detail.setText(getString(R.string.step_towards, start.localizedName()));
        } else if (step instanceof TransitLegStep) {
            TransitLegStep leg = (TransitLegStep) step;
            title.setText(getString(leg.walking ? R.string.step_walk : R.string.step_board, leg.startName));
            detail.setText(getString(R.string.step_towards, leg.localizedCode()));
        } else {
            title.setText(getString(R.string.step_arrive, ((FinalLegStep) step).title));
            // The detail is cleared because arriving has no direction to show.
            detail.setText("");
        }
        return view;
    }
}
