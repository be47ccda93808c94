/*
 * A search bar that reports typed text to a SearchCallBack in two ways: at once through
 * searchClick when the search button is tapped, and through a debounced searchRealTime once typing
 * pauses. Each text change posts a delayed message to a SearchHandler. The handler holds its own
 * copy of the callback, so setSearchCallBack updates both the view's field and the handler's.
 */
package com.pelmelix.map.view.page;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.pelmelix.map.R;
import com.pelmelix.map.utils.PelmelixUtil;

import java.lang.ref.WeakReference;

public class SearchView extends LinearLayout {

    private EditText searchEdit;
    private SearchCallBack callBack;
    private SearchHandler handler;
    private static final int SEARCH_WHAT = 1;
    /**
     * Debounce delay in milliseconds, passed to sendMessageDelayed.
     */
    private static final int INTERVAL = 300;

    /**
     * The handler is created at the end of initView with the callback as it was then, which is
     * null during construction. This forwarding is what gives the handler a callback.
     */
    public void setSearchCallBack(SearchCallBack callBack) {
        this.callBack = callBack;
        if (handler != null) {
            handler.setSearchCallBack(callBack);
        }
    }

    public SearchView(Context context) {
        super(context);
        this.initView(context);
    }

    public SearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public SearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_search, this, false);
        addView(view);
        searchEdit = view.findViewById(R.id.et_search);
        searchEdit.setHint("请输入地址搜索");
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);

        PelmelixUtil.showKeyboard(context, this);

        ImageView backImage = view.findViewById(R.id.iv_back);
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.leftClick();
                }
            }
        });

        view.findViewById(R.id.tv_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text is ignored, so searchClick never receives an empty key.
                String search = searchEdit.getText().toString();
                if (TextUtils.isEmpty(search)) {
                    return;
                }
                if (callBack != null) {
                    callBack.searchClick(search);
                }

            }
        });

        ImageView cancleImage = view.findViewById(R.id.iv_cancle);
        cancleImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged with empty text, which drops a search queued
                // within the last INTERVAL.
                searchEdit.setText("");
            }
        });


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String search = s.toString();
                // Empty text queues no search and cancels a pending one.
                if (TextUtils.isEmpty(search)) {
                    handler.removeMessages(SEARCH_WHAT);
                    return;
                }

                // debounce: only the last input within INTERVAL triggers a real-time search
                if (handler.hasMessages(SEARCH_WHAT)) {
                    handler.removeMessages(SEARCH_WHAT);
                }
                // For example, typing "a" and then "ab" 100 ms apart first posts "a" for 300 ms.
                // The second keystroke removes it and posts "ab", which is delivered 300 ms after
                // that keystroke, about 400 ms from the start. The text is captured in msg.obj
                // when posted, so the delivered key is the text as it was then.
                Message message = new Message();
                message.what = SEARCH_WHAT;
                message.obj = search;

                handler.sendMessageDelayed(message, INTERVAL);

            }
        });

        // A Handler built without a Looper binds to the constructing thread's Looper, so
        // searchRealTime runs on the thread that built this view.
        handler = new SearchHandler(context, callBack);

    }


    public interface SearchCallBack {

        void searchRealTime(String key);

        void searchClick(String key);

        void leftClick();
    }


    /**
     * Holds the context only weakly, so a queued message does not keep it reachable. Once the
     * context is collected, handleMessage drops messages.
     */
    private static class SearchHandler extends Handler {

        private WeakReference<Context> reference;
        private SearchCallBack searchCallBack;

        public SearchHandler(Context context, SearchCallBack searchCallBack) {

            reference = new WeakReference<>(context);
            this.searchCallBack = searchCallBack;

        }

        public void setSearchCallBack(SearchCallBack searchCallBack) {

            this.searchCallBack = searchCallBack;
        }

        @Override
        public void handleMessage(Message msg) {

            // A message is skipped when the context is gone, when its what code differs, or when
            // no callback has been set.
            if (reference.get() == null || msg.what != SEARCH_WHAT || searchCallBack == null) {
                return;
            }

            searchCallBack.searchRealTime((String) msg.obj);
        }
    }


}
