/*
 * ViewModel that holds the ordered list of route steps shown by the step pager.
 */
package app.routing.stepthrough;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class RouteViewModel extends ViewModel {
    public ArrayList<RouteStep> routes;
}
