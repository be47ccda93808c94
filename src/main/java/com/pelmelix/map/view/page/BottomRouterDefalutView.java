/*
 * Shows a search result's name and address in a bottom panel and forwards taps on its two action
 * areas to one SearchResultClickListener. Each constructor inflates the layout and wires both
 * areas to this view's onClick, so setData and setSearchResultClickListener can be called in any
 * order after construction.
 */
package com.pelmelix.map.view.page;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelmelix.map.R;

public class BottomRouterDefalutView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private LinearLayout navLayout, routerLayout;
    private TextView nameText, addressText;
    private SearchResultClickListener listener;


    public void setSearchResultClickListener(SearchResultClickListener listener) {

        this.listener = listener;
    }


    public BottomRouterDefalutView(Context context) {
        super(context);
        this.initView(context);
    }

    public BottomRouterDefalutView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public BottomRouterDefalutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {

        this.context = context;
        // Inflating with attachToRoot false and then calling addView makes the inflated layout
        // this view's single child.
        View view = LayoutInflater.from(context).inflate(R.layout.view_search_result, this, false);
        addView(view);
        nameText = view.findViewById(R.id.tv_name);
        addressText = view.findViewById(R.id.tv_address);
        navLayout = view.findViewById(R.id.ll_nav);
        routerLayout = view.findViewById(R.id.ll_router);
        navLayout.setOnClickListener(this);
        routerLayout.setOnClickListener(this);

    }

    /**
     * A null or empty address hides the address line so the name stands alone. Any non-empty
     * address makes the line visible again, so one instance can be reused across results.
     */
    public void setData(String name, String address) {

        if (TextUtils.isEmpty(address)) {
            addressText.setVisibility(GONE);
        } else {
            addressText.setVisibility(VISIBLE);
        }
        nameText.setText(name);
        addressText.setText(address);

    }

    @Override
    public void onClick(View v) {

        // Taps that arrive before a listener is set are dropped, not queued.
        if (listener == null) {
            return;
        }

        if (v.getId() == R.id.ll_nav) {
            listener.clickNav();
        }

        if (v.getId() == R.id.ll_router) {
            listener.clickRouter();
        }

    }

    public interface SearchResultClickListener {

        void clickNav();

        void clickRouter();
    }
}
