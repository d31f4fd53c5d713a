/*
 * Builds one horizontal row for a cluster: a mode icon followed by a rounded line icon for each
 * service code, looked up in the route view model's cluster data. Negative margins make the line
 * icons overlap. Decreasing Z values keep each earlier icon drawn above the one after it.
 */
package app.departures;

import android.content.Context;
import android.widget.LinearLayout;

import app.DeviceUtils;
import app.log.AppLog;
import app.model.LineIconFactory;
import app.network.TransitNetwork;
import app.route.RouteViewModel;

import com.google.android.flexbox.FlexboxLayout;
import com.melvovio.isubway.view.LineView;
import com.melvovio.torontosubway.R;

import java.util.ArrayList;

public class ClusterGroupBuilder {
    public static final String TAG = "ClusterGroupBuilder";

    public final LinearLayout createClusterGroup(Context context, RouteViewModel routeViewModel, String mode, ArrayList<String> serviceCodes) {
        AppLog.debug(TAG, "addClusterGroup mode [" + mode + "] services size [" + serviceCodes.size() + "]");
        // This quarter margin is the unit for every negative overlap margin applied below.
        int margin = (int) context.getResources().getDimension(R.dimen.vertical_quarter_margin);
        LinearLayout iconGroup = new LinearLayout(context);
        iconGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The first line icon gets Z 1 and each later icon one less, so earlier icons sit on top
        // where they overlap.
        int zIndex = 1;
        iconGroup.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.horizontal_half_margin), 0);
        iconGroup.setLayoutParams(params);
        iconGroup.addView(LineIconFactory.createModeIcon(context, mode));
        int i = 0;
        while (i < serviceCodes.size()) {
            String serviceCode = serviceCodes.get(i);
            AppLog.debug(TAG, "addClusterGroup service code [" + i + "] is " + serviceCode);
            // Each code is resolved against the current cluster value, which must already be
            // loaded for the service fields below to be read.
            TransitNetwork.Service service = routeViewModel.getClusters().getValue().findService(serviceCode);
            LineView clusterIcon = new LineView(context);
            clusterIcon.setRounded();
            clusterIcon.setRadiusPixels(DeviceUtils.dpToPx(18.0f));
            // Custom icon data is applied only when preferences hold some and a non-null entry
            // exists for this service and route.
            if (routeViewModel.getPreferences().hasIconData()) {
                String lineIconData = routeViewModel.getPreferences().iconDataForLine(service.serviceCode, service.getRouteId());
                if (lineIconData != null) {
                    clusterIcon.setIconData(lineIconData);
                }
            }
            clusterIcon.setLine(service);
            FlexboxLayout.LayoutParams lineIconLayoutParams = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
            clusterIcon.setFocusable(true);
            clusterIcon.setZ((float) zIndex);
            // A lone icon is only pulled back by one margin. For three icons with margin m: the
            // first gets start -m and end -2m, the second gets end -2m, and the last keeps zero
            // margins, so each icon slides under the one before it.
            if (serviceCodes.size() == 1) {
                lineIconLayoutParams.setMarginStart(-margin);
            } else {
                if (i != serviceCodes.size() - 1) {
                    lineIconLayoutParams.setMarginEnd(-(margin * 2));
                }
                if (zIndex == 1) {
                    lineIconLayoutParams.setMarginStart(-margin);
                    lineIconLayoutParams.setMarginEnd((-margin) * 2);
                }
            }
            clusterIcon.setLayoutParams(lineIconLayoutParams);
            iconGroup.addView(clusterIcon);
            zIndex--;
            i++;
        }
        return iconGroup;
    }
}
