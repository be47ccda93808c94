package com.pelmelix.map.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pelmelix.map.LatLon;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

/**
 * Number, distance, time and screen helpers shared by the pages.
 */
public class PelmelixUtil {

    /**
     * Rounds half up to two decimal places, e.g. 12.345 gives 12.35.
     */
    public static double formatDouble(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Distance in metres between (lat, lon) and (lastLat, lastLon).
     */
    public static double getDistance(double lat, double lon, double lastLat, double lastLon) {
        return LatLon.distance(lat, lon, lastLat, lastLon);
    }

    /**
     * Seconds as readable text: 3900 gives "1小时5分钟", 300 gives "5分钟", 40 gives "40秒".
     */
    public static String getDate(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        }
        if (minutes > 0) {
            return minutes + "分钟";
        }
        return seconds + "秒";
    }

    /**
     * "beginLon,beginLat;endLon,endLat"
     */
    public static String getBeginEndPosition(double beginLon, double beginLat, double endLon, double endLat) {
        return beginLon + "," + beginLat + ";" + endLon + "," + endLat;
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static int getPhoneWidthDP(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return (int) (dm.widthPixels / dm.density);
    }

    public static int getPhoneHeightDP(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return (int) (dm.heightPixels / dm.density);
    }

    /**
     * Focuses the view (or its first focusable child) and shows the keyboard once it is attached.
     */
    public static void showKeyboard(Context context, final View view) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                View focused = view.findFocus();
                imm.showSoftInput(focused != null ? focused : view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
