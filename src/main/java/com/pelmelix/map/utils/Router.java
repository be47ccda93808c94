package com.pelmelix.map.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelmelix.map.activity.NavActivity;
import com.pelmelix.map.activity.RouterActivity;
import com.pelmelix.map.activity.SearchActivity;
import com.pelmelix.map.bean.PoiKeyWordBean;

/**
 * Moves between the screens. The search is opened for a result (request code 9999) so that a
 * point picked for the route screen (openType 2 = start, 3 = end) comes back to
 * RouterPage.onActivityResult; openType 1 (from the home map) opens the route screen instead.
 */
public class Router {
    public static final int REQUEST_SEARCH = 9999;

    public static void startSearch(Context context, int openType) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("openType", openType);
        ((Activity) context).startActivityForResult(intent, REQUEST_SEARCH);
    }

    /**
     * arriveType 1 plans the route at once, -1 shows the place first.
     */
    public static void startSearchResult(Context context, PoiKeyWordBean bean, int openType, int arriveType) {
        if (openType == 2 || openType == 3) {
            Intent data = new Intent();
            data.putExtra("openType", openType);
            data.putExtra("poiKeyWord", bean);
            Activity activity = (Activity) context;
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            Intent intent = new Intent(context, RouterActivity.class);
            intent.putExtra("poiKeyWord", bean);
            intent.putExtra("arriveType", arriveType);
            context.startActivity(intent);
        }
    }

    public static void startNav(Context context, double lat, double lon, String bindPoints, String vehicleNo) {
        Intent intent = new Intent(context, NavActivity.class);
        intent.putExtra("targeLat", lat);
        intent.putExtra("targeLon", lon);
        intent.putExtra("bindPoints", bindPoints);
        intent.putExtra("vehicleNo", vehicleNo);
        context.startActivity(intent);
    }
}
