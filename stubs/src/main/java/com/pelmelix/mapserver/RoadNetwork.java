// Part of the map server stand-in (see MapServer): stands in for the map server's data and routing.
// It loads the places and road links of mapdata.txt and finds routes over the links: the shortest
// first, then the other simple paths at most MAX_DETOUR times as long.
package com.pelmelix.mapserver;

import com.pelmelix.map.LatLon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RoadNetwork {
    static final double MAX_DETOUR = 1.25;
    static final int MAX_ROUTES = 5;

    static class Place {
        String name;
        String address;
        double lon;
        double lat;
    }

    static class Link {
        String id;
        String road;
        int speed;
        double[][] pts;
        double[] offsets;
        String from;
        String to;

        double length() {
            return offsets[offsets.length - 1];
        }
    }

    /** A link, or a part of it, travelled in one direction: pts are in the order of travel. */
    static class Leg {
        final Link link;
        final double[][] pts;
        final double length;

        Leg(Link link, double[][] pts) {
            this.link = link;
            this.pts = pts;
            double len = 0;
            for (int i = 1; i < pts.length; i++) {
                len += distance(pts[i - 1], pts[i]);
            }
            this.length = len;
        }
    }

    static class Route {
        final List<Leg> legs = new ArrayList<>();
        double length;
        double time;
    }

    /** The point of a link nearest to a given point. */
    private static class Spot {
        Link link;
        int seg;
        double offset;
        double dist = Double.MAX_VALUE;
    }

    private static class Step {
        final Link link;
        final boolean forward;

        Step(Link link, boolean forward) {
            this.link = link;
            this.forward = forward;
        }
    }

    private static class Candidate {
        final List<Step> steps;
        final double cost;

        Candidate(List<Step> steps, double cost) {
            this.steps = steps;
            this.cost = cost;
        }
    }

    final List<Place> places = new ArrayList<>();
    final List<Link> links = new ArrayList<>();
    private final Map<String, List<Link>> linksAtNode = new HashMap<>();

    static RoadNetwork load(InputStream in) throws IOException {
        RoadNetwork net = new RoadNetwork();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] f = line.split("\t");
            if (f[0].equals("P")) {
                Place p = new Place();
                p.name = f[1];
                p.address = f[2];
                p.lon = Double.parseDouble(f[3]);
                p.lat = Double.parseDouble(f[4]);
                net.places.add(p);
            } else if (f[0].equals("L")) {
                Link l = new Link();
                l.id = f[1];
                l.road = f[2];
                l.speed = Integer.parseInt(f[3]);
                l.pts = parsePoints(f[4]);
                l.offsets = new double[l.pts.length];
                for (int i = 1; i < l.pts.length; i++) {
                    l.offsets[i] = l.offsets[i - 1] + distance(l.pts[i - 1], l.pts[i]);
                }
                l.from = nodeKey(l.pts[0]);
                l.to = nodeKey(l.pts[l.pts.length - 1]);
                net.links.add(l);
                net.at(l.from).add(l);
                net.at(l.to).add(l);
            }
        }
        reader.close();
        return net;
    }

    /** Parses "lon,lat;lon,lat;..." (empty parts are skipped). */
    static double[][] parsePoints(String s) {
        List<double[]> list = new ArrayList<>();
        for (String p : s.split(";")) {
            if (p.trim().isEmpty()) {
                continue;
            }
            String[] xy = p.split(",");
            list.add(new double[]{Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim())});
        }
        return list.toArray(new double[0][]);
    }

    /** Metres between two points {lon, lat} (haversine). */
    static double distance(double[] a, double[] b) {
        return LatLon.distance(a[1], a[0], b[1], b[0]);
    }

    /** Compass bearing in degrees (0 north, 90 east) from a to b. */
    static double bearing(double[] a, double[] b) {
        double dx = (b[0] - a[0]) * Math.cos(Math.toRadians((a[1] + b[1]) / 2));
        return Math.toDegrees(Math.atan2(dx, b[1] - a[1]));
    }

    private static String nodeKey(double[] p) {
        return String.format(java.util.Locale.ROOT, "%.6f,%.6f", p[0], p[1]);
    }

    private List<Link> at(String node) {
        List<Link> list = linksAtNode.get(node);
        if (list == null) {
            list = new ArrayList<>();
            linksAtNode.put(node, list);
        }
        return list;
    }

    Place nearestPlace(double[] p) {
        Place best = null;
        for (Place place : places) {
            if (best == null || distance(p, new double[]{place.lon, place.lat})
                    < distance(p, new double[]{best.lon, best.lat})) {
                best = place;
            }
        }
        return best;
    }

    List<Place> search(String keyword) {
        List<Place> found = new ArrayList<>();
        for (Place place : places) {
            if (place.name.contains(keyword) || place.address.contains(keyword)) {
                found.add(place);
            }
        }
        return found;
    }

    private Spot nearest(double[] p) {
        Spot best = new Spot();
        for (Link l : links) {
            for (int i = 0; i + 1 < l.pts.length; i++) {
                double[] a = l.pts[i];
                double[] b = l.pts[i + 1];
                double k = Math.cos(Math.toRadians(p[1]));
                double abx = (b[0] - a[0]) * k;
                double aby = b[1] - a[1];
                double t = ((p[0] - a[0]) * k * abx + (p[1] - a[1]) * aby) / (abx * abx + aby * aby);
                t = Math.max(0, Math.min(1, t));
                double[] q = {a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
                double d = distance(p, q);
                if (d < best.dist) {
                    best.dist = d;
                    best.link = l;
                    best.seg = i;
                    best.offset = l.offsets[i] + distance(a, q);
                }
            }
        }
        return best;
    }

    /**
     * The routes from the link nearest start to the link nearest end, shortest first. heading (a
     * direction {dLon, dLat}, or null) fixes the direction in which the first link is travelled.
     */
    List<Route> routes(double[] start, double[] end, double[] heading) {
        Spot a = nearest(start);
        Spot b = nearest(end);
        List<Candidate> found = new ArrayList<>();
        for (boolean fa : new boolean[]{true, false}) {
            if (heading != null) {
                double[] p = a.link.pts[a.seg];
                double[] q = a.link.pts[a.seg + 1];
                boolean alongLink = (q[0] - p[0]) * heading[0] + (q[1] - p[1]) * heading[1] >= 0;
                if (alongLink != fa) {
                    continue;
                }
            }
            if (a.link == b.link && (fa ? b.offset >= a.offset : b.offset <= a.offset)) {
                found.add(new Candidate(Collections.singletonList(new Step(a.link, fa)),
                        Math.abs(b.offset - a.offset)));
            }
            for (boolean fb : new boolean[]{true, false}) {
                List<Step> steps = new ArrayList<>();
                steps.add(new Step(a.link, fa));
                Set<String> visited = new HashSet<>();
                String exit = fa ? a.link.to : a.link.from;
                visited.add(exit);
                double cost = fa ? a.link.length() - a.offset : a.offset;
                walk(exit, b, fb, steps, visited, cost, found);
            }
        }
        double best = Double.MAX_VALUE;
        for (Candidate c : found) {
            best = Math.min(best, c.cost);
        }
        List<Candidate> kept = new ArrayList<>();
        for (Candidate c : found) {
            if (c.cost <= best * MAX_DETOUR + 1e-6) {
                kept.add(c);
            }
        }
        Collections.sort(kept, (x, y) -> Double.compare(x.cost, y.cost));
        List<Route> routes = new ArrayList<>();
        for (Candidate c : kept.subList(0, Math.min(MAX_ROUTES, kept.size()))) {
            routes.add(toRoute(c, a, b));
        }
        return routes;
    }

    /** Depth-first search over simple paths from node to the end link b travelled in direction fb. */
    private void walk(String node, Spot b, boolean fb, List<Step> steps, Set<String> visited,
                        double cost, List<Candidate> found) {
        double best = Double.MAX_VALUE;
        for (Candidate c : found) {
            best = Math.min(best, c.cost);
        }
        if (node.equals(fb ? b.link.from : b.link.to)) {
            double total = cost + (fb ? b.offset : b.link.length() - b.offset);
            List<Step> path = new ArrayList<>(steps);
            path.add(new Step(b.link, fb));
            found.add(new Candidate(path, total));
            return;
        }
        if (cost > best * MAX_DETOUR) {
            return;
        }
        List<Link> here = at(node);
        Link last = steps.get(steps.size() - 1).link;
        for (Link l : here) {
            // Turning back onto the same link is only possible at a dead end.
            if (l == last && here.size() > 1) {
                continue;
            }
            boolean forward = l.from.equals(node);
            String next = forward ? l.to : l.from;
            if (visited.contains(next)) {
                continue;
            }
            visited.add(next);
            steps.add(new Step(l, forward));
            walk(next, b, fb, steps, visited, cost + l.length(), found);
            steps.remove(steps.size() - 1);
            visited.remove(next);
        }
    }

    private Route toRoute(Candidate c, Spot a, Spot b) {
        Route route = new Route();
        int n = c.steps.size();
        for (int i = 0; i < n; i++) {
            Step s = c.steps.get(i);
            double from = 0;
            double to = s.link.length();
            if (i == 0) {
                if (s.forward) {
                    from = a.offset;
                } else {
                    to = a.offset;
                }
            }
            if (i == n - 1) {
                if (s.forward) {
                    to = b.offset;
                } else {
                    from = b.offset;
                }
            }
            Leg leg = new Leg(s.link, slice(s.link, from, to, s.forward));
            // A first or last part of no length (start or end on a junction) is left out.
            if (leg.length < 1 && n > 1) {
                continue;
            }
            route.legs.add(leg);
            route.length += leg.length;
            route.time += leg.length / (s.link.speed / 3.6);
        }
        return route;
    }

    /** The points of link l between the offsets from and to, in the direction of travel. */
    private static double[][] slice(Link l, double from, double to, boolean forward) {
        List<double[]> pts = new ArrayList<>();
        pts.add(pointAt(l, from));
        for (int i = 0; i < l.pts.length; i++) {
            if (l.offsets[i] > from + 1e-6 && l.offsets[i] < to - 1e-6) {
                pts.add(l.pts[i]);
            }
        }
        pts.add(pointAt(l, to));
        if (!forward) {
            Collections.reverse(pts);
        }
        return pts.toArray(new double[0][]);
    }

    private static double[] pointAt(Link l, double offset) {
        for (int i = 1; i < l.pts.length; i++) {
            if (offset <= l.offsets[i] || i == l.pts.length - 1) {
                double seg = l.offsets[i] - l.offsets[i - 1];
                double t = seg == 0 ? 0 : Math.max(0, Math.min(1, (offset - l.offsets[i - 1]) / seg));
                double[] a = l.pts[i - 1];
                double[] b = l.pts[i];
                return new double[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
            }
        }
        return l.pts[0];
    }
}
