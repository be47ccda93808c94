/*
 * A keyword search screen for points of interest. Typed text and explicit searches both query
 * MapApi.poiKeyWord, and each successful response replaces the list shown. Tapping a result, or
 * its arrive action, stamps the point's coordinates into ePoint and forwards it with openType
 * through Router.startSearchResult. initData must run before use, since it sets openType and
 * creates the adapter the list callbacks use.
 */
package com.pelmelix.map.view.main;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.pelmelix.base.view.LoadingDialog;
import com.pelmelix.map.R;
import com.pelmelix.map.adapter.SearchAdapter;
import com.pelmelix.map.bean.PoiKeyWordBean;
import com.pelmelix.map.net.HttpRequest;
import com.pelmelix.map.net.MapApi;
import com.pelmelix.map.req.PoiKeywordReq;
import com.pelmelix.map.rsp.PoiKeyWordRsp;
import com.pelmelix.map.utils.Router;
import com.pelmelix.map.utils.PelmelixUtil;
import com.pelmelix.map.utils.ToastUtils;
import com.pelmelix.map.view.page.SearchView;

import java.util.ArrayList;

/**
 * describe:搜索页面
 */
public class SearchPage extends LinearLayout {

    /**
     * Passed through unchanged to the result screen; RouterPage uses 2 for the start point and 3
     * for the destination.
     */
    private int openType;
    private SearchView searchView;
    private ListView listView;
    /**
     * Shared by the response callback and both click handlers; click positions index into it, so
     * it must match what the adapter shows.
     */
    private ArrayList<PoiKeyWordBean> showLists = new ArrayList<>();
    private SearchAdapter adapter;
    private Context context;

    public SearchPage(Context context) {
        super(context);
        initView(context);
    }

    public SearchPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.page_search, this, false);
        addView(inflate);
        searchView = inflate.findViewById(R.id.ll_search);
        listView = inflate.findViewById(R.id.lv);
    }

    public void initData(int openType) {
        this.openType = openType;
        initSearch();
        initListView();
    }


    private void initSearch() {
        searchView.setSearchCallBack(new SearchView.SearchCallBack() {
            @Override
            public void leftClick() {
                ((Activity) context).finish();
            }

            @Override
            public void searchClick(String str) {
                // An explicit search shows the loading dialog; real-time searches while typing run
                // without it.
                getPoi(str, true);
            }

            @Override
            public void searchRealTime(String str) {
                getPoi(str, false);
            }


        });
    }

    private void initListView() {
        adapter = new SearchAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PoiKeyWordBean beginBean = showLists.get(position);
                // The bean in the list is changed in place, and ePoint gets the "lon,lat" form
                // that RouterPage parses.
                beginBean.setePoint(beginBean.getLon()+","+beginBean.getLat());
                Router.startSearchResult(context, beginBean, openType,-1);
                //回到上一个界面立马收软键盘具体原因不明
                PelmelixUtil.hideKeyboard((Activity) context);
            }
        });
        adapter.setArriveToCallBack(new SearchAdapter.ArriveToCallBack() {
            @Override
            public void arriveTo(int position) {
                PoiKeyWordBean beginBean = showLists.get(position);
                beginBean.setePoint(beginBean.getLon()+","+beginBean.getLat());
                // This differs from a plain tap only in the last argument: 1 instead of -1.
                Router.startSearchResult(context, beginBean, openType, 1);
                PelmelixUtil.hideKeyboard((Activity) context);
            }
        });
    }


    /**
     * A new dialog is made on every call and kept for this request, so a later search does not
     * take its place. onEnd dismisses it only when it was shown.
     */
    private void getPoi(String key, boolean showLoadingBg) {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        if (showLoadingBg) {
            loadingDialog.show();
        }
        PoiKeywordReq req = new PoiKeywordReq();
        // needRoad is sent as null for every search.
        req.setNeedRoad(null);
        req.setKeyword(key);
        MapApi.getInstance().poiKeyWord(req, new HttpRequest.NetResponseListener<PoiKeyWordRsp>() {

            @Override
            public void onSuccessful(PoiKeyWordRsp data) {
                // Each successful response clears the list first, so the response that arrives
                // last decides what is shown.
                showLists.clear();

                if (null != data) {
                    ArrayList<PoiKeyWordBean> poiList = data.getPoiList();
                    if (null != poiList && poiList.size() > 0) {
                        showLists.addAll(poiList);
                    }
                }
                adapter.notify(showLists);
                // An empty or missing result list leaves the list empty and shows a toast.
                if (null == showLists || showLists.size() == 0) {
                    ToastUtils.show(context, "暂无该地点");
                }

            }


            @Override
            public void onEnd() {
                if (showLoadingBg) {
                    loadingDialog.dismiss();
                }
            }
        });
    }


}
