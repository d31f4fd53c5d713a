/*
 * Orders transit services alphabetically by name, through one shared stateless instance.
 */
package app.departures;

import app.network.TransitNetwork;

import java.util.Comparator;

public final class ServiceNameComparator implements Comparator {
    public static final ServiceNameComparator INSTANCE = new ServiceNameComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        TransitNetwork.Service service = (TransitNetwork.Service) obj;
        TransitNetwork.Service otherService = (TransitNetwork.Service) obj2;
        // Uses String.compareTo, which is case-sensitive, so names in capitals sort before names
        // in lower case.
        return service.getName().compareTo(otherService.getName());
    }
}
