/*
 * Hosts the route page and gives it the search result bean, start coordinates and arrive type from
 * the intent, with -1 for missing numbers. Activity results and saved or restored state are all
 * forwarded to the page so it can handle them itself.
 */
package com.pelmelix.map.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.view.main.RouterPage;

public class RouterActivity extends FragmentActivity {
    private RouterPage page;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = new RouterPage(this);
        setContentView(page);
        Intent intent = getIntent();
        // A missing extra gives null, and an extra of another type makes this cast throw
        // ClassCastException.
        PoiKeyWordBean bean = (PoiKeyWordBean) intent.getSerializableExtra("poiKeyWord");
        double beginLat = intent.getDoubleExtra("beginLat", -1);
        double beginLon = intent.getDoubleExtra("beginLon", -1);
        int arriveType = intent.getIntExtra("arriveType", -1);
        page.initData(bean, beginLat, beginLon, arriveType);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        page.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 保存现场
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The page writes its own values into outState before super saves the view hierarchy
        // state.
        page.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * 恢复现场
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        page.onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }
}
