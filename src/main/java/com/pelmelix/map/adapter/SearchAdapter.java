/*
 * Backs a list of search results. notify() replaces the adapter's own list and refreshes the view.
 * getView binds each row's name and address and wires its arrive button to report the row index
 * through ArriveToCallBack. The callback field is read at click time, so it can be set before or
 * after rows appear.
 */
package com.pelmelix.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmelix.map.R;
import com.pelmelix.map.bean.PoiKeyWordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Search result rows: name, address and an "arrive to" button that reports the row's position.
 */
public class SearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<PoiKeyWordBean> list = new ArrayList<>();
    /**
     * May stay null, in which case arrive clicks do nothing.
     */
    private ArriveToCallBack arriveToCallBack;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows a copy of the given list, so positions index into it as it was at this call.
     */
    public void notify(List<PoiKeyWordBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void setArriveToCallBack(ArriveToCallBack arriveToCallBack) {
        this.arriveToCallBack = arriveToCallBack;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever notify() replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given; inflating against parent without attaching applies the
        // parent's layout params without adding the row twice.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        PoiKeyWordBean bean = list.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(bean.getName());
        ((TextView) view.findViewById(R.id.tv_address)).setText(bean.getAddress());
        // A new listener is set on every bind, replacing the one a recycled row carried from its
        // previous position, so the row reports its current index.
        view.findViewById(R.id.btn_arrive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arriveToCallBack != null) {
                    arriveToCallBack.arriveTo(position);
                }
            }
        });
        return view;
    }

    /**
     * Receives an index into the list last passed to notify().
     */
    public interface ArriveToCallBack {
        void arriveTo(int position);
    }
}
