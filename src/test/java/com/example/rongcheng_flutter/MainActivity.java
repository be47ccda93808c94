package com.example.rongcheng_flutter;

import android.app.Activity;

/** The Flutter host's Activity, which RouterPage looks up by name; it counts the route page's back calls. */
public class MainActivity extends Activity {
    public int routePageBacks;

    private void routePageBack() {
        routePageBacks++;
    }
}
