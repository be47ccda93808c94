/*
 * Hosts the navigation page and passes it the target coordinates, bind points and vehicle number
 * from the intent, with -1 for a missing coordinate. Only a second back press within one second
 * closes the screen. Destruction reaches the page before the activity's own onDestroy runs.
 */
package com.pelmelix.map.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelmelix.map.utils.ToastUtils;
import com.pelmelix.map.view.main.NavPage;

public class NavActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = new NavPage(this);
        setContentView(page);
        Intent intent = getIntent();
        double lat = intent.getDoubleExtra("targeLat", -1);
        double lon = intent.getDoubleExtra("targeLon", -1);
        String bindPoints = intent.getStringExtra("bindPoints");
        String vehicleNo = intent.getStringExtra("vehicleNo");
        page.initData(lat, lon, bindPoints, vehicleNo);
    }

    /**
     * 连按两次返回键退出导航
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event counts, so key-up events and auto-repeats from a held key take
        // the normal path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            return exit();
        }
        return super.dispatchKeyEvent(event);
    }

    private NavPage page;

    @Override
    protected void onDestroy() {
        page.onDestroy();
        super.onDestroy();
    }

    private long lastTime;

    private boolean exit() {
        ToastUtils.show(this, "再按一次退出导航");
        long time = System.currentTimeMillis();
        // lastTime starts at 0, so the first press always just records a time. Presses at 0 and
        // 700 ms finish; with presses at 0 and 1500 ms, the second becomes the new reference.
        if (time - lastTime < 1000) {
            finish();
            return true;
        } else {
            lastTime = time;
            // Returning without calling super keeps this press from reaching the default back
            // handling.
            return false;
        }
    }
}
