/*
 * Wraps a WebView that shows a map page and drives it by loading javascript: URLs built from the
 * method arguments. Setup turns on JavaScript, storage and geolocation, and registers a bridge
 * object whose setTxt lets the page send text back. That text passes through a Handler to the
 * registered MapClickListener. Screen size in dp is read once at construction and reused by
 * resize().
 */
package com.pelmelix.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmelix.map.utils.PelmelixUtil;

public class ZJXLMapView extends WebView {
    private Context context;

    private int phoneWidth;

    private int phoneHeight;

    public ZJXLMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation") public ZJXLMapView(Context context) {
        super(context);
        initView(context);
    }

    @SuppressWarnings("deprecation") public ZJXLMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Every constructor ends here, so the view must be created with an Activity context, because
     * both size lookups cast to Activity.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"}) private void initView(Context context) {
        this.context = context;
        phoneWidth = PelmelixUtil.getPhoneWidthDP((Activity) context);
        phoneHeight = PelmelixUtil.getPhoneHeightDP((Activity) context);
        WebSettings settings = this.getSettings();
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(false); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setUseWideViewPort(true); // 设置为使用webview推荐的窗口
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true); // 启用JavaScript
        settings.setGeolocationEnabled(true); // 开启地理定位
        // Exposes JSInterface to page scripts under the name injectedObject, and only its setTxt
        // method carries the annotation that makes it callable.
        addJavascriptInterface(new JSInterface(), "injectedObject");
    }

    /**
     * 转义后放入JavaScript单引号字符串
     */
    private static String escapeJs(String s) {
        // A null route returns null, which the string concatenation in the callers then writes as
        // the word null.
        if (s == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of a
        // quote is not doubled again; for example it's becomes it\'s.
        return s.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * 设置起点
     */
    public void addStartPoint(double lon, double lat) {
        // Doubles are concatenated with Java's toString, e.g. 116.4 and 39.9 give
        // addStartPoint(116.4,39.9).
        this.loadUrl("javascript:addStartPoint(" + lon + "," + lat + ")");
    }

    /**
     * 设置终点
     */
    public void addEndPoint(double lon, double lat) {
        this.loadUrl("javascript:addEndPoint(" + lon + "," + lat + ")");
    }

    /**
     * 重置map size
     */
    public void resize() {
        // Width is passed quoted and height bare, so 360 by 640 dp produces resize('360',640).
        this.loadUrl("javascript:resize('" + phoneWidth + "'," + phoneHeight + ")");
    }

    /**
     * 回到当前位置
     */
    public void toCenter(double lon, double lat) {
        this.loadUrl("javascript:toCenter(" + lon + "," + lat + ")");
    }

    /**
     * 添加当前位置
     */
    public void addCurrentPoint(double lon, double lat) {
        this.loadUrl("javascript:addCurrentPoint(" + lon + "," + lat + ")");
    }

    /**
     * 规划路径
     *
     * @param route 路线
     * @param lon 当前位置经度
     * @param lat 当前位置纬度
     */
    public void planRoute(String route, double lon, double lat) {
        // Only lat is quoted here: route r at 116.4, 39.9 gives planRoute('r',116.4,'39.9').
        this.loadUrl("javascript:planRoute('" + escapeJs(route) + "'," + lon + ",'" + lat + "')");
    }

    /**
     * 开始导航
     *
     * @param route 路线
     * @param angle 方向角
     * @param speed 速度
     */
    public void startNav(String route, double angle, double speed) {
        // Speed is sent as text with a km/h suffix, so 30.0 becomes '30.0km/h'.
        this.loadUrl("javascript:startNav('" + escapeJs(route) + "'," + angle + ",'" + speed + "km/h')");
    }

    /**
     * 结束导航
     */
    public void endNav() {
        this.loadUrl("javascript:endNav()");
    }

    /**
     * setZoomIn
     */
    public void setZoomIn() {
        this.loadUrl("javascript:setZoomIn()");
    }

    /**
     * setZoomOut
     */
    public void setZoomOut() {
        this.loadUrl("javascript:setZoomOut()");
    }

    /**
     * @param route 路线
     * @param angle 方向角
     * @param speed 速度
     */
    public void updateRoute(String route, double angle, double speed) {
        this.loadUrl("javascript:updateRoute('" + escapeJs(route) + "'," + angle + ",'" + speed + "km/h')");
    }

    /**
     * Bridge calls arrive on a WebView background thread. This Handler is bound to the thread that
     * built the view, so it carries the text across and the listener runs on that thread. If no
     * listener is set, the message is dropped.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = msg.getData().getString("data");
            if (clickListener != null) {
                clickListener.click(data);
            }
        }
    };

    class JSInterface {
        @JavascriptInterface public void setTxt(String str) {
            // The text travels in the Bundle under the key data, and handleMessage reads it back
            // from there.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("data", str);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    private MapClickListener clickListener;

    /**
     * Replaces any earlier listener, and passing null stops delivery.
     */
    public void setMapClickListener(MapClickListener listener) {
        clickListener = listener;
    }

    public interface MapClickListener {
        void click(String result);
    }
}
