/*
 * A route-planning screen that shows a web map, a destination and a start point, and switches
 * between a default panel and a route-details panel. initData seeds the start point from the given
 * coordinates and then waits for the first location fix, which either plans a route at once or
 * shows the default panel. Route planning builds a "begin;end" point string from beginBean and
 * endBean, asks MapApi.routeNow for routes, draws the chosen one on the map and fills the details
 * panel. Both points can be swapped, replaced through a search screen via onActivityResult, or
 * replaced by tapping the map; each change re-plans the route or refreshes the default panel.
 */
package com.pelmelix.map.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelmelix.base.view.LoadingDialog;
import com.pelmelix.map.LocationListener;
import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.ZJXLMapView;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.bean.RouteBean;
import com.pelmelix.map.net.HttpRequest;
import com.pelmelix.map.net.MapApi;
import com.pelmelix.map.req.PoiCoordsReq;
import com.pelmelix.map.req.RouterReq;
import com.pelmelix.map.rsp.PoiCoordsRsp;
import com.pelmelix.map.utils.Router;
import com.pelmelix.map.utils.PelmelixUtil;
import com.pelmelix.map.utils.ToastUtils;
import com.pelmelix.map.view.page.BottomRouterDefalutView;
import com.pelmelix.map.view.page.BottomRouterDetailsView;
import com.pelmelix.map.view.page.RouterTitleView;

import java.lang.reflect.Method;
import java.util.List;

/**
 * describe:路线规划页面
 */
public class RouterPage extends LinearLayout implements View.OnClickListener {


    private BottomRouterDefalutView defalutBottomView;

    private RouterTitleView detailsTitleView;

    private LinearLayout defalutTitleLayout;

    private ZJXLMapView mapView;
    private BottomRouterDetailsView detailsBottomView;
    private TextView searchText;
    /**
     * Destination point. It is replaced by map taps, by search results and by swapping, and it is
     * never null after initData.
     */
    private PoiKeyWordBean endBean;
    /**
     * Start point. It is first set from initData's coordinates and then replaced by the first
     * location fix, a search result or a swap.
     */
    private PoiKeyWordBean beginBean;
    private Context context;
    /**
     * Holds the raw location fix as [latitude, longitude], so map calls pass index 1 before index
     * 0. It stays null until the first location callback; until then route drawing and the details
     * panel take the start point's coordinates (see getMyPosition).
     */
    private double[] myPosition;


    public RouterPage(Context context) {
        super(context);
        initView(context);
    }

    public RouterPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RouterPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        RelativeLayout inflate = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.page_router, this, false);
        addView(inflate);
        mapView = inflate.findViewById(R.id.webview);
        defalutBottomView = inflate.findViewById(R.id.ll_result);
        defalutTitleLayout = inflate.findViewById(R.id.ll_defalut_title);
        detailsBottomView = inflate.findViewById(R.id.ll_router_bottom);
        detailsTitleView = inflate.findViewById(R.id.ll_router1);
        searchText = inflate.findViewById(R.id.tv_search);
        inflate.findViewById(R.id.iv_back).setOnClickListener(this);
        inflate.findViewById(R.id.tv_cancle).setOnClickListener(this);
        inflate.findViewById(R.id.iv_current).setOnClickListener(this);

    }

    /**
     * Set by the first location callback so later fixes are ignored; the locate button clears it
     * again.
     */
    private boolean hasPosition; //是否已经拿到位置信息

    /**
     * A type of 1 plans a route as soon as a location arrives; any other value shows the default
     * destination panel.
     */
    public void initData(PoiKeyWordBean endBean, double latitude, double longitude, int type) {
        Log.d("RouterPage", "initData--ePoint:" + (endBean == null ? null : endBean.getePoint()));
        Log.d("RouterPage", "initData--arriveType:" + type);
        this.endBean = endBean;
        // The start point is set before the first fix, so a route can be planned even if the fix
        // carries no coordinates.
        initBeginBean(latitude, longitude, "我的位置");
        // A null destination becomes an empty bean so the name, coordinate and bindPoints reads
        // below do not need null checks.
        if (this.endBean == null) {
            this.endBean = new PoiKeyWordBean();
        }

        searchText.setText(this.endBean.getName());
        initMapView();
        initSearchView();
        // This must run last: its callback may plan a route, which reads endBean and the views set
        // up above.
        getCurrentPosition(type);

    }

    private void initBeginBean(double latitude, double longitude, String name) {
        beginBean = new PoiKeyWordBean();
        beginBean.setLat(latitude);
        beginBean.setLon(longitude);
        beginBean.setName(name);
    }


    /**
     * The loading dialog made here is dismissed only inside the first location callback, so it
     * stays up until a fix arrives.
     */
    private void getCurrentPosition(int arriveType) {
        Log.d("RouterPage", "getCurrentPosition--hasPosition:" + hasPosition);
        LoadingDialog loadingDialog = new LoadingDialog(context,"定位中...");
        loadingDialog.show();

        LocationListener.getInstance().setLocationListener(new LocationListener.LocationCallBack() {
            @Override
            public void location(double[] coord, double speed, int time) {
                Log.d("RouterPage", "getCurrentPosition--location callback, hasPosition:" + hasPosition);
                //拿到位置后不再刷新
                if (hasPosition) {
                    return;
                }
                hasPosition = true;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // myPosition may be set to null here; getMyPosition then falls back to the start
                // point's coordinates.
                myPosition = coord;
                if (coord != null) {
                    double latitude = coord[0];
                    double longitude = coord[1];
                    initBeginBean(latitude, longitude, "我的位置");
                }
                // This runs even when coord is null, in which case the start point keeps its
                // earlier coordinates.
                displayInfoView(arriveType);
            }
        });
    }


    /**
     * 默认搜索页面的布局
     */
    private void initSearchView() {
        // resetView calls this again after a map tap, so both the texts and the click listener are
        // set again for the new destination.
        defalutBottomView.setData(endBean.getName(), endBean.getAddress());
        defalutBottomView.setSearchResultClickListener(new BottomRouterDefalutView.SearchResultClickListener() {
            @Override
            public void clickNav() {
                // The point string is used here only as a check: it is null when there is no start
                // point, and a toast has already been shown.
                String begin = getBeginEndPosition();
                if (TextUtils.isEmpty(begin)) {
                    return;
                }
                double longitude = endBean.getLon();
                double latitude = endBean.getLat();
                String ePoint = endBean.getePoint();
                // ePoint is read as "lon,lat", the format SearchPage writes; for example
                // "120.1,30.2" gives longitude 120.1 and latitude 30.2. It overrides the bean's
                // own lat and lon.
                if(!TextUtils.isEmpty(ePoint)){
                    String[] split = ePoint.split(",");
                    longitude = Double.parseDouble(split[0]);
                    latitude = Double.parseDouble(split[1]);
                }
                String vehicleNo = endBean.getVehicleNo();
                Router.startNav(context, latitude, longitude,endBean.getBindPoints(),vehicleNo);
            }

            @Override
            public void clickRouter() {
                arriveTo();
            }
        });
    }


    private void initMapView() {
        String key = ZJXLMapBuilder.map_choose;
        // The current time in milliseconds is appended as _dc, so every load has a distinct URL.
        // The separator is "&" if the URL already holds "key=" and "?" otherwise.
        String dc = key.contains("key=") ? "&_dc=" : "?_dc=";
        String map_choose_url = key + dc + System.currentTimeMillis();
        Log.d("RouterPage", "initMapView--map_choose_url:" + map_choose_url);
        mapView.loadUrl(map_choose_url);
        mapView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //规划之前一定要先执行 mapView.resize()
                mapView.resize();
                // After each page load the map centers on the destination, passing longitude
                // before latitude.
                mapView.toCenter(endBean.getLon(), endBean.getLat());
            }
        });
        mapView.setMapClickListener(new ZJXLMapView.MapClickListener() {
            @Override
            public void click(String coords) {
                if (TextUtils.isEmpty(coords)) {
                    return;
                }
                // Taps are ignored while the route-details panel is visible; only the default
                // panel lets the destination be picked on the map.
                if (detailsBottomView.getVisibility() == View.VISIBLE) {
                    return;
                }
                LoadingDialog loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
                PoiCoordsReq req = new PoiCoordsReq();
                req.setCoords(coords);
                // The tapped coordinates are turned into a point of interest by the server. The
                // dialog is dismissed in onEnd, whether or not the request succeeds.
                MapApi.getInstance().poiCoords(req, new HttpRequest.NetResponseListener<PoiCoordsRsp>() {

                    @Override
                    public void onSuccessful(PoiCoordsRsp data) {
                        if (null == data) {
                            ToastUtils.show(context, "获取位置失败");
                            return;
                        }
                        // A non-null response replaces the destination; a null response only shows
                        // a toast and leaves the destination as it was.
                        resetView(data);
                    }

                    @Override
                    public void onEnd() {
                        loadingDialog.dismiss();
                    }


                });
            }
        });
    }

    /**
     * 导航到
     */
    private void arriveTo() {

        String points = getBeginEndPosition();
        // The title is set before the request, so it shows the new names even if no route comes
        // back.
        detailsTitleView.setText(beginBean.getName(), endBean.getName());
        //规划路线
        initRouter(points);
    }


    /**
     * 展示底部
     */
    private void displayInfoView(int type) {
        // Only the first location fix reaches this, because later fixes return early on
        // hasPosition.
        if (1 == type) {
            Log.d("RouterPage", "displayInfoView--arriveType:" + type);
            arriveTo();
        } else {
            displayDefalutView();
        }
    }

    /**
     * The default and details panels are shown as exclusive pairs; the details bottom view's
     * visibility also decides whether map taps are handled.
     */
    private void displayDefalutView() {
        defalutBottomView.setVisibility(View.VISIBLE);
        defalutTitleLayout.setVisibility(View.VISIBLE);
        detailsTitleView.setVisibility(View.GONE);
        detailsBottomView.setVisibility(View.GONE);
    }

    private void displayDetailsView() {
        defalutTitleLayout.setVisibility(View.GONE);
        defalutBottomView.setVisibility(View.GONE);
        detailsBottomView.setVisibility(View.VISIBLE);
        detailsTitleView.setVisibility(View.VISIBLE);
    }


    private void resetView(PoiCoordsRsp data) {
        // The destination becomes the server's point of interest; its name fills the search box
        // and the default panel.
        endBean = data.getPoi();
        searchText.setText(endBean.getName());

        initSearchView();
        mapView.toCenter(endBean.getLon(), endBean.getLat());
    }


    /**
     * 更新路线
     */
    private void initRouter(String points) {
        Log.d("RouterPage", "initRouter--in");
        // A null point string, meaning there is no start point, ends planning without a request or
        // a dialog.
        if (TextUtils.isEmpty(points)) {
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        RouterReq req = new RouterReq();
        req.setPoints(points);
        // The text before the first ';' is sent as the start point; if there is no ';', the whole
        // string is used.
        String[] split = points.split(";");
        String begin = split[0];
        req.setsPoint(begin);

        // bindPoints and ePoint always come from the destination, even right after the two points
        // have been swapped.
        req.setBindPoints(endBean.getBindPoints());
        req.setePoint(endBean.getePoint());

        req.setKey("rzgt");

        Log.d("RouterPage", "initRouter--before--routeNow");
        MapApi.getInstance().routeNow(req, new HttpRequest.NetResponseListListener<RouteBean>() {

            @Override
            public void onSuccessful(List<RouteBean> data) {
                // When there are no routes, a toast is shown and the current panel and drawn line
                // stay as they were.
                if (null == data || data.size() == 0) {
                    ToastUtils.show(context, "暂无线路");
                    return;
                }
                // The first route is drawn by default; the details panel can pick another one
                // through callBack.
                checkRouteBean = data.get(0);
                Log.d("RouterPage", "initRouter--routeNow--onSuccessful,before drawLineToMap");
                drawLineToMap();
                changeView(data);
            }

            @Override
            public void onEnd() {
                loadingDialog.dismiss();
            }


        });

    }

    /**
     * Returns null, after a toast, when there is no start point; otherwise it gives both points to
     * PelmelixUtil, longitude before latitude, start point first.
     */
    private String getBeginEndPosition() {
        if (null == beginBean) {//首先保证起点不为空
            ToastUtils.show(context, "获取起点位置失败");
            return null;
        }
        double lon = endBean.getLon();
        double lat = endBean.getLat();
        double myLat = beginBean.getLat();
        double myLon = beginBean.getLon();
        return PelmelixUtil.getBeginEndPosition(myLon, myLat, lon, lat);
    }


    /**
     * The route now drawn on the map. initRouter sets it to the first result, and the details
     * panel sets it when the user picks another route.
     */
    private RouteBean checkRouteBean;

    /**
     * The route's ';'-separated points are joined with '-', given the prefix "-|-|" and ended with
     * '-'. For example "a;b" becomes "-|-|a-b-". The current position is passed longitude first.
     */
    private void drawLineToMap() {
        if (null == checkRouteBean) {
            return;
        }
        //如果是规划路线，起点是我的位置
        String ms = "-|-|" + checkRouteBean.getPoints().replaceAll(";", "-") + "-";
        Log.d("RouterPage", "drawLineToMap--before--planRoute,newData:" + ms);
        double[] position = getMyPosition();
        mapView.planRoute(ms, position[1], position[0]);
    }

    /**
     * The last fix as [latitude, longitude], or the start point's coordinates before the first fix.
     */
    private double[] getMyPosition() {
        return null != myPosition ? myPosition : new double[]{beginBean.getLat(), beginBean.getLon()};
    }


    /**
     * Switching to details also sets the title callback again and refills the bottom panel with
     * the full route list.
     */
    private void changeView(List<RouteBean> data) {
        displayDetailsView();
        initDetailsTitleClick();
        resetBottomDetails(data);
    }

    private void initDetailsTitleClick() {
        detailsTitleView.setCallBack(new RouterTitleView.RouterTitleCallBack() {

            @Override
            public void back() {
                handleBackClick();
            }

            @Override
            public void change() {
                // curBean holds the old start point during the swap and still refers to it
                // afterwards. The route is then planned again from the swapped points.
                curBean = beginBean;
                beginBean = endBean;
                endBean = curBean;
                detailsTitleView.setText(beginBean.getName(), endBean.getName());
                initRouter(getBeginEndPosition());
            }

            @Override
            public void begin() {
                // The search screen is opened with openType 2 to replace the start point, or 3 to
                // replace the destination; onActivityResult reads the same values back.
                Router.startSearch(context, 2);
            }

            @Override
            public void end() {
                Router.startSearch(context, 3);
            }
        });
    }

    private void resetBottomDetails(List<RouteBean> data) {
        // The destination is passed as latitude then longitude, together with the [latitude,
        // longitude] current position.
        detailsBottomView.setPoints(endBean.getLat(), endBean.getLon(), getMyPosition());
        detailsBottomView.setVehicleNo(endBean.getVehicleNo());
        detailsBottomView.display(data, callBack);
    }


    /**
     * Picking another route in the details panel only redraws that route; no new request is made.
     */
    BottomRouterDetailsView.CheckRouterCallBack callBack = new BottomRouterDetailsView.CheckRouterCallBack() {


        @Override
        public void checkRoute(RouteBean bean) {
            checkRouteBean = bean;
            drawLineToMap();
        }
    };
    private PoiKeyWordBean curBean;

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (null == data) {
            return;
        }
        // Results with other request codes are ignored. An openType other than 2 or 3 keeps both
        // points, but the route is still planned again.
        if (Router.REQUEST_SEARCH == requestCode) {
            int openType = data.getIntExtra("openType", -1);
            PoiKeyWordBean bean = (PoiKeyWordBean) data.getSerializableExtra("poiKeyWord");
            if (2 == openType) {
                beginBean = bean;
            }
            if (3 == openType) {
                endBean = bean;
            }
            detailsTitleView.setText(beginBean.getName(), endBean.getName());
            initRouter(getBeginEndPosition());

        }
    }


    /**
     * Only the two points are saved, under keys that must match onRestoreInstanceState; route and
     * position are not. The end point carries its bindPoints.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("poiKeyWord", endBean);
        outState.putSerializable("poiKeyWordBegin", beginBean);
    }


    public void onRestoreInstanceState(Bundle savedInstanceState) {
        endBean = (PoiKeyWordBean) savedInstanceState.getSerializable("poiKeyWord");
        beginBean = (PoiKeyWordBean) savedInstanceState.getSerializable("poiKeyWordBegin");
    }


    /**
     * The host is matched by class name. On a match, routePageBack is called by reflection on the
     * host and any exception is only printed; otherwise the context must be an Activity, which is
     * finished.
     */
    private void handleBackClick() {
        String contextN = context.getClass().getName();
        Log.d("RouterPage", "handleBackClick--the context is activity:" + contextN);
        if ("com.example.rongcheng_flutter.MainActivity".equals(contextN)) {
            //路线规划返回到底部，并在原地图界面展示底部即可，不要做其他操作
            try {
                Class<?> activityClass = Class.forName("com.example.rongcheng_flutter.MainActivity");
                Method method = activityClass.getDeclaredMethod("routePageBack");
                method.setAccessible(true);
                method.invoke(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Back and cancel both take the same exit path.
        if (v.getId() == R.id.iv_back) {
            handleBackClick();
        } else if (v.getId() == R.id.tv_cancle) {
            handleBackClick();
        } else if (v.getId() == R.id.iv_current) {
            if (myPosition != null) {
                // Clearing the flag lets the next fix delivered to the callback set in
                // getCurrentPosition pass its guard again. That fix resets the start point and
                // calls displayInfoView once more.
                hasPosition = false;
                mapView.addCurrentPoint(myPosition[1], myPosition[0]);
            }
        }
    }
}
