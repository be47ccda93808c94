/*
 * Shows a loading image whose animation runs only while the view is visible. initView loads the
 * Animation once and starts it at once. setVisibility restarts that same Animation on VISIBLE and
 * clears it for any other value, so hiding the view stops the image animating.
 */
package com.pelmelix.map.view.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelmelix.map.R;

public class NavRoadLoadingView extends RelativeLayout {

    private ImageView iv_loading;
    private Context context;
    private Animation animation;

    public NavRoadLoadingView(Context context) {
        super(context);
        this.initView(context);
    }

    public NavRoadLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public NavRoadLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_nav_road_loading, this, false);
        addView(view);
        iv_loading = view.findViewById(R.id.iv_loading);
        animation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        iv_loading.startAnimation(animation);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // The super call runs first, so the visibility always changes. Only VISIBLE restarts the
        // animation; INVISIBLE and GONE both clear it.
        if (visibility == View.VISIBLE) {
            iv_loading.startAnimation(animation);
        } else {
            iv_loading.clearAnimation();
        }
    }

    private void initData() {

    }
}
