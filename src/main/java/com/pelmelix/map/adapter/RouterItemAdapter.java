/*
 * Fills each route row from a RouteBean. The title comes from the row position, the time and
 * distance texts come from the bean, and one shared color for all three texts marks the checked
 * route.
 */
package com.pelmelix.map.adapter;

import android.content.Context;
import android.widget.TextView;

import com.pelmelix.map.R;
import com.pelmelix.map.bean.RouteBean;
import com.pelmelix.map.utils.PelmelixUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class RouterItemAdapter extends CommonAdapter {
    /**
     * The raw list must hold only RouteBean items, because convert casts each item to RouteBean.
     */
    public RouterItemAdapter(Context context, int layoutId, List datas) {
        super(context, layoutId, datas);
    }

    @Override
    protected void convert(ViewHolder viewHolder, Object item, int position) {
        RouteBean bean = (RouteBean) item;
        TextView tvTime = viewHolder.getView(R.id.tv_time);
        TextView tvDistance = viewHolder.getView(R.id.tv_distance);
        setText(tvTime, tvDistance, bean);
        if (position == 0) {
            viewHolder.setText(R.id.tv_title, "推荐线路");
        } else {
            // Later rows are numbered by position, so position 2 shows 线路2.
            viewHolder.setText(R.id.tv_title, "线路" + position);
        }
        if (bean.isChecked()) {
            setTextColor(viewHolder,R.color.color_00C46F);
        } else {
            setTextColor(viewHolder, R.color.color_333333);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);
    }

    private void setText(TextView tvTime, TextView tvDistance, RouteBean bean) {
        double time = bean.getTime();
        double length = bean.getLength();
        // Any fractional part of the time is dropped by the int cast before getDate formats it.
        tvTime.setText(PelmelixUtil.getDate((int) time));
        // Lengths under 1000 are shown with 米. Longer ones are divided by 1000 and shown with 公里,
        // so 2500 becomes formatDouble(2.5) followed by 公里.
        if (length < 1000) {
            tvDistance.setText(PelmelixUtil.formatDouble(length) + "米");
        } else {
            tvDistance.setText(PelmelixUtil.formatDouble(length / 1000) + "公里");
        }
    }

    /**
     * Title, time and distance all get the same color resource id, which the holder resolves.
     */
    private void setTextColor(ViewHolder vh, int color) {
        vh.setTextColorRes(R.id.tv_title, color);
        vh.setTextColorRes(R.id.tv_time, color);
        vh.setTextColorRes(R.id.tv_distance, color);
    }
}
