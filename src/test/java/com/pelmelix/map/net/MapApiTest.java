/*
 * Calls MapApi endpoints and EventHttpRequest against a MapServer started once for the whole
 * class, checking the parsed answers and that each call reaches onEnd. api() rebuilds
 * ZJXLMapBuilder with a base URL before returning the MapApi singleton, so one test can point it
 * at other servers. Rec keeps the last success value and counts onEnd calls, and await polls for
 * that count while idling the main looper. The failure tests cover an error code answered by the
 * server, an empty body and a port with no listener; in each of them the value stays null and
 * onEnd is still called.
 */
package com.pelmelix.map.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.bean.RouteBean;
import com.pelmelix.map.constants.ApiConstants;
import com.pelmelix.map.req.EventReq;
import com.pelmelix.map.req.NavReq;
import com.pelmelix.map.req.PoiCoordsReq;
import com.pelmelix.map.req.PoiKeywordReq;
import com.pelmelix.map.req.RouterReq;
import com.pelmelix.map.rsp.PathListRsp;
import com.pelmelix.map.rsp.PoiCoordsRsp;
import com.pelmelix.map.rsp.PoiKeyWordRsp;
import com.pelmelix.mapserver.MapServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;

/** MapApi, HttpRequest and EventHttpRequest through the Novate replacement against the map server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapApiTest {
    /**
     * Shared by every test; started before the first and stopped after the last.
     */
    private static MapServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MapServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Rebuilding sets the base URL that the MapApi singleton uses for the next request.
     */
    private static MapApi api(String baseUrl) {
        new ZJXLMapBuilder.Builder(RuntimeEnvironment.getApplication(), "id").mapBaseUrl(baseUrl).build();
        return MapApi.getInstance();
    }

    private static MapApi api() {
        return api("http://127.0.0.1:" + server.getPort() + "/app/");
    }

    /** Answers arrive on OkHttp's thread and are posted to the main looper. */
    private static void await(Rec<?> rec) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s, idling the main looper so posted callbacks run.
        for (int i = 0; i < 250 && rec.ends == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("onEnd was not called", rec.ends > 0);
    }

    /**
     * One recorder implements the listeners of both request classes. value stays null when only
     * onEnd fires, which the failure tests check.
     */
    private static class Rec<T> implements HttpRequest.NetResponseListener<T>, EventHttpRequest.NetResponseListener<T> {
        T value;
        int ends;

        @Override
        public void onSuccessful(T obj) {
            value = obj;
        }

        @Override
        public void onEnd() {
            ends++;
        }
    }

    /**
     * Adds nothing beyond Rec except the list-listener interfaces, with value typed as a List.
     */
    private static class ListRec<T> extends Rec<List<T>>
            implements HttpRequest.NetResponseListListener<T>, EventHttpRequest.NetResponseListListener<T> {
    }

    @Test
    public void routeNowGivesRoutesBoundToTheirEnds() throws Exception {
        RouterReq req = new RouterReq();
        // Start and end joined by ';'. The answer snaps them in bindPoints, so 30.2401 becomes
        // 30.24 and 120.1502 becomes 120.15.
        req.setPoints("120.1425,30.2401;120.1502,30.2452");
        req.setsPoint("120.1425,30.2401");
        req.setePoint("120.1502,30.2452");
        req.setKey("rzgt");
        ListRec<RouteBean> rec = new ListRec<>();
        api().routeNow(req, rec);
        await(rec);
        assertEquals(2, rec.value.size());
        RouteBean route = rec.value.get(0);
        assertEquals("120.1425,30.24;120.15,30.2452", route.getBindPoints());
        assertTrue(route.getPoints().startsWith("120.1425,30.24;120.145,30.24;"));
        assertTrue(route.getLength() > 1000 && route.getTime() > 60);
    }

    @Test
    public void poiCoordsGivesTheNearestPlace() throws Exception {
        PoiCoordsReq req = new PoiCoordsReq();
        // Close to the hospital's stored coordinates, so that is the nearest place returned.
        req.setCoords("120.1501,30.2450");
        Rec<PoiCoordsRsp> rec = new Rec<>();
        api().poiCoords(req, rec);
        await(rec);
        PoiKeyWordBean poi = rec.value.getPoi();
        assertEquals("人民医院", poi.getName());
        assertEquals(120.1502, poi.getLon(), 1e-9);
        assertEquals(30.2452, poi.getLat(), 1e-9);
    }

    @Test
    public void pathListGivesLinksTurnsAndDestination() throws Exception {
        NavReq req = new NavReq();
        // Points end with ';'. The answer's strings hold '|'-separated entries with ';' or ':'
        // fields, and the yaw of 1 comes back as "1".
        req.setsPoints("120.141,30.24;120.142,30.24;");
        req.setePoint("120.1452,30.2478");
        req.setYaw(1);
        req.setRouteKey("k1");
        req.setBindPoints("");
        req.setKey("rzgt");
        Rec<PathListRsp> rec = new Rec<>();
        api().pathList(req, rec);
        await(rec);
        PathListRsp rsp = rec.value;
        assertTrue(rsp.getRelLinks(), rsp.getRelLinks().startsWith("E00;50;120.142,30.24;120.145,30.24|N10;40;"));
        assertTrue(rsp.getRelVoicePoint(), rsp.getRelVoicePoint().startsWith("E00:120.142398,30.24,250,1,N10,1|"));
        assertTrue(rsp.getRelTurnSign(), rsp.getRelTurnSign().startsWith("E00;120.145,30.24;L;胜利路|"));
        assertTrue(rsp.getRelTurnSign().contains(";E;"));
        assertEquals("1", rsp.getYaw());
        assertTrue(rsp.getLength() > 1000 && rsp.getTime() > 60);
    }

    @Test
    public void poiKeyWordFindsNameOrAddress() throws Exception {
        PoiKeywordReq req = new PoiKeywordReq();
        req.setNeedRoad(null);
        // Matches one place by name and another by address, giving two results.
        req.setKeyword("人民");
        Rec<PoiKeyWordRsp> rec = new Rec<>();
        api().poiKeyWord(req, rec);
        await(rec);
        List<PoiKeyWordBean> list = rec.value.getPoiList();
        assertEquals(2, list.size());
        assertEquals("人民医院", list.get(0).getName());
        assertEquals("人民路18号", list.get(1).getAddress());
    }

    @Test
    public void appEventAndEventServerThroughProxy() throws Exception {
        Rec<String> rec = new Rec<>();
        // appEvent returns the raw body as a String, here a JSON array.
        api().appEvent(new EventReq(), rec);
        await(rec);
        assertTrue(rec.value, rec.value.startsWith("[{"));

        // The event requests go to a URL from ApiConstants; the test relies on these proxy
        // properties to route them to the local server. They are cleared in finally so later tests
        // connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            ListRec<JSONObject> list = new ListRec<>();
            EventHttpRequest.getInstance(RuntimeEnvironment.getApplication())
                    .getList(list, Collections.singletonMap("event", "start"), JSONObject.class,
                            ApiConstants.event_api_app_event_data);
            await(list);
            // The event just posted comes last. The following "stop" answer holds both events, so
            // posted events accumulate on the server.
            assertEquals("start", list.value.get(list.value.size() - 1).getString("event"));

            Rec<String> one = new Rec<>();
            EventHttpRequest.getInstance(RuntimeEnvironment.getApplication())
                    .get(one, Collections.singletonMap("event", "stop"), String.class,
                            ApiConstants.event_api_app_event_data);
            await(one);
            assertTrue(one.value, one.value.contains("\"event\":\"start\"") && one.value.contains("\"event\":\"stop\""));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void errorCodeShowsMessageAndEnds() throws Exception {
        PoiKeywordReq req = new PoiKeywordReq();
        // An empty keyword makes the server answer an error code; its message appears as a toast
        // and onEnd still fires.
        req.setKeyword("");
        Rec<PoiKeyWordRsp> rec = new Rec<>();
        api().poiKeyWord(req, rec);
        await(rec);
        assertNull(rec.value);
        assertEquals("keyword为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyBodyAndFailedConnectionEnd() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 makes HttpServer send a 200 with no body, which the client reports as
            // a server error.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            Rec<PoiCoordsRsp> rec = new Rec<>();
            api("http://127.0.0.1:" + empty.getAddress().getPort() + "/app/").poiCoords(new PoiCoordsReq(), rec);
            await(rec);
            assertNull(rec.value);
            assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
        } finally {
            empty.stop(0);
        }

        int closedPort;
        // Binding to port 0 and then closing the socket leaves a loopback port with no listener.
        // The route request fails to connect, yet onEnd must still fire.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        ListRec<RouteBean> rec = new ListRec<>();
        api("http://127.0.0.1:" + closedPort + "/app/").routeNow(new RouterReq(), rec);
        await(rec);
        assertNull(rec.value);
    }
}
