/*
 * Collects map settings through the nested builder, and build() copies them into public static
 * fields that the rest of the process reads as shared configuration. Any of the three page
 * addresses left null or empty is replaced with a fixed default, and a SoundUtils is created from
 * the same context. Each build overwrites the statics, so the last build wins, and the fields stay
 * unset until the first build.
 */
package com.pelmelix.map;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class ZJXLMapBuilder {
    private ZJXLMapBuilder(Builder builder) {
        context = builder.context;
        appId = builder.appId;
        map_choose = builder.mapChooseUrl;
        map_navigation = builder.mapNavigationUrl;
        mapBaseUrl = builder.mapBaseUrl;
        // The context must be an Application instance, since any other Context type makes this
        // cast throw ClassCastException.
        soundUtils = new SoundUtils((Application) context);
        // isEmpty is true for both null and "", so a builder field that was never set falls back
        // to the default here.
        if (TextUtils.isEmpty(map_choose)) {
            map_choose = "http://test-api.example/map/choose.jsp";
        }
        if (TextUtils.isEmpty(map_navigation)) {
            map_navigation = "http://test-api.example/map/navigation.jsp";
        }
        if (TextUtils.isEmpty(mapBaseUrl)) {
            mapBaseUrl = "http://demo.example:12001/app/";
        }
    }

    public static class Builder {
        private final Context context;
        private final String appId;
        private String mapChooseUrl;
        private String mapNavigationUrl;
        private String mapBaseUrl;

        public Builder(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        /**
         * 选路页面地址
         */
        public Builder mapChooseUrl(String mapChooseUrl) {
            this.mapChooseUrl = mapChooseUrl;
            return this;
        }

        /**
         * 导航页面地址
         */
        public Builder mapNavigationUrl(String mapNavigationUrl) {
            this.mapNavigationUrl = mapNavigationUrl;
            return this;
        }


        public Builder mapBaseUrl(String mapBaseUrl) {
            this.mapBaseUrl = mapBaseUrl;
            return this;
        }

        public ZJXLMapBuilder build() {
            return new ZJXLMapBuilder(this);
        }
    }


    //============全局变量begin=============
    public static Context context;
    public static String appId;
    public static String map_choose;
    public static String map_navigation;
    public static String mapBaseUrl;

    public static SoundUtils soundUtils;
    //============全局变量end=============
}
