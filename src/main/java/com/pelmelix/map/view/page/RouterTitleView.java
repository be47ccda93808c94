/*
 * Inflates the title layout, keeps references to its four tappable views and registers itself as
 * their click listener, so every tap passes through onClick. onClick matches the view id to one
 * callback method. setText fills both fields, and goneChange or setChangeAndEditEnable switch the
 * swap button and field editing on or off.
 */
package com.pelmelix.map.view.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelmelix.map.R;

/**
 * Route title bar with begin and end fields, a back button and a swap button. Every tap is routed
 * to one RouterTitleCallBack.
 */
public class RouterTitleView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private ImageView backImage, changeImage;
    private TextView beginEdit, endEdit;
    private RouterTitleCallBack callBack;

    public void setCallBack(RouterTitleCallBack callBack) {
        this.callBack = callBack;
    }

    public RouterTitleView(Context context) {
        super(context);
        this.initView(context);
    }

    public RouterTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public RouterTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {

        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_router_title, this, false);
        addView(view);

        backImage = view.findViewById(R.id.iv_back);
        changeImage = view.findViewById(R.id.iv_change);
        beginEdit = view.findViewById(R.id.et_begin);
        endEdit = view.findViewById(R.id.et_end);

        backImage.setOnClickListener(this);
        changeImage.setOnClickListener(this);
        beginEdit.setOnClickListener(this);
        endEdit.setOnClickListener(this);


    }

    public void setText(String beginStr, String endStr) {

        beginEdit.setText(beginStr);
        endEdit.setText(endStr);

    }

    /**
     * Hides only the swap button; the fields stay enabled, unlike with
     * setChangeAndEditEnable(false).
     */
    public void goneChange() {
        changeImage.setVisibility(GONE);
    }

    /**
     * false hides the swap button and disables both fields. Disabled views perform no clicks, so
     * the begin and end callbacks stop firing until this is called with true. The back button is
     * never affected.
     */
    public void setChangeAndEditEnable(boolean flag) {

        int visible = flag ? VISIBLE : GONE;
        changeImage.setVisibility(visible);
        beginEdit.setEnabled(flag);
        endEdit.setEnabled(flag);
    }


    @Override
    public void onClick(View v) {

        // Taps before setCallBack are ignored. Each view id matches one branch, so a tap calls
        // exactly one callback method.
        if (callBack == null) {
            return;
        }

        if (v.getId() == R.id.iv_change) {
            callBack.change();
        }

        if (v.getId() == R.id.iv_back) {
            callBack.back();
        }

        if (v.getId() == R.id.et_begin) {
            callBack.begin();
        }

        if (v.getId() == R.id.et_end) {
            callBack.end();
        }

    }

    public interface RouterTitleCallBack {

        void change();

        void back();

        void begin();

        void end();
    }

}
