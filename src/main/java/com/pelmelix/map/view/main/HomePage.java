/*
 * Shows a web-based map page and ties location and point lookup to it. Each time the page finishes
 * loading, the map is resized and a location request starts behind a "locating" dialog. The first
 * location fix marks the start point and centers the map there. Later fixes are ignored until the
 * current-location button clears the flag. A tap on the map sends the tapped coordinates to a POI
 * lookup and opens the search result screen for the returned POI, and the search bar opens the
 * search screen.
 */
package com.pelmelix.map.view.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.pelmelix.base.view.LoadingDialog;
import com.pelmelix.map.LocationListener;
import com.pelmelix.map.R;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.ZJXLMapView;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.net.HttpRequest;
import com.pelmelix.map.net.MapApi;
import com.pelmelix.map.req.PoiCoordsReq;
import com.pelmelix.map.rsp.PoiCoordsRsp;
import com.pelmelix.map.utils.Router;
import com.pelmelix.map.utils.ToastUtils;

/**
 * 主地图页
 */
public class HomePage extends LinearLayout implements View.OnClickListener {

    private ZJXLMapView mapView;
    private Context context;
    private LoadingDialog mapLoading;//定位的菊花图
    /**
     * Holds the first accepted fix as [lat, lon]. It stays null until a fix arrives, and onClick
     * reads it.
     */
    private double[] curLatlon;
    /**
     * Gates the location callback so that only the first fix after start, or after the
     * current-location button is pressed, moves the map.
     */
    private boolean hasPosition;//是否已经获取到当前位置，

    /**
     * Each constructor routes to initView, so the view is built the same way however it is
     * created.
     */
    public HomePage(Context context) {
        super(context);
        initView(context);
    }

    public HomePage(Context context,@Nullable AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }

    public HomePage(Context context,@Nullable AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The layout is inflated without attaching and then added.
        View view = LayoutInflater.from(context).inflate(R.layout.page_home, this, false);
        addView(view);
        mapView = view.findViewById(R.id.mapview);
        findViewById(R.id.ll_search).setOnClickListener(this);
        findViewById(R.id.iv_current).setOnClickListener(this);

        // initMap must run after mapView is looked up, because it loads the URL into that view and
        // sets its listeners.
        initMap();
    }

    private void initMap() {
        String splitStr;
        // A "key=" in the URL is taken to mean a query string already exists, so the timestamp is
        // joined with "&". Otherwise "?" starts one. For example, "page?key=k" becomes
        // "page?key=k&_dc=<millis>". The changing timestamp makes every load a distinct URL.
        if (ZJXLMapBuilder.map_choose.contains("key=")) {
            splitStr = "&_dc=";
        } else {
            splitStr = "?_dc=";
        }
        String map_choose_url = ZJXLMapBuilder.map_choose + splitStr + System.currentTimeMillis();
        Log.d("HomePage","initMap--map_choose_url:" + map_choose_url);
        mapView.loadUrl(map_choose_url);
        // onPageFinished fires on every finished load, so resize and getPosition run again after
        // each reload.
        mapView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                //通知地图组件调整排版位置
                mapView.resize();

                //定位当前位置
                getPosition();
            }
        });
        mapView.setMapClickListener(new ZJXLMapView.MapClickListener() {
            @Override
            public void click(String coord) {//当前点击的经纬度
                // An empty or null coordinate skips the lookup entirely, so no dialog is shown.
                if(TextUtils.isEmpty(coord)){
                    return;
                }
                // Each tap gets its own dialog. onEnd closes it whether or not the lookup
                // succeeded.
                final LoadingDialog loadingDialog = new LoadingDialog(HomePage.this.context);
                loadingDialog.show();
                PoiCoordsReq poiCoordsReq = new PoiCoordsReq();
                poiCoordsReq.setCoords(coord);
                MapApi.getInstance().poiCoords(poiCoordsReq, new HttpRequest.NetResponseListener<PoiCoordsRsp>() {
                    @Override
                    public void onSuccessful(PoiCoordsRsp poiCoordsRsp) {
                        if(poiCoordsRsp == null){
                            ToastUtils.show(HomePage.this.context,"获取位置失败");
                        } else {
                            PoiKeyWordBean poi = poiCoordsRsp.getPoi();
                            // The POI's point is rebuilt as a "lon,lat" string from its own fields
                            // before it is handed to the result screen.
                            poi.setePoint(poi.getLon() + "," + poi.getLat());
                            Router.startSearchResult(HomePage.this.context,poi,1,-1);
                        }
                    }

                    @Override
                    public void onEnd() {
                        loadingDialog.dismiss();
                    }
                });
            }
        });
    }

    //查询当前位置的经纬度
    private void getPosition(){
        // A dialog left showing by an earlier page load is closed before it is replaced.
        if(mapLoading != null && mapLoading.isShowing()){
            mapLoading.dismiss();
        }
        mapLoading = new LoadingDialog(context,"定位中...");
        mapLoading.show();
        LocationListener.getInstance().setLocationListener(new LocationListener.LocationCallBack() {
            @Override
            public void location(double[] latLon,double speed,int time) {
                // The dialog is closed on every callback, failed or not. getPosition runs on each
                // onPageFinished and replaces the dialog each time.
                if(mapLoading != null && mapLoading.isShowing()){
                    mapLoading.dismiss();
                }
                if(latLon == null){
                    ToastUtils.show(context,"获取当前位置失败");
                } else if (!hasPosition){
                    hasPosition = true;
                    curLatlon = latLon;
                    // Index 0 is latitude and index 1 is longitude. The map calls take (lon, lat).
                    double lat = latLon[0];
                    double lon = latLon[1];
                    mapView.addStartPoint(lon,lat);
                    mapView.toCenter(lon,lat);
                }
            }

        });
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ll_search){
            Router.startSearch(context,1);
        }
        if(view.getId() == R.id.iv_current){
            // Clearing the flag lets the next location callback place the start point and recenter
            // the map. This happens even when no fix is stored yet and the method returns early.
            hasPosition = false;
            // 尚未获取到位置时不处理
            if (curLatlon == null) {
                return;
            }
            //地图中心点回到当前位置
            double lat = curLatlon[0];
            double lon = curLatlon[1];
            // Uses the stored first fix, not a fresh reading, to redraw the start and current
            // markers.
            mapView.addStartPoint(lon,lat);
            mapView.addCurrentPoint(lon,lat);
        }
    }
}
