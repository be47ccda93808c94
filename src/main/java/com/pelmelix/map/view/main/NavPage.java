/*
 * Runs a turn-by-turn navigation screen: it inflates a layout holding a web map and the status,
 * distance and progress views, loads the navigation page, and only once that page has finished
 * loading starts listening for location fixes. Each fix is added to a short history. With no route
 * yet, the fix triggers getPathList; otherwise the code recomputes speed and heading, checks isYaw
 * against the route's spatial tree, and calls nav to match the fix to a link, play voice prompts
 * and move the map. Every successful server response rebuilds linkList, voicePointList, the turn
 * signals and stRtree, and the ready flag keeps location handling off while a request is pending.
 * Callers must call initData to start, and onDestroy to stop location updates.
 */
package com.pelmelix.map.view.main;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelmelix.map.ChooseLinkData;
import com.pelmelix.map.LatLon;
import com.pelmelix.map.LinkVo;
import com.pelmelix.map.LocationListener;
import com.pelmelix.map.PointRelLinkVo;
import com.pelmelix.map.R;
import com.pelmelix.map.RouteUtils;
import com.pelmelix.map.VoicePoint;
import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.ZJXLMapView;
import com.pelmelix.map.bean.TurnSignalBean;
import com.pelmelix.map.net.HttpRequest;
import com.pelmelix.map.net.MapApi;
import com.pelmelix.map.req.NavReq;
import com.pelmelix.map.rsp.PathListRsp;
import com.pelmelix.map.utils.PelmelixUtil;
import com.pelmelix.map.utils.ToastUtils;
import com.pelmelix.map.view.page.NavRoadLoadingView;
import com.pelmelix.map.view.page.NavRoadStatusView;
import com.vividsolutions.jts.index.strtree.STRtree;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Also handles the clicks of the three exit buttons, which are wired to this object in initView.
 */
public class NavPage extends LinearLayout implements View.OnClickListener {
    private Context context;
    private ZJXLMapView mapView;

    /*底部控制*/
    private LinearLayout exitLayout;
    private LinearLayout exitTrueLayout;
    private TextView speedText;
    private TextView distanceText;
    private TextView timeText;
    private LinearLayout distanceTimeLayout;
    private TextView loadingText;
    private SeekBar seekBar;
    private NavRoadStatusView roadStatusView;//顶部导航状态view
    private NavRoadLoadingView loadingView;

    /**
     * A fresh UUID from each initData call, sent with every route request of that navigation
     * session.
     */
    private String routeKey;
    private String bindPoints;
    private String vehicleNo;

    private RouteUtils routeUtils;
    /**
     * Stays null until the first good response. After that it is replaced on every response and
     * after every nav step by the tree that RouteUtils returns.
     */
    private STRtree stRtree = null;
    /**
     * A value of -1 in either endLat or endLon makes getPathList send an empty end point.
     */
    private double endLat;
    private double endLon;
    /**
     * Heading and speed from calSpeedAngle. Both are passed to the map with every startNav and
     * updateRoute call.
     */
    private double angle = 0;
    private double speed = 0;//速度
    private boolean upload;//是否已经上传
    private boolean ready = true;//是否可以请求服务端
    private PointRelLinkVo lastPointRelLinkVo = null;// 记录上一次调用chooseLink的结果
    /**
     * Each entry is {lon, lat, speed}, and only the five latest are kept. The history feeds
     * calSpeedAngle, isYaw and the start points of getPathList.
     */
    private List<double[]> ptlist = new ArrayList<>();
    /**
     * Filled by routeUtils.buildSTRtree from relLinks. While it is empty, each accepted fix
     * requests a route instead of navigating.
     */
    private List<LinkVo> linkList = new ArrayList<>();
    private List<VoicePoint> voicePointList = new ArrayList<>();
    private List<TurnSignalBean> turnSignalList = new ArrayList<>();//转向信号灯列表
    /**
     * Counts consecutive off-route fixes. It is reset by the first fix that is back on route.
     */
    private int yawCnt;//偏航计数
    /**
     * isYaw counts while yawCnt <= 2. Starting from 0, the first three off-route fixes only raise
     * the count to 3, and the fourth and later ones request a new route.
     */
    private final static int YAW_LIMIT = 2;//可以重新调用服务端计算道路, 积累N次偏航以后, 才发起请求
    /**
     * Set when nav reaches a voice point of type "4". From then on, every location fix is ignored.
     */
    private boolean end;// 是否已到达终点
    /**
     * The remaining length from the latest response. It is the denominator of the progress in
     * calDistance.
     */
    private double navTotalLength;
    /**
     * Time of the last successful route response. The value -1 means the 5-second throttle in
     * isYaw is already passed before any response.
     */
    private long rspTime = -1;

    public NavPage(Context context) {
        super(context);
        initView(context);
    }

    public NavPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NavPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates page_nav without attaching it and then adds it as this layout's only child, so
     * every later findViewById goes through navRl.
     */
    private void initView(Context context) {
        this.context = context;
        RelativeLayout navRl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.page_nav, this, false);
        this.addView(navRl);

        mapView = navRl.findViewById(R.id.webview);
        exitLayout = navRl.findViewById(R.id.ll_exit);
        exitTrueLayout = navRl.findViewById(R.id.ll_exit_ture);
        speedText = navRl.findViewById(R.id.tv_speed);
        distanceText = navRl.findViewById(R.id.tv_distance);
        timeText = navRl.findViewById(R.id.tv_time);
        distanceTimeLayout = navRl.findViewById(R.id.ll_distance_time);
        loadingText = navRl.findViewById(R.id.tv_loading);
        seekBar = navRl.findViewById(R.id.seekbar);
        roadStatusView = navRl.findViewById(R.id.road_status_view);
        loadingView = navRl.findViewById(R.id.loading_view);

        navRl.findViewById(R.id.tv_exit).setOnClickListener(this);
        navRl.findViewById(R.id.tv_cancle).setOnClickListener(this);
        navRl.findViewById(R.id.tv_exit_true).setOnClickListener(this);

    }

    /**
     * Entry point for a navigation run, called once the view exists. It stores the destination and
     * request fields and resets per-run state. Location handling starts only later, from
     * onPageFinished.
     */
    public void initData(double endLat, double endLon, String bindPoints, String vehicleNo) {
        this.endLat = endLat;
        this.endLon = endLon;
        this.bindPoints = bindPoints;
        this.vehicleNo = vehicleNo;
        this.routeKey = PelmelixUtil.getUUID();
        initData();

        initMapView();
        initSeekBar();

    }

    /**
     * Clears the arrival flag and replaces routeUtils, so nothing from a previous run carries
     * over.
     */
    private void initData() {
        end = false;
        routeUtils = new RouteUtils();
        ZJXLMapBuilder.soundUtils.refresh();
    }

    /**
     * Appends the current time as a _dc query parameter, so each load uses a distinct URL. The &
     * separator is used when map_choose already contains "key=", and ? starts a new query
     * otherwise.
     */
    private void initMapView() {
        String splitStr;
        if (ZJXLMapBuilder.map_choose.contains("key=")) {
            splitStr = "&_dc=";
        } else {
            splitStr = "?_dc=";
        }
        String map_navigation_url = ZJXLMapBuilder.map_navigation +splitStr+System.currentTimeMillis();
        Log.d("NavPage", "initMapView--map_navigation_url:" + map_navigation_url);
        mapView.loadUrl(map_navigation_url);
        // The client is set right after loadUrl. Its onPageFinished resizes the map and then
        // registers the location callback, so no fix is handled before the page is ready.
        mapView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mapView.resize();
                getCurrentPosition();
            }
        });
    }

    /**
     * All three callbacks do nothing. The bar only shows progress, which calDistance sets.
     */
    private void initSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Registers the per-fix callback with the shared LocationListener instance. All navigation
     * work happens inside this callback.
     */
    private void getCurrentPosition() {
        LocationListener.getInstance().setLocationListener(new LocationListener.LocationCallBack() {
            @Override
            public void location(double[] locationGeo, double speed, int time) {

                if (end) {
                    // 导航已结束
                    return;
                }

                // ready is false from the moment getPathList sends a request until its answer
                // arrives (onSuccessful, or onEnd after a failure). While a request is in flight,
                // every location update is dropped, including the point history.
                if (!ready) {
                    // 不要并发调用!
                    return;
                }

                if (!upload) {//是否已经上传过第一个点

                    upload = true;
                }
                // locationGeo holds latitude at [0] and longitude at [1]. ptlist entries are stored
                // as {lon, lat, speed}.
                Double[] curLonLat = new Double[]{locationGeo[1], locationGeo[0]};// 需要为: 经度, 纬度
                // isYaw fills this with the reference previous point only when ptlist holds more
                // than one entry. Otherwise both entries stay null.
                Double[] oldLonLat = new Double[2];
                ptlist.add(new double[]{locationGeo[1],locationGeo[0],speed});
                while (ptlist.size() > 5) {
                    ptlist.remove(0);// 保留有限个
                }
                // An empty list means there is no route yet, or the last response was rejected, so
                // the fix asks the server for a route with yaw 0.
                if ( linkList.size() == 0) {
                    // 首次获取数据
                    getPathList(0);
                } else {
                    // 正常导航
                    calSpeedAngle();
                    initSpeedView();
                    if (isYaw(oldLonLat)) {//对于偏航的数据, 只更新角度
                        return;
                    }

                    // The count is reset here only, so yawCnt measures a run of consecutive
                    // off-route fixes.
                    if (yawCnt > 0) {
                        yawCnt = 0;// 计数重置为0
                    }
                    // Any exception thrown while matching or updating leads to a yaw-flagged route
                    // request instead of stopping navigation.
                    try {
                        nav(speed,curLonLat, oldLonLat);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // 取服务器下发路段数据异常
                         getPathList(1);// 前期有问题的话，从服务器重新取
                    }
                }
            }
        });
    }


    /**
     * 查询下一个路况
     *
     * @param yaw 是否偏航
     */
    private void getPathList(int yaw) {
        // Cleared first, so the location callback drops fixes until onSuccessful or onEnd sets it
        // back.
        ready = false;
        NavReq navReq = new NavReq();
        // The start points are the whole point history, given as "lon,lat;" pairs.
        navReq.setsPoints(getBeginPoint());
        if (endLon == -1 || endLat == -1) {
            navReq.setePoint("");
        } else {
            navReq.setePoint(endLon + "," + endLat);
        }
        navReq.setYaw(yaw);
        navReq.setRouteKey(routeKey);
        navReq.setBindPoints(bindPoints);
        navReq.setVehicleNo(vehicleNo);
        navReq.setKey("rzgt");
        // onSuccessful sets ready again before any check, so a null or rejected response still
        // lets later fixes through.
        MapApi.getInstance().pathList(navReq, new HttpRequest.NetResponseListener<PathListRsp>() {
            @Override
            public void onSuccessful(PathListRsp t) {
                ready = true;
                if (t == null) {
                    ToastUtils.show(context, "获取数据失败");
                    return;
                }
                String relLinks = t.getRelLinks();
                String relVoicePoint = t.getRelVoicePoint();
                String relTurnSign = t.getRelTurnSign();
                // Runs before relLinks and relVoicePoint are checked. A response rejected below
                // still updates navTotalLength and the bottom bar.
                initDistanceTime(t);
                if (TextUtils.isEmpty(relLinks)) {
                    ToastUtils.show(context, "relLinks为空");
                    return;
                }
                if (TextUtils.isEmpty(relVoicePoint)) {
                    ToastUtils.show(context, "relVoicePoint为空");
                    return;
                }
                // Voice points are parsed before the tree is built, because buildSTRtree receives
                // voicePointList.
                initVoicePointList(relVoicePoint);
                /*重建搜索树*/
                stRtree = routeUtils.buildSTRtree(relLinks, linkList, voicePointList);
                // The cached match belongs to the old route, so chooseLink starts without a
                // previous match.
                lastPointRelLinkVo = null;

                rspTime = System.currentTimeMillis();
                // 开始导航
                if (yaw == 0){
                    ZJXLMapBuilder.soundUtils.playStart();
                }
                //计算角度,速度
                calSpeedAngle();
                initSpeedView();

                // Runs after buildSTRtree has refilled linkList, because it sets turn flags on
                // those links.
                initTurnSignalView(relTurnSign);

                // 绘制路网数据
                if (relLinks != null && relLinks.length() > 0) {
                    String navRoute = routeUtils.navData(relLinks);
                    mapView.startNav(navRoute, angle, speed);
                }
                //语音播报
                ZJXLMapBuilder.soundUtils.playYaw(t.getYaw());
                if ( !TextUtils.isEmpty(t.getYaw()) && "1".equals(t.getYaw())){
                    notifyYawMsg();
                }


            }

            @Override
            public void onEnd() {
                ready = true;
            }
        });
    }

    /**
     * Looks up a class by name through reflection, creates a new instance with its no-argument
     * constructor and calls its noticeYawMsg method on that instance. Any failure is logged and
     * ignored.
     */
    private void notifyYawMsg() {
        Log.d("NavPage", "notifyYawMsg--the context is activity:" + context.getClass().getName());
        Class mainActivityClass = null;
        try {
            mainActivityClass = Class.forName("com.example.rongcheng_flutter.MainActivity");
            Object o = mainActivityClass.newInstance();
            Method noticeYawMsg = mainActivityClass.getDeclaredMethod("noticeYawMsg");
            noticeYawMsg.setAccessible(true);
            noticeYawMsg.invoke(o);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NavPage", "notifyYawMsg--exception:"+e.toString());
        }

    }
    /**
     * 判断偏航
     *
     * @param oldLonLat
     * @return
     */
    private boolean isYaw(Double[] oldLonLat) {
        // Uses the last three points. With exactly two, startIndex clamps to 0. Example with size
        // 2: the indexes are -1→0, 0 and 1, so start and p1 are the same point.
        if (ptlist.size() > 1) {

            int size = ptlist.size();
            int startIndex = size - 3;
            int endIndex = size - 2;
            int curIndex = size - 1;
            if (startIndex < 0) {
                startIndex = 0;
            }
            StringBuilder points = new StringBuilder();
            double[] start = ptlist.get(startIndex);//倒数第三个点
            double[] p1 = ptlist.get(endIndex);//倒数第二个点
            double[] p2 = ptlist.get(curIndex);//倒数第一个点
            // Entries are {lon, lat}, so the indexes are swapped to pass lat before lon.
            double d = LatLon.distance(p1[1], p1[0], p2[1], p2[0]);
            if (d > 5) {
                // 如果下个点离当前点的距离超过一定值, 则直接使用该点, 规避"走几条线"的现象
                oldLonLat[0] = p1[0];
                oldLonLat[1] = p1[1];
            } else {
                // 否则使用较前面的点
                oldLonLat[0] = start[0];
                oldLonLat[1] = start[1];
            }
            // Builds "lon,lat;lon,lat;lon,lat" from oldest to newest for routeUtils.yaw.
            points.append(start[0]).append(",").append(start[1]).append(";")
                    .append(p1[0]).append(",").append(p1[1]).append(";")
                    .append(p2[0]).append(",").append(p2[1]);
            // 如果偏航, 则重新调用
            boolean yaw = routeUtils.yaw(stRtree, points.toString());
            if (yaw && yawCnt <= YAW_LIMIT) {
                yawCnt++;//偏航计数
                return true;
            } else if (yaw && yawCnt > YAW_LIMIT) {
                // The fix still returns true, so the map is not updated while off route, whether
                // or not a request was sent.
                if (System.currentTimeMillis() - rspTime > 5000) {
                    getPathList(1);//距上次响应超过5秒才重新请求
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 请求chooseLink,并更新view
     *
     * @param oldLonLat
     * @param curLonLat
     */
    private void nav(double speed,Double[] curLonLat, Double[] oldLonLat) {
        // Matches the current fix to a link using the reference point from isYaw and the previous
        // match, then drives the voice, turn, tree and map updates from the result.
        ChooseLinkData data = routeUtils.chooseLink(
                curLonLat[0],//curLon
                curLonLat[1],//curLat
                oldLonLat[0],//oldlon
                oldLonLat[1],//oldlat
                lastPointRelLinkVo,
                stRtree,
                voicePointList,
                linkList );

        LinkVo linkVo = data.getPointRelLinkVo().getLinkVo();

        //更新超速提示
        if (linkVo != null && linkVo.getSpeed() < speed) {
            ZJXLMapBuilder.soundUtils.playOverSpeed((int) linkVo.getSpeed());
        }
        if (linkVo != null) {
            //更新转向信号灯
            updateNavRoadStatusView(linkVo.getLinkId(),curLonLat[0]+"",curLonLat[1]+"");
        }
        // The tree is rebuilt first, and then the match is cached. The next call needs both.
        stRtree = routeUtils.rebuildTree(data, stRtree, linkList);
        lastPointRelLinkVo = data.getPointRelLinkVo();// 将结果缓存给下一次计算


        //语音文先播报
        if (data.getVoicePoint()!=null){
            // Type "4" sets end, so every later fix is ignored, and ends the map navigation. Any
            // other type is passed to play.
            if (data.getVoicePoint().getType().equals("4")) {//如果是终点,则playEnd
                end = true;
                //结束导航
                mapView.endNav();
                ZJXLMapBuilder.soundUtils.playEnd();
            }else {
                ZJXLMapBuilder.soundUtils.play(data.getVoicePoint());
            }
        }
        String routeData = data.getRouteData();
        // When routeData is null or empty, neither the remaining distance nor the map route
        // changes for this fix.
        if (routeData != null && routeData.length()>0) {
            //剩余距离和剩余时间
            calDistance(data);
            //更新到离你最近的路段
            mapView.updateRoute(routeData, angle, speed);
        }
    }

    /**
     * 计算当前速度和方向角
     */
    private void calSpeedAngle() {
        // With one point, the angle comes from the point minus the destination. With more, it
        // comes from the previous point minus the current one. Speed is always the latest fix's
        // value.
        if (ptlist.size() == 1) {
            double[] pt = ptlist.get(0);
            speed = pt[2];
            angle = routeUtils.getAngle(pt[0] - endLon, pt[1] - endLat);
        } else if (ptlist.size() > 1) {
            double[] cur = ptlist.get(ptlist.size() - 1);
            double[] prev = ptlist.get(ptlist.size() - 2);
            speed = cur[2];
            angle = routeUtils.getAngle(prev[0] - cur[0], prev[1] - cur[1]);
        }
    }

    /**
     * 初始化luk link的转向信号灯
     *
     * @param relTurnSign 转向信号列表
     */
    private void initTurnSignalView(String relTurnSign) {
        //初始化转向信号灯
        turnSignalList.clear();
        if (!TextUtils.isEmpty(relTurnSign)) {
            String[] list = relTurnSign.split("\\|");
            for (int i = 0; i < list.length; i++) {
                String[] strArr = list[i].split(";");
                if (strArr.length < 4) {
                    return;
                }
                String[] linkItem = strArr[1].split(",");
                TurnSignalBean bean = new TurnSignalBean();
                bean.setNextAddress(strArr[3]);
                bean.setTurnSignId(strArr[0]);
                bean.setTurnSignType(strArr[2]);
                bean.setLon(linkItem[0]);
                bean.setLat(linkItem[1]);
                turnSignalList.add(bean);

            }
        }

        // Flags every link whose id matches a signal's id. The set call writes the same object
        // back.
        for (int i = 0; i < turnSignalList.size(); i++) {
            TurnSignalBean signalBean = turnSignalList.get(i);
            for (int j = 0; j < linkList.size(); j++) {
                LinkVo linkVo = linkList.get(j);
                if (linkVo.getLinkId().equals(signalBean.getTurnSignId())) {
                    linkVo.setTurn(true);
                    linkList.set(j,linkVo);
                }
            }
        }


    }

    /**
     * 更新速度显示
     */
    private void initSpeedView() {

        // The speed is shown as the raw double text, for example "12.5".
        speedText.setText(String.valueOf(speed));
    }

    /**
     * 更新转向信号灯
     *
     * @param
     */
    private void updateNavRoadStatusView(String currentLinkId, String curLon, String curLat) {
        Log.d("NavPage", "updateNavRoadStatusView--linkId:"+ currentLinkId);

        int currentNum = 0;
        for (int i = 0; i < linkList.size(); i++) {
            LinkVo linkVo = linkList.get(i);
            if (linkVo.getLinkId().equals(currentLinkId)) {
                currentNum = i;
                break;
            }
        }
        Log.d("NavPage", "updateNavRoadStatusView--CurrentNum:"+ currentNum);

        //获取有转弯信息的第一个路段的linkId
        currentLinkId =  "";
        for (int i = currentNum; i < linkList.size(); i++) {
            LinkVo linkVo = linkList.get(i);
            if (linkVo.isTurn()) {
                currentLinkId = linkVo.getLinkId();
                break;
            }
        }
        Log.d("NavPage", "updateNavRoadStatusView--currentLinkId:"+ currentLinkId);
        if (TextUtils.isEmpty(currentLinkId)){
            return;
        }

        for (int i = 0; i < turnSignalList.size(); i++) {
            TurnSignalBean bean = turnSignalList.get(i);
            if (currentLinkId.equals(bean.getTurnSignId())) {
                double value = LatLon.distance(Double.parseDouble(curLat), Double.parseDouble(curLon), Double.parseDouble(bean.getLat()), Double.parseDouble(bean.getLon()));
                // Locale.ROOT keeps '.' as the decimal point, so parseDouble reads the text back.
                // For example, 123.456 becomes "123.46" and then 123.46.
                String formatValue = String.format(Locale.ROOT, "%.2f", value);
                double distance = Double.parseDouble(formatValue);
                String formatDistance = String.valueOf(PelmelixUtil.formatDouble(distance));
                roadStatusView.updateInfo(formatDistance, bean.getNextAddress(), bean.getTurnSignType());
                roadStatusView.setVisibility(VISIBLE);
                break;
            }
        }
    }


    /**
     * 计算剩余距离和剩余时间
     *
     * @param data
     */
    private void calDistance(ChooseLinkData data) {
        // The progress is the share of the total length that has been driven. For example, a total
        // of 2000 with 500 left gives 0.75, so the bar shows 75. A value below 1, including a
        // negative one when more is left than the total, shows as 1.
        double navLeftLength = data.getLength();
        int time = (int) data.getTime();

        double percent = (navTotalLength - navLeftLength) / navTotalLength;
        int progress = (int) (percent * 100);
        seekBar.setProgress(Math.max(progress, 1));
        displayBottomView(time, Double.parseDouble(String.format(Locale.ROOT, "%.2f", navLeftLength)));
    }

    /**
     * 初始化剩余距离和剩余时间
     *
     * @param t
     */
    private void initDistanceTime(PathListRsp t) {

        // The remaining length of each new route becomes the total, so after a re-route the
        // progress is measured against the new route only.
        double navLeftLength = t.getLength();
        int time = (int) t.getTime();
        // 总长
        navTotalLength = navLeftLength;


        seekBar.setMax(100);
        seekBar.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        displayBottomView(time, Double.parseDouble(String.format(Locale.ROOT, "%.2f", navLeftLength)));
    }

    /**
     * 显示底部时间和距离
     *
     * @param time       总时间
     * @param navLeftLength 剩余距离
     */
    private void displayBottomView(int time, double navLeftLength) {
        // Lengths below 1000 are shown with 米. Larger ones are divided by 1000 first, so 1500
        // becomes 1.5 before formatDouble and is shown with 公里.
        String timeStr = PelmelixUtil.getDate(time);
        String distanceStr = "";
        if (navLeftLength < 1000) {
            distanceStr = PelmelixUtil.formatDouble(navLeftLength) + "米";
        } else {
            double km = navLeftLength / 1000;
            distanceStr = PelmelixUtil.formatDouble(km) + "公里";
        }

        exitLayout.setVisibility(VISIBLE);
        distanceText.setText(distanceStr);
        timeText.setText(timeStr);
        loadingText.setVisibility(GONE);
        distanceTimeLayout.setVisibility(VISIBLE);
    }

    /**
     * 解析语音播报点列表
     *
     * @param relVoicePoint 语音播报点数据
     */
    private void initVoicePointList(String relVoicePoint) {
        // Groups are separated by '|', and each group reads linkId:point;point. Each point has six
        // comma-separated fields. A point that fails to parse is logged and skipped. A group
        // without ':' fails outside the try block.
        voicePointList.clear();
        if (!TextUtils.isEmpty(relVoicePoint)) {
            String[] relVoicePointArr = relVoicePoint.split("\\|");
            for (String voicePointBean : relVoicePointArr) {
                String[] oneGroup = voicePointBean.split(":");//设置linkId和点的信息
                String linkId = oneGroup[0];
                for (String voicePoint : oneGroup[1].split(";")) {
                    try {
                        VoicePoint vp = new VoicePoint();
                        String[] voicePointInfo = voicePoint.split(",");//点信息的每一条
                        // lon,lat,0(畅通)1(缓行)2(拥堵),播报类型,进入某条路的id,播报内容
                        vp.setLinkId(linkId);
                        vp.setLon(Double.parseDouble(voicePointInfo[0]));
                        vp.setLat(Double.parseDouble(voicePointInfo[1]));
                        vp.setDisFlag(Integer.parseInt(voicePointInfo[2]));
                        vp.setType(voicePointInfo[3]);
                        vp.setTurnInLinkId(voicePointInfo[4]);
                        vp.setValue(voicePointInfo[5]);
                        voicePointList.add(vp);
                    } catch (Exception e) {
                        Log.e("gen vp err:", e.getMessage());
                    }
                }
            }
        }

    }

    /**
     * Gives "lon,lat;" for each history point, so the text ends with ';'. It is empty when there
     * is no history.
     */
    private String getBeginPoint() {
        StringBuilder sPoints = new StringBuilder();
        if (ptlist != null && ptlist.size() > 0) {
            for (double[] pt : ptlist) {
                sPoints.append(pt[0]);
                sPoints.append(",");
                sPoints.append(pt[1]);
                sPoints.append(";");
            }
        }
        return sPoints.toString();
    }

    /**
     * Exit shows the confirm bar and hides the exit bar, cancel reverses this, and confirm
     * finishes the host. The context must therefore be an Activity.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_exit) {//点击退出导航，弹出二次确认框
            exitTrueLayout.setVisibility(VISIBLE);
            exitLayout.setVisibility(INVISIBLE);

        }

        if (view.getId() == R.id.tv_cancle) {//点击取消，去掉二次确认框
            exitTrueLayout.setVisibility(GONE);
            exitLayout.setVisibility(VISIBLE);
        }

        if (view.getId() == R.id.tv_exit_true) {//点击确认，退出导航
            ((Activity)context).finish();
        }
    }

    /**
     * The owner must call this method. Otherwise the shared LocationListener keeps delivering
     * fixes.
     */
    public void onDestroy() {
        LocationListener.getInstance().stop();
    }
}
