/*
 * Shows a RouterPage as a Flutter platform view. When creation params are present, it fills one
 * PoiKeyWordBean from them and passes it to the page's initData. isStartPoint decides whether the
 * start fields or the end fields feed the bean's coordinates, name and point strings. Storage and
 * location permissions are then requested whether or not params were given. getView returns the
 * same page, and dispose does nothing.
 */
package com.pelmelix.plugin.map.router;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.view.main.RouterPage;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;

import java.util.List;
import java.util.Map;

public class RouterView implements PlatformView {

    private RouterPage routerPage;

    public RouterView(final Context context, BinaryMessenger messenger, int id, Map<String, Object> params) {
        routerPage = new RouterPage(context);
        // With null params the page gets no initData call and only the permission request follows.
        if (null != params) {
            Log.d("RouterView","params:"+params);
            String sAddress = (String) params.get("sAddress");
            String eAddress = (String) params.get("eAddress");
            String vehicleNo = (String) params.get("vehicleNo");
            String sPoint = (String) params.get("sPoint");
            String bindPoints = (String) params.get("bindPoints");
            String ePoint = (String) params.get("ePoint");
            // This is an unboxing cast: if "isStartPoint" is absent, get returns null and the cast
            // throws NullPointerException.
            boolean isStartPoint = (boolean) params.get("isStartPoint");
            // -1 marks a missing point, as in RouterActivity.
            String lat="-1";
            String lon="-1";
            // The chosen point string is read as "lon,lat". For example, "121.47,31.23" gives lon
            // "121.47" and lat "31.23". Parts after the second are ignored, and with fewer than
            // two parts both values stay "-1".
            if(isStartPoint){
                if (!TextUtils.isEmpty(sPoint)) {
                    String[] split = sPoint.split(",");
                    if (split.length>1){
                        lon = split[0];
                        lat = split[1];
                    }
                }
            }else{
                if (!TextUtils.isEmpty(ePoint)) {
                    String[] split = ePoint.split(",");
                    if (split.length>1){
                        lon = split[0];
                        lat = split[1];
                    }
                }
            }
            PoiKeyWordBean poiKeyWordBean = new PoiKeyWordBean();
            // The address is left empty; the text the user sees comes from the name set below.
            poiKeyWordBean.setAddress("");
            // parseDouble throws NumberFormatException when a part is not numeric, for example
            // "abc,31.23".
            poiKeyWordBean.setLat(Double.parseDouble(lat));
            poiKeyWordBean.setLon(Double.parseDouble(lon));
            if(isStartPoint){
                poiKeyWordBean.setName(sAddress);
            }else {
                poiKeyWordBean.setName(eAddress);
            }
            poiKeyWordBean.setVehicleNo(vehicleNo);
            // For a start point bindPoints is cleared and sPoint goes into ePoint. For an end
            // point, bindPoints and ePoint are passed on unchanged.
            if(isStartPoint){
                poiKeyWordBean.setBindPoints("");
                poiKeyWordBean.setePoint(sPoint);
            }else {
                poiKeyWordBean.setBindPoints(bindPoints);
                poiKeyWordBean.setePoint(ePoint);
            }
            routerPage.initData(poiKeyWordBean,-1,-1,1);
        }
        permission(context);
    }


    @Override
    public View getView() {
        return routerPage;
    }

    @Override
    public void dispose() {


    }

    /**
     * Requests the storage and location permissions once; a denial is not requested again.
     */
    private void permission(final Context context) {
        Acp.getInstance(context).request(new AcpOptions.Builder()
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).build(), new AcpListener() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied(List<String> permissions) {
            }
        });

    }

}
