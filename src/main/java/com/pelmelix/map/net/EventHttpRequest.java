/*
 * Sends GET requests to the event service and turns its JSON envelope into typed results for a
 * listener the caller supplies. The request object is serialized with fastjson and parsed back
 * into a map that becomes the query parameters. The response body is parsed as a BaseRsp, and its
 * data string is decoded into one object or a list only when the code is "0". Errors are logged or
 * shown as a toast and never rethrown; onEnd is the listener's completion signal.
 */
package com.pelmelix.map.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pelmelix.map.constants.ApiConstants;
import com.pelmelix.map.rsp.BaseRsp;
import com.pelmelix.map.utils.ToastUtils;
import com.tamic.novate.BaseSubscriber;
import com.tamic.novate.Novate;
import com.tamic.novate.RxApiManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class EventHttpRequest {

    /**
     * The envelope code that means success; calling equals on this constant makes a null code
     * count as failure.
     */
    private static final String NET_CODE_SUCCESS="0";

    private Novate novate;

    private Context mContext;

    private static volatile EventHttpRequest instance;

    /**
     * Each call ends by building a new instance from the given context and storing it in the
     * static field, so the caller always gets a client bound to the context it passed, whatever
     * the null checks created.
     */
    public static EventHttpRequest getInstance(Context context) {
        if (instance == null) {
            synchronized (EventHttpRequest.class) {
                if (instance == null) {
                    instance = new EventHttpRequest(context);
                }
            }
        }
        instance = new EventHttpRequest(context);
        return instance;
    }

    /**
     * All three timeouts are 60 and caching is off, and every request carries Accept:
     * application/json against ApiConstants.event_url.
     */
    public EventHttpRequest(Context context){
        this.mContext = context;
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        novate=new Novate.Builder(mContext)
                .connectTimeout(60)
                .writeTimeout(60)
                .addCache(false)
                .readTimeout(60)
                .baseUrl(ApiConstants.event_url)
                .addHeader(headers)
                .build();
    }


    public <T> void get(
            final EventHttpRequest.NetResponseListener<T> mListener, Object req, final Class<T> response, final String api) {
        String json = JSON.toJSONString(req);
        Log.e("请求参数:", api + "--" + json);
        // fastjson parses object JSON into a JSONObject, which is a Map; for example, a req whose
        // keyword is "park" gives {keyword=park}, which is sent as ?keyword=park.
        Map<String, Object> map = (Map) JSON.parse(json);
        BaseSubscriber subscriber = new BaseSubscriber<ResponseBody>(mContext) {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                Log.e("网络参数:", api + "--" );
                if (mListener != null) {
                    mListener.onEnd();
                }
            }
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // The body is decoded with the platform default charset. An empty body returns
                    // without calling onSuccessful, but finally still fires onEnd.
                    String retStr = new String(responseBody.bytes());
                    Log.e("返回参数:", api + "--" + retStr);
                    if (TextUtils.isEmpty(retStr)) {
                        return;
                    }
                    BaseRsp baseRsp =JSON.parseObject(retStr, BaseRsp.class);
                    String state = baseRsp.getCode();
                    String msg = baseRsp.getMessage();
                    if (NET_CODE_SUCCESS.equals(state)) {
                        String data =baseRsp.getData();
                        // data holds the payload as a JSON string, which is decoded here into the
                        // caller's response class.
                        mListener.onSuccessful(JSON.parseObject(data,response));
                    } else {
                        ToastUtils.show(EventHttpRequest.this.mContext, msg);
                    }
                } catch (Exception e) {
                    // Read and parse failures are only printed, so the listener gets onEnd but no
                    // onSuccessful.
                    e.printStackTrace();
                } finally {
                    if (mListener != null) {
                        mListener.onEnd();
                    }
                }
            }
        };
        // The subscriber is registered in RxApiManager with the api path as its tag before the
        // request is sent.
        RxApiManager.get().add(api, subscriber);
        novate.get(api, map, subscriber);
    }

    /**
     * Follows the same flow as get, except that data must be a JSON array and each element becomes
     * one instance of the response class.
     */
    public <T> void getList(
            final EventHttpRequest.NetResponseListListener<T> mListener, Object req, final Class<T> response, final String api) {
        String json = JSON.toJSONString(req);
        Log.e("请求参数:", api + "--" + json);
        Map<String, Object> map = (Map) JSON.parse(json);
        BaseSubscriber subscriber = new BaseSubscriber<ResponseBody>(mContext) {
            @Override
            public void onError(com.tamic.novate.Throwable e) {
                Log.e("网络参数:", api + "--" );
                if (mListener != null) {
                    mListener.onEnd();
                }
            }
            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String retStr = new String(responseBody.bytes());
                    Log.e("返回参数:", api + "--" + retStr);
                    if (TextUtils.isEmpty(retStr)) {
                        return;
                    }
                    BaseRsp baseRsp =JSON.parseObject(retStr, BaseRsp.class);
                    String state = baseRsp.getCode();
                    String msg = baseRsp.getMessage();
                    if (NET_CODE_SUCCESS.equals(state)) {
                        String data =baseRsp.getData();
                        mListener.onSuccessful(JSON.parseArray(data,response));
                    } else {
                        ToastUtils.show(EventHttpRequest.this.mContext, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mListener != null) {
                        mListener.onEnd();
                    }
                }
            }
        };
        RxApiManager.get().add(api, subscriber);
        novate.get(api, map, subscriber);
    }

    /**
     * onEnd is called from onError and from the finally block of onNext, so it runs whether or not
     * onSuccessful did.
     */
    public interface NetResponseListener<T> {
        void onSuccessful(T obj);
        void onEnd();
    }

    public interface NetResponseListListener<T> {
        void onSuccessful(List<T> objs);
        void onEnd();
    }

}
