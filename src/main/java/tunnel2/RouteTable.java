package tunnel2;

import java.util.Vector;

// Networks routed into the tunnel (included) or kept outside it (excluded).
public class RouteTable {
    public final Vector<RouteEntry> entries = new Vector<>();

    public static class RouteEntry extends Route {
        public final boolean included;

        public RouteEntry(Route route, boolean included) {
            super(route.network, route.prefixLength);
            this.included = included;
        }
    }

    public Vector<RouteEntry> select(boolean included) {
        Vector<RouteEntry> selected = new Vector<>();
        for (RouteEntry entry : entries) {
            if (entry.included == included) {
                selected.add(entry);
            }
        }
        return selected;
    }

    // Non-overlapping routes that cover an address exactly when the most specific entry covering it is included.
    public Vector<RouteEntry> all() {
        Vector<RouteEntry> routes = new Vector<>();
        cover(new Route(0, 0), routes);
        return routes;
    }

    public void cover(Route network, Vector<RouteEntry> routes) {
        RouteEntry decision = null;
        boolean split = false;
        for (RouteEntry entry : entries) {
            if (entry.includes(network)) {
                if (decision == null || entry.prefixLength > decision.prefixLength) {
                    decision = entry;
                }
            } else if (network.includes(entry)) {
                split = true;
            }
        }
        if (split) {
            int prefix = network.prefixLength + 1;
            cover(new Route(network.network, prefix), routes);
            cover(new Route(network.network | (1 << (32 - prefix)), prefix), routes);
        } else if (decision != null && decision.included) {
            routes.add(new RouteEntry(network, true));
        }
    }
}
