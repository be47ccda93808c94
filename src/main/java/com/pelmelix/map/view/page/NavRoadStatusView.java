/*
 * Shows the next navigation maneuver: the remaining distance, the road name, a label reading
 * either arrive or enter, and a turn icon. updateInfo is the only setter, and it maps a one-letter
 * turn code to both the label and the icon.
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

public class NavRoadStatusView extends LinearLayout {

    private Context context;
    private TextView disText, roadText;
    private ImageView directionImage;
    private TextView arrivedText;

    public NavRoadStatusView(Context context) {
        super(context);
        this.initView(context);
    }

    public NavRoadStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public NavRoadStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {

        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_nav_road_status, this, false);
        addView(view);

        directionImage = view.findViewById(R.id.iv_direction);
        disText = view.findViewById(R.id.tv_road_distance);
        roadText = view.findViewById(R.id.tv_road_name);
        arrivedText = view.findViewById(R.id.arrived_text);
    }

    /**
     * "E" switches the label to the arrival text and shows the end icon. "R", "L" and "U" show the
     * right, left and U-turn icons with the enter label. Any other code, including null, keeps the
     * enter label and leaves the previous icon in place, because no branch resets the image.
     */
    public void updateInfo(String dis, String name, String turn) {
        disText.setText(dis);
        roadText.setText(name);
        if("E".equals(turn)){
            arrivedText.setText("到达");
        }else{
            arrivedText.setText("进入");
        }

        if ("R".equals(turn)) {
            directionImage.setImageResource(R.drawable.nav_right);
        } else if ("L".equals(turn)) {
            directionImage.setImageResource(R.drawable.nav_left);
        } else if ("U".equals(turn)) {
            directionImage.setImageResource(R.drawable.nav_turn_fill);
        }
        else if ("E".equals(turn)) {
            directionImage.setImageResource(R.drawable.nav_end);
        }
    }
}
