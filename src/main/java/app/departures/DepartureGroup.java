/*
 * Pairs one route group with its departures and its expanded state.
 */
package app.departures;

import app.model.Departure;
import app.model.RouteGroup;

import java.util.ArrayList;

public class DepartureGroup {
    public ArrayList<Departure> departures;
    public Boolean expanded;
    public RouteGroup routeGroup;
}
