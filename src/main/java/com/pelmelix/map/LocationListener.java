/*
 * Keeps one AMap location client that asks for a high-accuracy fix every 1000 ms and passes each
 * fix to two optional callbacks. getInstance builds the client from ZJXLMapBuilder.context. Either
 * setter stores its callback and starts updates, and stop destroys the client and clears the
 * singleton. Every error-free fix goes to the plain callback. The route callback fires only when
 * the fix is farther from the previous fix than a speed-based threshold, and it gets a count that
 * runs from 1 to 10.
 */
package com.pelmelix.map;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelmelix.map.utils.PelmelixUtil;

//采用距离判断和速度判断相结合的方式过滤定位点：
// 速度<25km/h 且速度>10km/h 时，取距离临界值为 3m；速度<=10km/h 时，取距离临界值为 2m；其他情况均为 5m
public class LocationListener {

    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private LocationCallBack locationCallBack;
    private OnlyLocationCallBack onlyLocationCallBack;
    /**
     * Number of filtered callbacks sent so far. It runs 1..10 and then wraps to 0.
     */
    private int time = 0;
    /**
     * Start at 0,0, so the first fix after a reset is measured against the point 0,0.
     */
    private double lastLat=0;
    private double lastLon=0;

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private volatile static LocationListener instance;

    public  static LocationListener getInstance(){
        if(instance==null){
            synchronized (LocationListener.class){
                if(instance==null){
                    instance=new LocationListener();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the static ZJXLMapBuilder.context at construction, so the client is bound to whatever
     * it holds at that moment.
     */
    public LocationListener() {
        initAMapLocationUtil(ZJXLMapBuilder.context);
    }

    /**
     * Stops updates, destroys the client and drops the singleton. The next getInstance builds a new
     * client, and callbacks set here are not carried over.
     */
    public void stop(){
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        instance=null;
    }



    /**
     * Attaches the listener and options but does not start updates; only the two setters call
     * startLocation.
     */
    private void initAMapLocationUtil(Context context) {
        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
            /* 设置定位模式为AMapLocationMode. Hight_Accuracy，高精度模式。
             AMapLocationMode.Battery_Saving，低功耗模式。
             AMapLocationMode.Device_Sensors，仅设备模式。
             */
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            /* 设置定位间隔,单位毫秒
             */
        mLocationOption.setInterval(1000);
            /*可选，设置是否获取最新的定位结果
             */
        mLocationOption.setOnceLocationLatest(true);
            /*
             可选，设置网络请求超时时间，单位毫秒。
             在仅设备模式下无效
             */
        mLocationOption.setHttpTimeOut(10000);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Replaces any earlier plain callback and starts updates without resetting the counter or the
     * last point.
     */
    public void setOnlyLocationCallBack(OnlyLocationCallBack onlyLocationCallBack) {
        this.onlyLocationCallBack = onlyLocationCallBack;
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Resets the counter and the last point, so the new callback's first reported fix gets time 1.
     */
    public void setLocationListener(LocationCallBack locationCallback) {
        Log.d("RouterPage","setLocationListener---in");
        this.locationCallBack = locationCallback;
        time = 0;
        lastLat=0;
        lastLon=0;
        index = 0;
        routePoints = routeString.split(";");
        //启动定位
        mLocationClient.startLocation();
    }

    //路线坐标点（经度,纬度），以分号分隔
    private String routeString = "116.28908266868937,40.043922071997684;116.28922300630482,40.04394705607018;116.28940139170344,40.04397337637653;116.28957683328598,40.04400456564815;116.2897566575234,40.04404024062691;116.28983092347742,40.04405123184631;116.28994517552971,40.04407274881373;116.29014096058059,40.044104137059776;116.29027045279916,40.044120040599296;116.29034683845792,40.0441412075059;116.29040588372708,40.04413198579738;116.29042182407692,40.04411133398335;116.29043163352297,40.04405909664547;116.29044211614064,40.044015307722134;116.29047152516112,40.04394248161066;116.290480781598,40.04387947635749;116.29052109527808,40.04374689773641;116.29053703562792,40.04371685885869;116.2905531920737,40.0436412679386;116.2905791281705,40.04357909258192;116.29062013859627,40.04348699913149;116.2906342490064,40.043430573209406;116.29065264171774,40.04335641385282;116.29066122498305,40.04332825222838;116.2908462201344,40.04333977044473;116.29084533053944,40.04341890022755;116.29083238442807,40.04352529712921;116.29078806151344,40.043636389412285;116.29075830608461,40.04377130962558;116.29071577611147,40.043932375688456;116.29068937246163,40.04404722688179;116.29066083371842,40.044180801395584;116.29078647615503,40.044224382169574;116.29096351570158,40.04426375881914;116.29115723916446,40.04429427971428;116.2913166508483,40.04433031849089;116.29146214726325,40.04434689861773;116.29165648168826,40.04437565174021;116.29177055644368,40.04439660488521";
    private String[] routePoints;
    int index=0;

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null fix or a nonzero error code is dropped without updating the last point.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    double lat = amapLocation.getLatitude();
                    double lon = amapLocation.getLongitude();
                    // The SDK reports meters per second. For example, 5 m/s becomes 18 km/h.
                    double speed = amapLocation.getSpeed() * 3.6; //返回是以米/每秒为单位，换算为千米/小时

                    // The plain callback receives every valid fix, before and regardless of the
                    // distance filter.
                    if (onlyLocationCallBack != null){
                        double[]locationGeo = new double[]{lat, lon};
                        Log.d("RouterPage","onLocationChanged---before onlyLocationCallBack");
                        onlyLocationCallBack.location(locationGeo, PelmelixUtil.formatDouble(speed));
                    }
                    //求出上一个定位点距现在定位点的距离来
                    double distance= PelmelixUtil.getDistance(lat,lon,lastLat,lastLon);
                    // Worked cases: 18 km/h gives 3 m, exactly 10 km/h gives 2 m, and exactly 25
                    // km/h fails both tests and gives 5 m. Every branch overwrites this initial
                    // value.
                    int d=5;
                    //设定速度临界值
                    if (speed < 25 && speed > 10) {
                        d=3;
                    } else if(speed <= 10){
                        d=2;
                    }else{
                        d=5;
                    }
                    Log.d("RouterPage","onLocationChanged---distance:"+distance+",d:"+d);
                    Log.d("RouterPage","onLocationChanged---distance > d:"+(distance > d));
                    Log.d("RouterPage","onLocationChanged---locationCallBack != null:"+(locationCallBack != null));
                    //移动距离超过临界值时回调
                    if (locationCallBack != null && distance > d) {
                        double[]locationGeo = new double[]{lat, lon};
                        time++;
                        Log.d("RouterPage","onLocationChanged---before locationCallback");
                        locationCallBack.location(locationGeo, PelmelixUtil.formatDouble(speed), time);
                        // After the tenth callback the counter returns to 0, so the next callback
                        // gets 1.
                        if (time == 10){//计数满10次后重置
                            time = 0;
                        }
                    }
                    //将之前的点和定位点赋值替换起来
                    lastLat=lat;
                    // Updated on every valid fix, even a filtered one, so distance is measured
                    // from the previous fix and not the last reported one. At 3.6 km/h with
                    // one-second fixes, each step is about 1 m against a 2 m threshold, so such
                    // movement may never be reported.
                    lastLon=lon;
                }
            }
        }
    };

    public interface LocationCallBack {
        /**
         * locationGeo holds latitude then longitude, and speed is in km/h passed through
         * PelmelixUtil.formatDouble.
         */
        void location(double[] locationGeo, double speed, int time);
    }

    // only need location
     public interface OnlyLocationCallBack {
        /**
         * Same array order and speed units as LocationCallBack, but without the counter.
         */
        void location(double[] locationGeo,double speed);
    }
}
