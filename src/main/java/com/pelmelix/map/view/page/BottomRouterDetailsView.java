/*
 * Shows one, two or more computed routes in a bottom panel, lets the user pick one, and starts
 * navigation to the picked route's end point. display chooses one of three layouts by list size.
 * The one-route and list paths parse a route's bind points into the end coordinates and start
 * position that the navigate button later reads; setPoints and setVehicleNo supply these values
 * from outside. Selection changes are reported through a CheckRouterCallBack, which is replaced on
 * each display call.
 */
package com.pelmelix.map.view.page;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmelix.map.R;
import com.pelmelix.map.adapter.RouterItemAdapter;
import com.pelmelix.map.bean.RouteBean;
import com.pelmelix.map.utils.Router;
import com.pelmelix.map.utils.PelmelixUtil;
import com.pelmelix.map.utils.ToastUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class BottomRouterDetailsView extends LinearLayout {

    private Context context;
    private LinearLayout oneLayout, twoLayout;
    private TextView timeText, distanceText;
    private RecyclerView hListView;
    private double endLat, endLon;
    private Button navBtn;
    private double[] myPosition;
    private String vehicleNo;
    private String bindPoints;
    private CheckRouterCallBack callBack;
    /**
     * This field initializer runs after the super constructor and before initView, so res is ready
     * when initTwoRouteView calls checkFirst during construction.
     */
    Resources res = getResources();

    //第一条和第二条
    LinearLayout firstLayout, secondLayout;
    TextView firstTimeText, firstDisText, firstTitleText, secondTimeText, secondDisText, secondTitleText;

    public BottomRouterDetailsView(Context context) {
        super(context);
        this.initView(context);
    }

    public BottomRouterDetailsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public BottomRouterDetailsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {

        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_router_bottom, this, false);
        addView(view);
        navBtn = view.findViewById(R.id.btn_nav);
        timeText = view.findViewById(R.id.tv_time);
        distanceText = view.findViewById(R.id.tv_distance);
        hListView = view.findViewById(R.id.hlv);
        oneLayout = view.findViewById(R.id.ll_1);
        twoLayout = view.findViewById(R.id.ll_2);
        initTwoRouteView(view);

        navBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tap handler reads myPosition, endLat and endLon as last set by setPoints or
                // initPoints, so one of them must run before a tap. An exact match between the
                // start and the end shows a toast and starts no navigation.
                double myLat = myPosition[0];
                double myLon = myPosition[1];
                if (myLat == endLat && myLon == endLon) {
                    ToastUtils.show(context, "终点不能为当前位置");
                    return;
                }

                Router.startNav(context, endLat, endLon, bindPoints, vehicleNo);
            }
        });

    }


    /**
     * myPosition is kept by reference as {lat, lon}, with index 0 read as latitude and index 1 as
     * longitude. These values stay in effect until a later initPoints call with non-empty points
     * overwrites them.
     */
    public void setPoints(double endLat, double endLon, double[] myPosition) {

        this.endLat = endLat;
        this.endLon = endLon;
        this.myPosition = myPosition;

    }

    public void setVehicleNo(String vehicleNo) {

        this.vehicleNo = vehicleNo;

    }


    /**
     * Both route rows reuse the same child ids, so each text view is looked up inside its own row
     * rather than in the whole layout. The first row starts highlighted.
     */
    private void initTwoRouteView(View view) {

        firstLayout = view.findViewById(R.id.ll_first);
        secondLayout = view.findViewById(R.id.ll_second);
        firstTimeText = firstLayout.findViewById(R.id.tv_time);
        firstDisText = firstLayout.findViewById(R.id.tv_distance);
        firstTitleText = firstLayout.findViewById(R.id.tv_title);
        secondTimeText = secondLayout.findViewById(R.id.tv_time);
        secondDisText = secondLayout.findViewById(R.id.tv_distance);
        secondTitleText = secondLayout.findViewById(R.id.tv_title);

        checkFirst();

    }


    /**
     * Highlights the first row's three texts and resets the second row's, mirroring checkSecond;
     * between them, one row is highlighted at a time.
     */
    private void checkFirst() {

        firstTitleText.setTextColor(res.getColor(R.color.color_00C46F));
        firstDisText.setTextColor(res.getColor(R.color.color_00C46F));
        firstTimeText.setTextColor(res.getColor(R.color.color_00C46F));
        secondTimeText.setTextColor(res.getColor(R.color.color_333333));
        secondDisText.setTextColor(res.getColor(R.color.color_333333));
        secondTitleText.setTextColor(res.getColor(R.color.color_333333));

    }

    private void checkSecond() {

        firstTitleText.setTextColor(res.getColor(R.color.color_333333));
        firstDisText.setTextColor(res.getColor(R.color.color_333333));
        firstTimeText.setTextColor(res.getColor(R.color.color_333333));
        secondTimeText.setTextColor(res.getColor(R.color.color_00C46F));
        secondDisText.setTextColor(res.getColor(R.color.color_00C46F));
        secondTitleText.setTextColor(res.getColor(R.color.color_00C46F));

    }


    /**
     * Sizes 1 and 2 get their dedicated rows, and every other size goes to the horizontal list.
     * The callback passed here replaces any earlier one for all later taps.
     */
    public void display(List<RouteBean> list, CheckRouterCallBack callBack) {

        this.callBack = callBack;
        int size = list.size();
        if (size == 1) {
            displayOneRoute(list);
        } else if (size == 2) {
            displayTwoRoute(list);
        } else {
            //大于2条路线
            displayMoreRoute(list);
        }

    }

    // points are "lon,lat;lon,lat" (begin;end)
    private void initPoints(String pointSt) {

        // bindPoints is stored even when empty so that navigation receives the raw string. An
        // empty value returns before parsing and leaves the previous coordinates in place. For
        // example, "116.3,39.9;116.4,40.0" gives myPosition {39.9, 116.3}, endLon 116.4 and endLat
        // 40.0, because each lon,lat pair is swapped into lat-first order.
        bindPoints = pointSt;
        if (TextUtils.isEmpty(pointSt)) {
            return;
        }

        String[] points = pointSt.split(";");
        String beginPoint = points[0];
        String endPoint = points[1];
        double beginLon = Double.parseDouble(beginPoint.split(",")[0]);
        double beginLat = Double.parseDouble(beginPoint.split(",")[1]);
        endLon = Double.parseDouble(endPoint.split(",")[0]);
        endLat = Double.parseDouble(endPoint.split(",")[1]);
        myPosition = new double[]{beginLat, beginLon};

    }


    private void displayOneRoute(List<RouteBean> list) {

        oneLayout.setVisibility(View.VISIBLE);
        twoLayout.setVisibility(GONE);
        hListView.setVisibility(GONE);
        RouteBean bean = list.get(0);
        // With only one route there is no selection step, so its points are applied right away.
        initPoints(bean.getBindPoints());
        setText(timeText, distanceText, bean);
    }


    private void displayTwoRoute(List<RouteBean> list) {

        oneLayout.setVisibility(View.GONE);
        twoLayout.setVisibility(VISIBLE);
        hListView.setVisibility(GONE);
        final RouteBean bean1 = list.get(0);
        final RouteBean bean2 = list.get(1);
        setText(firstTimeText, firstDisText, bean1);
        setText(secondTimeText, secondDisText, bean2);
        firstTitleText.setText("推荐线路");
        secondTitleText.setText("线路2");

        // In the two-route layout, taps only recolor the rows and report the bean. initPoints is
        // not called here, so the navigation target stays as setPoints or an earlier display left
        // it. Each display call replaces these listeners with ones bound to the new beans.
        firstLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                checkFirst();
                if (callBack != null) {
                    callBack.checkRoute(bean1);
                }

            }
        });


        secondLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                checkSecond();
                if (callBack != null) {
                    callBack.checkRoute(bean2);
                }
            }
        });

    }


    private void displayMoreRoute(final List<RouteBean> list) {

        oneLayout.setVisibility(GONE);
        twoLayout.setVisibility(GONE);
        hListView.setVisibility(VISIBLE);
        horListView();

        // This runs before the adapter is built, so the first item is already checked when the
        // list first binds. It also applies that route's points without notifying the callback.
        defaultDisplay(list);

        final RouterItemAdapter adapter = new RouterItemAdapter(context, R.layout.view_router_item, list);
        hListView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {

                // Walks the whole list so that only the tapped item ends up checked. For example,
                // tapping position 2 of 4 checks item 2, unchecks items 0, 1 and 3, applies item
                // 2's points and reports it once. notifyDataSetChanged then rebinds every item to
                // show the new state.
                for (int i = 0; i < list.size(); i++) {
                    RouteBean bean = list.get(i);
                    if (position == i) {
                        bean.setChecked(true);
                        initPoints(bean.getBindPoints());
                        if (callBack != null) {
                            callBack.checkRoute(bean);
                        }
                    } else {
                        bean.setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }


        });

    }

    private void defaultDisplay(List<RouteBean> list) {

        list.get(0).setChecked(true);
        initPoints(list.get(0).getBindPoints());

    }


    protected void horListView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        hListView.setLayoutManager(layoutManager);
        hListView.setItemAnimator(new DefaultItemAnimator());

    }


    /**
     * The time is truncated to int before formatting, so 125.9 becomes 125. Distances under 1000
     * get the metre suffix unchanged. From 1000 up, the distance is divided by 1000 and gets the
     * kilometre suffix, so 2500 is formatted from 2.5.
     */
    private void setText(TextView timeText, TextView distanceText, RouteBean bean) {

        double time = bean.getTime();
        double dis = bean.getLength();
        timeText.setText(PelmelixUtil.getDate((int) time));
        if (dis < 1000) {
            String m = PelmelixUtil.formatDouble(dis) + "米";
            distanceText.setText(m);
        } else {
            String km = PelmelixUtil.formatDouble(dis / 1000) + "公里";
            distanceText.setText(km);
        }

    }

    public interface CheckRouterCallBack {

        void checkRoute(RouteBean bean);
    }

}
