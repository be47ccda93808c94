package com.pelmelix.map;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.index.strtree.STRtree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * 路网匹配: matches location fixes to the path that the map server sends (pathList).
 * <p>
 * relLinks, the path, as the map server sends it:
 * <pre>
 * relLinks = link ("|" link)*                            in route order
 * link     = linkId ";" speedKmh ";" lon "," lat (";" lon "," lat)+
 * </pre>
 * A link has at least two points, oriented in the direction of travel; consecutive links share
 * their boundary point. linkId contains none of ; | : , and speedKmh (the speed limit) is an
 * integer.
 * <p>
 * navData and getRouteData give the web map a path as "-|-|lon,lat-lon,lat-...-", the shape
 * RouterPage draws with planRoute. Lengths are in metres, times in seconds.
 */
public class RouteUtils {
    /** a fix farther than this from every link matches none (米) */
    private static final double MATCH_DIST = 50;
    /** points farther than this from every link are off the path (米) */
    private static final double YAW_DIST = 30;
    /** a voice point is reached when a fix comes this near (米) */
    private static final double VOICE_DIST = 30;
    private static final double METRES_PER_DEGREE = Math.toRadians(1) * 6371000;

    /** voice points already returned by chooseLink */
    private final Set<VoicePoint> reached = Collections.newSetFromMap(new IdentityHashMap<VoicePoint, Boolean>());

    /**
     * Parses relLinks into linkList (replacing its content) and indexes the links.
     * The voice points of a new path are all unreached.
     */
    public STRtree buildSTRtree(String relLinks, List<LinkVo> linkList, List<VoicePoint> voicePointList) {
        List<LinkVo> links = parse(relLinks);
        linkList.clear();
        linkList.addAll(links);
        reached.clear();
        return buildTree(links);
    }

    /**
     * 全路径: every point of relLinks as "-|-|lon,lat-...-".
     */
    public String navData(String relLinks) {
        StringBuilder sb = new StringBuilder("-|-|");
        double[] lastPt = null;
        for (LinkVo link : parse(relLinks)) {
            lastPt = append(sb, link.points, 0, lastPt);
        }
        return sb.toString();
    }

    /**
     * Matches the fix cur to the nearest link of the tree. Links behind the previous match and
     * links whose direction opposes old→cur rank after the others.
     */
    public ChooseLinkData chooseLink(Double curLon, Double curLat, Double oldLon, Double oldLat,
                                     PointRelLinkVo lastPointRelLinkVo, STRtree tree,
                                     List<VoicePoint> voicePointList, List<LinkVo> linkList) {
        double heading = -1;
        if (oldLon != null && oldLat != null && LatLon.distance(oldLat, oldLon, curLat, curLon) > 1) {
            heading = getAngle((oldLon - curLon) * Math.cos(Math.toRadians(curLat)), oldLat - curLat);
        }
        int lastIndex = -1;
        if (lastPointRelLinkVo != null && lastPointRelLinkVo.getLinkVo() != null) {
            lastIndex = lastPointRelLinkVo.getLinkVo().index;
        }
        LinkVo best = null;
        double[] bestProj = null;
        double bestScore = Double.MAX_VALUE;
        for (Object o : tree.query(around(curLon, curLat, MATCH_DIST))) {
            LinkVo link = (LinkVo) o;
            double[] proj = project(link, curLon, curLat);
            if (proj[3] > MATCH_DIST) {
                continue;
            }
            double score = proj[3];
            if (heading >= 0 && angleDiff(heading, proj[5]) > 90) {
                score += MATCH_DIST;// 逆向
            }
            if (link.index < lastIndex) {
                score += 2 * MATCH_DIST;// 已走过
            }
            if (score < bestScore || (score == bestScore && link.index < best.index)) {
                best = link;
                bestProj = proj;
                bestScore = score;
            }
        }
        if (best == null) {
            return new ChooseLinkData(new PointRelLinkVo(null, new double[]{curLon, curLat}, -1, 0), null, null, 0, 0);
        }
        PointRelLinkVo rel = new PointRelLinkVo(best, new double[]{bestProj[0], bestProj[1]}, (int) bestProj[2], bestProj[4]);

        // 语音点: the first unreached one of the matched or the following link within VOICE_DIST
        String nextLinkId = best.index + 1 < linkList.size() ? linkList.get(best.index + 1).getLinkId() : null;
        VoicePoint voicePoint = null;
        for (VoicePoint vp : voicePointList) {
            if (reached.contains(vp) || !(best.getLinkId().equals(vp.getLinkId()) || vp.getLinkId().equals(nextLinkId))) {
                continue;
            }
            if (LatLon.distance(curLat, curLon, vp.getLat(), vp.getLon()) <= VOICE_DIST) {
                reached.add(vp);
                voicePoint = vp;
                break;
            }
        }

        // 剩余路径, 长度, 时间
        StringBuilder sb = new StringBuilder("-|-|");
        double[] lastPt = append(sb, new double[][]{rel.point}, 0, null);
        lastPt = append(sb, best.points, rel.segment + 1, lastPt);
        double left = best.length - rel.offset;
        double length = left;
        double time = left / metresPerSecond(best);
        for (int i = best.index + 1; i < linkList.size(); i++) {
            LinkVo link = linkList.get(i);
            lastPt = append(sb, link.points, 0, lastPt);
            length += link.length;
            time += link.length / metresPerSecond(link);
        }
        return new ChooseLinkData(rel, voicePoint, sb.toString(), length, time);
    }

    /**
     * A tree of the links from the matched one to the end; the same tree when no link was passed.
     */
    public STRtree rebuildTree(ChooseLinkData data, STRtree tree, List<LinkVo> linkList) {
        LinkVo link = data.getPointRelLinkVo().getLinkVo();
        // the tree holds the last tree.size() links of linkList
        if (link == null || link.index <= linkList.size() - tree.size()) {
            return tree;
        }
        return buildTree(linkList.subList(link.index, linkList.size()));
    }

    /**
     * @param points "lon,lat;lon,lat;lon,lat"
     * @return true when every point is farther than YAW_DIST from every link of the tree
     */
    public boolean yaw(STRtree tree, String points) {
        for (String p : points.split(";")) {
            String[] lonLat = p.split(",");
            double lon = Double.parseDouble(lonLat[0]);
            double lat = Double.parseDouble(lonLat[1]);
            for (Object o : tree.query(around(lon, lat, YAW_DIST))) {
                if (project((LinkVo) o, lon, lat)[3] <= YAW_DIST) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The heading (degrees clockwise from north) of the vector opposite to (dLon, dLat): the
     * callers pass previous - current, so this is the direction of travel.
     */
    public double getAngle(double dLon, double dLat) {
        if (dLon == 0 && dLat == 0) {
            return 0;
        }
        return (Math.toDegrees(Math.atan2(-dLon, -dLat)) + 360) % 360;
    }

    private List<LinkVo> parse(String relLinks) {
        List<LinkVo> links = new ArrayList<>();
        for (String link : relLinks.split("\\|")) {
            String[] fields = link.split(";");
            double[][] points = new double[fields.length - 2][];
            for (int i = 2; i < fields.length; i++) {
                String[] lonLat = fields[i].split(",");
                points[i - 2] = new double[]{Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1])};
            }
            links.add(new LinkVo(fields[0], Integer.parseInt(fields[1].trim()), points, links.size()));
        }
        return links;
    }

    private STRtree buildTree(List<LinkVo> links) {
        STRtree tree = new STRtree();
        for (LinkVo link : links) {
            Envelope env = new Envelope();
            for (double[] pt : link.points) {
                env.expandToInclude(pt[0], pt[1]);
            }
            tree.insert(env, link);
        }
        return tree;
    }

    private static Envelope around(double lon, double lat, double metres) {
        double dLat = metres / METRES_PER_DEGREE;
        double dLon = dLat / Math.cos(Math.toRadians(lat));
        return new Envelope(lon - dLon, lon + dLon, lat - dLat, lat + dLat);
    }

    /**
     * Projects (lon, lat) onto the link.
     *
     * @return {lon, lat, segment, distance (米), offset from the link's start (米), segment heading}
     */
    private static double[] project(LinkVo link, double lon, double lat) {
        double ky = METRES_PER_DEGREE;
        double kx = ky * Math.cos(Math.toRadians(lat));
        double[] best = null;
        double before = 0;
        for (int i = 0; i + 1 < link.points.length; i++) {
            double[] a = link.points[i];
            double[] b = link.points[i + 1];
            double ax = (a[0] - lon) * kx, ay = (a[1] - lat) * ky;
            double dx = (b[0] - a[0]) * kx, dy = (b[1] - a[1]) * ky;
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len2));
            double dist = Math.hypot(ax + t * dx, ay + t * dy);
            double segLength = LatLon.distance(a[1], a[0], b[1], b[0]);
            if (best == null || dist < best[3]) {
                best = new double[]{a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1]), i, dist,
                        before + t * segLength, (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360};
            }
            before += segLength;
        }
        return best;
    }

    private static double angleDiff(double a, double b) {
        double d = Math.abs(a - b) % 360;
        return d > 180 ? 360 - d : d;
    }

    private static double metresPerSecond(LinkVo link) {
        return Math.max(link.getSpeed(), 1) / 3.6;
    }

    /**
     * Appends points[from..] as "lon,lat-", skipping a point equal to the last one written.
     *
     * @return the last point written
     */
    private static double[] append(StringBuilder sb, double[][] points, int from, double[] lastPt) {
        for (int i = from; i < points.length; i++) {
            double[] pt = points[i];
            if (lastPt != null && lastPt[0] == pt[0] && lastPt[1] == pt[1]) {
                continue;
            }
            sb.append(pt[0]).append(',').append(pt[1]).append('-');
            lastPt = pt;
        }
        return lastPt;
    }
}
