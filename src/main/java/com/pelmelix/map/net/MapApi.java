/*
 * Maps each map-service operation to an endpoint path, a response type and the matching
 * HttpRequest method, so callers pass only a request bean and a listener.
 */
package com.pelmelix.map.net;

import com.pelmelix.map.ZJXLMapBuilder;
import com.pelmelix.map.bean.RouteBean;
import com.pelmelix.map.constants.ApiConstants;
import com.pelmelix.map.req.EventReq;
import com.pelmelix.map.req.NavReq;
import com.pelmelix.map.req.PoiCoordsReq;
import com.pelmelix.map.req.PoiKeywordReq;
import com.pelmelix.map.req.RouterReq;
import com.pelmelix.map.rsp.PathListRsp;
import com.pelmelix.map.rsp.PoiCoordsRsp;
import com.pelmelix.map.rsp.PoiKeyWordRsp;

public class MapApi{
    private HttpRequest mRequest;

    public MapApi(){
        // Takes whatever context ZJXLMapBuilder.context holds at this moment.
        mRequest= HttpRequest.getInstance(ZJXLMapBuilder.context);
    }

    private static volatile MapApi instance;

    /**
     * Builds a new MapApi, and with it a new HttpRequest, on every call; the lock is taken on
     * HttpRequest.class.
     */
    public static MapApi getInstance() {
        if (instance == null) {
            synchronized (HttpRequest.class) {
                if (instance == null) {
                    instance = new MapApi();
                }
            }
        }
        instance = new MapApi();
        return instance;
    }

    /**
     * 路线规划
     */
    public void routeNow(RouterReq request ,final HttpRequest.NetResponseListListener<RouteBean> callBack){
        // Uses getList because the route data is a JSON array of RouteBean.
        mRequest.getList(callBack,request,RouteBean.class, ApiConstants.map_api_routenow);
    }
    /**
     * 获取周围poi点信息
     */
    public void poiCoords(PoiCoordsReq request , final HttpRequest.NetResponseListener<PoiCoordsRsp> callBack){
        mRequest.get(callBack,request,PoiCoordsRsp.class, ApiConstants.map_api_poibycoord);
    }
    /**
     * 获取导航所有路径信息
     */
    public void pathList(NavReq request , final HttpRequest.NetResponseListener<PathListRsp> callBack){
        mRequest.get(callBack,request,PathListRsp.class, ApiConstants.map_api_path_list);
    }
    /**
     * 根据关键字获取poi信息
     */
    public void poiKeyWord(PoiKeywordReq request , final HttpRequest.NetResponseListener<PoiKeyWordRsp> callBack){
        mRequest.get(callBack,request,PoiKeyWordRsp.class, ApiConstants.map_api_poibykeyword);
    }

    /**
     * 事件上传
     */
    public void appEvent(EventReq request , final HttpRequest.NetResponseListener<String> callBack){
        // Decoded with String.class, so the listener receives the data field as a String rather
        // than as a bean.
        mRequest.get(callBack,request,String.class, ApiConstants.event_api_app_event_data);
    }

}
