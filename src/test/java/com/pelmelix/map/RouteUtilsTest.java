/*
 * Tests the route helpers on small hand-written link lists. A link is written as id;speed in
 * km/h;lon,lat points, and links are separated by '|'. buildSTRtree fills the shared links and
 * voicePoints lists and returns a spatial index over the links. chooseLink matches a fix, given
 * with the previous position, to a link and reports the rest of the path, its length and time, and
 * any voice point due. rebuildTree drops the links already passed, and yaw checks a track against
 * the tree. Distances are compared with LatLon.distance, within a small tolerance.
 */
package com.pelmelix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.index.strtree.STRtree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteUtilsTest {
    // a: east 60 km/h, b: north 40 km/h, c: east 30 km/h
    private static final String REL_LINKS = "a;60;116.0,40.0;116.002,40.0|b;40;116.002,40.0;116.002,40.002"
            + "|c;30;116.002,40.002;116.003,40.002;116.004,40.002";

    /**
     * Shared by every build in a test, so links and voicePoints show the last build's results.
     */
    private final RouteUtils routeUtils = new RouteUtils();
    private final List<LinkVo> links = new ArrayList<>();
    private final List<VoicePoint> voicePoints = new ArrayList<>();

    private STRtree build(String relLinks) {
        return routeUtils.buildSTRtree(relLinks, links, voicePoints);
    }

    private static VoicePoint voicePoint(String linkId, double lon, double lat) {
        VoicePoint vp = new VoicePoint();
        vp.setLinkId(linkId);
        vp.setLon(lon);
        vp.setLat(lat);
        return vp;
    }

    /**
     * LatLon.distance takes latitude first; this helper takes lon, lat pairs to match the link
     * strings.
     */
    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        return LatLon.distance(lat1, lon1, lat2, lon2);
    }

    @Test
    public void buildsLinksInRouteOrderAndDrawsThePath() {
        // A first build with one link, so that the count of 3 below shows the list was replaced
        // rather than appended to.
        build("x;10;1.0,1.0;1.1,1.0");
        STRtree tree = build(REL_LINKS);
        assertEquals(3, links.size());
        assertEquals("c", links.get(2).getLinkId());
        assertEquals(30, links.get(2).getSpeed());
        // One tree entry for each link.
        assertEquals(3, tree.size());
        // Points shared by two consecutive links, such as 116.002,40.0, appear only once in the
        // drawn path.
        assertEquals("-|-|116.0,40.0-116.002,40.0-116.002,40.002-116.003,40.002-116.004,40.002-",
                routeUtils.navData(REL_LINKS));
    }

    @Test
    public void matchesTheFixAndGivesTheRemainingPathLengthAndTime() {
        STRtree tree = build(REL_LINKS);
        // The arguments are the current lon, lat, then the previous lon, lat, then the last match
        // (null at the start).
        ChooseLinkData data = routeUtils.chooseLink(116.001, 40.0001, 116.0009, 40.0001, null, tree, voicePoints, links);
        assertEquals("a", data.getPointRelLinkVo().getLinkVo().getLinkId());
        assertTrue(data.getRouteData(), data.getRouteData().startsWith("-|-|116.001"));
        assertTrue(data.getRouteData().endsWith(",40.0-116.002,40.0-116.002,40.002-116.003,40.002-116.004,40.002-"));
        double a = metres(116.001, 40.0, 116.002, 40.0);
        double b = metres(116.002, 40.0, 116.002, 40.002);
        double c = metres(116.002, 40.002, 116.004, 40.002);
        // a + b + c adds the part of a still ahead of the fix to the whole of b and c, within 0.5
        // m.
        assertEquals(a + b + c, data.getLength(), 0.5);
        // Each length is divided by its link's speed in m/s, for example 60 / 3.6 ≈ 16.67 m/s on
        // a.
        assertEquals(a / (60 / 3.6) + b / (40 / 3.6) + c / (30 / 3.6), data.getTime(), 0.1);
        // No link has been passed yet, so the same tree comes back.
        assertSame(tree, routeUtils.rebuildTree(data, tree, links));

        // far from every link: no link, no path
        data = routeUtils.chooseLink(116.01, 40.01, 116.0099, 40.01, data.getPointRelLinkVo(), tree, voicePoints, links);
        assertNull(data.getPointRelLinkVo().getLinkVo());
        assertNull(data.getRouteData());
        assertSame(tree, routeUtils.rebuildTree(data, tree, links));
    }

    @Test
    public void prefersTheLinkInTheDirectionOfTravel() {
        // out and back along the same street
        String relLinks = "out;50;116.0,40.0;116.002,40.0|back;50;116.002,40.0;116.0,40.0";
        STRtree tree = build(relLinks);
        // The previous point lies east of the current one, so the fix moves west and matches
        // "back".
        assertEquals("back", routeUtils.chooseLink(116.001, 40.0, 116.0011, 40.0, null, tree, voicePoints, links)
                .getPointRelLinkVo().getLinkVo().getLinkId());
        ChooseLinkData data = routeUtils.chooseLink(116.001, 40.0, 116.0009, 40.0, null, tree, voicePoints, links);
        assertEquals("out", data.getPointRelLinkVo().getLinkVo().getLinkId());
        // On "out" the fix is halfway along, so the remaining length is half of "out" plus all of
        // "back", three halves in all.
        assertEquals(metres(116.001, 40.0, 116.002, 40.0) * 3, data.getLength(), 0.5);
    }

    @Test
    public void returnsAVoicePointOfTheMatchedOrNextLinkOnce() {
        VoicePoint onC = voicePoint("c", 116.0021, 40.002);
        VoicePoint onB = voicePoint("b", 116.002, 40.0002);
        voicePoints.add(onC);
        voicePoints.add(onB);
        STRtree tree = build(REL_LINKS);
        // on a, 11 m before b's voice point; c's is not on the matched or the next link
        ChooseLinkData data = routeUtils.chooseLink(116.0019, 40.00005, 116.0018, 40.00005, null, tree, voicePoints, links);
        assertSame(onB, data.getVoicePoint());
        // Moving north on b; b's voice point was already returned, so none is given again.
        data = routeUtils.chooseLink(116.00199, 40.0001, 116.0019, 40.00005, data.getPointRelLinkVo(), tree, voicePoints, links);
        assertEquals("b", data.getPointRelLinkVo().getLinkVo().getLinkId());
        assertNull(data.getVoicePoint());
        // a new path: its voice points are all unreached
        tree = build(REL_LINKS);
        assertSame(onB, routeUtils.chooseLink(116.0019, 40.00005, 116.0018, 40.00005, null, tree, voicePoints, links).getVoicePoint());
    }

    @Test
    public void rebuildDropsThePassedLinksAndYawTestsAgainstTheRest() {
        STRtree tree = build(REL_LINKS);
        // A track is lon,lat points separated by ';'.
        String onA = "116.0005,40.0;116.001,40.00001;116.0015,40.0";
        assertFalse(routeUtils.yaw(tree, onA));
        // 50 m north of a, but the last point is back near it
        assertFalse(routeUtils.yaw(tree, "116.0005,40.00045;116.001,40.00045;116.0015,40.0001"));
        assertTrue(routeUtils.yaw(tree, "116.0005,40.00045;116.001,40.00045;116.0015,40.00045"));

        // The fix lies on b, moving north from 40.0009 to 40.001, so a has been passed.
        ChooseLinkData data = routeUtils.chooseLink(116.00201, 40.001, 116.00201, 40.0009, null, tree, voicePoints, links);
        STRtree rebuilt = routeUtils.rebuildTree(data, tree, links);
        assertNotSame(tree, rebuilt);
        // a is dropped, leaving b and c.
        assertEquals(2, rebuilt.size());
        // With a gone, a track along a now counts as off the path.
        assertTrue(routeUtils.yaw(rebuilt, onA));
        data = routeUtils.chooseLink(116.00201, 40.0011, 116.00201, 40.001, data.getPointRelLinkVo(), rebuilt, voicePoints, links);
        assertSame(rebuilt, routeUtils.rebuildTree(data, rebuilt, links));
    }

    @Test
    public void angleIsTheHeadingOfTravel() {
        // callers pass previous - current
        assertEquals(90, routeUtils.getAngle(-1, 0), 1e-9);
        assertEquals(135, routeUtils.getAngle(-1, 1), 1e-9);
    }
}
