// Stand-in for the map server (ZJXLMapBuilder.mapBaseUrl) and the event server (ApiConstants.event_url),
// which can't be had here: a small HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that
// computes its answers from the request and the places and road network of mapdata.txt beside it.
// Every answer is the envelope {code, message, data}: code "0" on success, "1" with a message when
// the request lacks what it needs. An endpoint is found by the end of the path, so any prefix
// works (/app/..., or /regionnavdm/appEventData reached through an http proxy setting).
// Start it from code with MapServer.start(port) (0 = any free port), or from the command line:
//   java -cp <classes>:<fastjson jar> com.pelmelix.mapserver.MapServer [port]
package com.pelmelix.mapserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapServer {
    /** How far before a turn its voice point lies, in metres (less when the link is shorter). */
    private static final double VOICE_AHEAD = 250;

    private final HttpServer server;
    private final RoadNetwork net;
    private final JSONArray events = new JSONArray();

    private MapServer(int port) throws IOException {
        InputStream in = MapServer.class.getResourceAsStream("mapdata.txt");
        net = RoadNetwork.load(in);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static MapServer start(int port) throws IOException {
        MapServer mapServer = new MapServer(port);
        mapServer.server.start();
        return mapServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MapServer mapServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("MapServer: mapBaseUrl http://127.0.0.1:" + mapServer.getPort() + "/app/");
    }

    /** A request that lacks what the endpoint needs. */
    private static class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject envelope = new JSONObject(true);
        try {
            Map<String, String> params = params(exchange);
            Object data;
            if (path.endsWith("/navigate/poi")) {
                data = poi(params);
            } else if (path.endsWith("/driv/regionnav/nearestpoi")) {
                data = nearestPoi(params);
            } else if (path.endsWith("/driv/regionnav/routeNow")) {
                data = routeNow(params);
            } else if (path.endsWith("/driv/regionnav/pathList")) {
                data = pathList(params);
            } else if (path.endsWith("/appEventData")) {
                synchronized (events) {
                    events.add(new JSONObject(new LinkedHashMap<String, Object>(params)));
                    data = events.clone();
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            envelope.put("code", "0");
            envelope.put("message", "成功");
            envelope.put("data", data);
        } catch (BadRequest e) {
            envelope.put("code", "1");
            envelope.put("message", e.getMessage());
        }
        byte[] body = envelope.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The query parameters, and for a POST the form fields of the body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String required(Map<String, String> params, String name) throws BadRequest {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new BadRequest(name + "为空");
        }
        return value.trim();
    }

    private static double[][] points(String value, String name) throws BadRequest {
        try {
            double[][] pts = RoadNetwork.parsePoints(value);
            if (pts.length == 0) {
                throw new BadRequest(name + "为空");
            }
            return pts;
        } catch (RuntimeException e) {
            throw new BadRequest(name + "格式错误");
        }
    }

    private static JSONObject place(RoadNetwork.Place p) {
        JSONObject o = new JSONObject(true);
        o.put("name", p.name);
        o.put("address", p.address);
        o.put("lon", p.lon);
        o.put("lat", p.lat);
        return o;
    }

    private Object poi(Map<String, String> params) throws BadRequest {
        List<JSONObject> list = new ArrayList<>();
        for (RoadNetwork.Place p : net.search(required(params, "keyword"))) {
            list.add(place(p));
        }
        JSONObject data = new JSONObject();
        data.put("poiList", list);
        return data;
    }

    private Object nearestPoi(Map<String, String> params) throws BadRequest {
        double[] p = points(required(params, "coords"), "coords")[0];
        JSONObject data = new JSONObject();
        data.put("poi", place(net.nearestPlace(p)));
        return data;
    }

    private Object routeNow(Map<String, String> params) throws BadRequest {
        String sPoint = params.get("sPoint");
        double[] start = points(sPoint != null && !sPoint.trim().isEmpty() ? sPoint : required(params, "points"), "sPoint")[0];
        // no ePoint (a place from nearestpoi, or swapped start/end): the end part of points
        String ePoint = params.get("ePoint");
        double[][] ends = points(ePoint != null && !ePoint.trim().isEmpty() ? ePoint : required(params, "points"), "ePoint");
        double[] end = ends[ends.length - 1];
        JSONArray list = new JSONArray();
        for (RoadNetwork.Route r : net.routes(start, end, null)) {
            List<double[]> pts = new ArrayList<>();
            for (RoadNetwork.Leg leg : r.legs) {
                for (int i = pts.isEmpty() ? 0 : 1; i < leg.pts.length; i++) {
                    pts.add(leg.pts[i]);
                }
            }
            JSONObject bean = new JSONObject(true);
            bean.put("points", join(pts));
            bean.put("length", Math.round(r.length));
            bean.put("time", Math.round(r.time));
            bean.put("bindPoints", point(pts.get(0)) + ";" + point(pts.get(pts.size() - 1)));
            list.add(bean);
        }
        return list;
    }

    /**
     * The shortest path from the last point of sPoints (travelled on in the direction of the earlier
     * points) to ePoint, or to the end of bindPoints when ePoint is empty.
     */
    private Object pathList(Map<String, String> params) throws BadRequest {
        double[][] fixes = points(required(params, "sPoints"), "sPoints");
        String ePoint = params.get("ePoint");
        double[] end;
        if (ePoint != null && !ePoint.trim().isEmpty()) {
            end = points(ePoint, "ePoint")[0];
        } else {
            String bindPoints = params.get("bindPoints");
            if (bindPoints == null || bindPoints.trim().isEmpty()) {
                throw new BadRequest("ePoint为空");
            }
            String[] bind = bindPoints.split(";");
            end = points(bind[bind.length - 1], "bindPoints")[0];
        }
        double[] current = fixes[fixes.length - 1];
        double[] heading = null;
        if (RoadNetwork.distance(fixes[0], current) > 3) {
            heading = new double[]{(current[0] - fixes[0][0]) * Math.cos(Math.toRadians(current[1])),
                    current[1] - fixes[0][1]};
        }
        List<RoadNetwork.Route> routes = net.routes(current, end, heading);
        if (routes.isEmpty()) {
            throw new BadRequest("无可用路线");
        }
        RoadNetwork.Route route = routes.get(0);
        List<RoadNetwork.Leg> legs = route.legs;
        StringBuilder relLinks = new StringBuilder();
        StringBuilder voice = new StringBuilder();
        StringBuilder signs = new StringBuilder();
        for (int i = 0; i < legs.size(); i++) {
            RoadNetwork.Leg leg = legs.get(i);
            relLinks.append(i == 0 ? "" : "|").append(leg.link.id).append(';').append(leg.link.speed)
                    .append(';').append(join(java.util.Arrays.asList(leg.pts)));
            double[] last = leg.pts[leg.pts.length - 1];
            String points = "";
            if (i + 1 < legs.size()) {
                RoadNetwork.Leg next = legs.get(i + 1);
                String turn = turn(leg, next);
                if (turn != null) {
                    double ahead = Math.min(VOICE_AHEAD, leg.length);
                    String code = turn.equals("L") ? "1" : turn.equals("R") ? "2" : "7";
                    points = point(along(leg, leg.length - ahead)) + "," + Math.round(ahead) + ",1,"
                            + next.link.id + "," + code;
                    signs.append(signs.length() == 0 ? "" : "|").append(leg.link.id).append(';')
                            .append(point(last)).append(';').append(turn).append(';').append(next.link.road);
                }
            } else {
                points = point(last) + ",0,4," + leg.link.id + ",0";
                signs.append(signs.length() == 0 ? "" : "|").append(leg.link.id).append(';')
                        .append(point(last)).append(";E;").append(leg.link.road);
            }
            if (!points.isEmpty()) {
                voice.append(voice.length() == 0 ? "" : "|").append(leg.link.id).append(':').append(points);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("relLinks", relLinks.toString());
        data.put("relVoicePoint", voice.toString());
        data.put("relTurnSign", signs.toString());
        data.put("length", Math.round(route.length));
        data.put("time", Math.round(route.time));
        data.put("yaw", "1".equals(params.get("yaw")) ? "1" : "0");
        return data;
    }

    /** "L", "R" or "U" for the turn from leg a into leg b, or null when b goes on straight. */
    private static String turn(RoadNetwork.Leg a, RoadNetwork.Leg b) {
        double in = RoadNetwork.bearing(a.pts[a.pts.length - 2], a.pts[a.pts.length - 1]);
        double out = RoadNetwork.bearing(b.pts[0], b.pts[1]);
        double delta = ((out - in) % 360 + 540) % 360 - 180;
        if (Math.abs(delta) <= 30) {
            return null;
        }
        if (Math.abs(delta) >= 150) {
            return "U";
        }
        return delta > 0 ? "R" : "L";
    }

    /** The point of a leg at the given distance from its start. */
    private static double[] along(RoadNetwork.Leg leg, double distance) {
        for (int i = 1; i < leg.pts.length; i++) {
            double seg = RoadNetwork.distance(leg.pts[i - 1], leg.pts[i]);
            if (distance <= seg || i == leg.pts.length - 1) {
                double t = seg == 0 ? 0 : Math.max(0, Math.min(1, distance / seg));
                double[] a = leg.pts[i - 1];
                double[] b = leg.pts[i];
                return new double[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
            }
            distance -= seg;
        }
        return leg.pts[0];
    }

    private static String point(double[] p) {
        return number(p[0]) + "," + number(p[1]);
    }

    private static String join(List<double[]> pts) {
        StringBuilder sb = new StringBuilder();
        for (double[] p : pts) {
            sb.append(sb.length() == 0 ? "" : ";").append(point(p));
        }
        return sb.toString();
    }

    private static String number(double v) {
        return BigDecimal.valueOf(Math.round(v * 1e6) / 1e6).stripTrailingZeros().toPlainString();
    }
}
