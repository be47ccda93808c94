/*
 * Shows the search page and passes it the openType int extra from the launching intent, or -1 when
 * the intent lacks it.
 */
package com.pelmelix.map.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelmelix.map.view.main.SearchPage;

public class SearchActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SearchPage page = new SearchPage(this);
        setContentView(page);
        int openType = getIntent().getIntExtra("openType", -1);
        page.initData(openType);
    }
}
