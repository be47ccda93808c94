/*
 * Checks under Robolectric that the bottom route panel changes its layout with the number of
 * routes: one route fills a single row, two fill a paired row, and three fill a scrolling list.
 * One Activity hosts the panel through all three stages. The one list, picked, collects every
 * route the panel reports through its pick callback across the stages, so later assertions index
 * into it by stage order. Navigation is checked by clicking the nav button and reading the extras
 * of the next started Activity.
 */
package com.pelmelix.map.view.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmelix.map.R;
import com.pelmelix.map.activity.NavActivity;
import com.pelmelix.map.bean.RouteBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomRouterDetailsViewTest {
    /**
     * Shared by all three stages: the one-route stage adds nothing, the two-route tap adds entry 0
     * and the three-route tap adds entry 1.
     */
    private final List<RouteBean> picked = new ArrayList<>();

    /**
     * Going by the expected texts, time is in seconds and length in metres; bindPoints holds
     * "lon,lat" pairs separated by ';'.
     */
    private static RouteBean route(double time, double length, String bindPoints) {
        RouteBean bean = new RouteBean();
        bean.setTime(time);
        bean.setLength(length);
        bean.setBindPoints(bindPoints);
        return bean;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * parent has no view with that id.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the click starts nothing; getNextStartedActivity removes the intent it
     * returns, so each call sees only what was started since the previous call.
     */
    private static Intent navStarted(Activity activity, View panel) {
        panel.findViewById(R.id.btn_nav).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsOneTwoOrManyRoutesAndNavigatesToTheChosenEnd() {
        // setup() drives the Activity through create, start and resume so the panel can be
        // attached and clicked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BottomRouterDetailsView panel = new BottomRouterDetailsView(activity, null);
        activity.setContentView(panel);
        // ll_1 is the single-route row, ll_2 the paired rows and hlv the list, and exactly one of
        // them is expected to be visible at a time.
        View one = panel.findViewById(R.id.ll_1), two = panel.findViewById(R.id.ll_2);
        RecyclerView list = panel.findViewById(R.id.hlv);

        // one route: the single row, and navigation to the end given by setPoints
        panel.setPoints(30.25, 120.15, new double[]{30.24, 120.14});
        panel.setVehicleNo("V1");
        // 3900 s is 65 min, which is expected as "1小时5分钟"; 850 m, under a kilometre, stays in
        // metres as "850.0米".
        panel.display(List.of(route(3900, 850, "")), picked::add);
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE), List.of(one.getVisibility(), two.getVisibility(), list.getVisibility()));
        assertEquals("1小时5分钟", text(panel, R.id.tv_time));
        assertEquals("850.0米", text(panel, R.id.tv_distance));
        // The target extras come from the first two arguments of setPoints (30.25, 120.15), not
        // from the array.
        Intent nav = navStarted(activity, panel);
        assertEquals(NavActivity.class.getName(), nav.getComponent().getClassName());
        assertEquals(30.25, nav.getDoubleExtra("targeLat", 0), 0);
        assertEquals(120.15, nav.getDoubleExtra("targeLon", 0), 0);
        assertEquals("V1", nav.getStringExtra("vehicleNo"));
        // With the target equal to the array's point, the panel must refuse to navigate, so
        // nothing is started and only a toast appears.
        panel.setPoints(30.24, 120.14, new double[]{30.24, 120.14});
        assertNull(navStarted(activity, panel));
        assertEquals("终点不能为当前位置", ShadowToast.getTextOfLatestToast());

        // two routes: paired rows; picking the second reports it and highlights it
        RouteBean second = route(600, 2500, "");
        // Expected texts: 300 s gives "5分钟" and 2500 m gives "2.5公里", switching to kilometres.
        panel.display(List.of(route(300, 1500, ""), second), picked::add);
        assertEquals(List.of(View.GONE, View.VISIBLE, View.GONE), List.of(one.getVisibility(), two.getVisibility(), list.getVisibility()));
        View secondRow = panel.findViewById(R.id.ll_second);
        assertEquals("5分钟", text(panel.findViewById(R.id.ll_first), R.id.tv_time));
        assertEquals("2.5公里", text(secondRow, R.id.tv_distance));
        assertEquals("线路2", text(secondRow, R.id.tv_title));
        secondRow.performClick();
        // Contains only this route because display did not report the single route in the earlier
        // stage.
        assertEquals(List.of(second), picked);
        assertEquals(0xFF00C46F, ((TextView) secondRow.findViewById(R.id.tv_title)).getCurrentTextColor());

        // three routes: a list; the first is checked, a tap checks another and navigates to its end
        List<RouteBean> routes = List.of(route(60, 900, "120.14,30.24;120.15,30.25"),
                route(120, 1000, "120.14,30.24;120.16,30.26"), route(180, 1100, "120.14,30.24;120.17,30.27"));
        panel.display(routes, picked::add);
        assertEquals(List.of(View.GONE, View.GONE, View.VISIBLE), List.of(one.getVisibility(), two.getVisibility(), list.getVisibility()));
        // A RecyclerView adds children only on layout; without measure and layout getChildCount
        // would be 0. A height of 400 px must fit all three rows.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        assertEquals(3, list.getChildCount());
        assertEquals("推荐线路", text(list.getChildAt(0), R.id.tv_title));
        assertEquals(0xFF00C46F, ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getCurrentTextColor());
        list.getChildAt(2).performClick();
        // Index 1, because index 0 holds the route picked in the two-route stage.
        assertEquals(routes.get(2), picked.get(1));
        assertTrue(routes.get(2).isChecked());
        assertFalse(routes.get(0).isChecked());
        // Navigation now targets the last pair of the checked route's bindPoints: "120.17,30.27"
        // is lon,lat, so lat 30.27 and lon 120.17.
        nav = navStarted(activity, panel);
        assertEquals(30.27, nav.getDoubleExtra("targeLat", 0), 0);
        assertEquals(120.17, nav.getDoubleExtra("targeLon", 0), 0);
        assertEquals("120.14,30.24;120.17,30.27", nav.getStringExtra("bindPoints"));
    }
}
