/*
 * Holds the base URLs and relative endpoint paths for the map and event services; the request
 * classes hand a path to a Novate client, which resolves it against that client's base URL.
 */
package com.pelmelix.map.constants;

public class ApiConstants {

    public final static String map_base_url="http://map-api.example:12001/app/";

    public final static String map_api_routenow="driv/regionnav/routeNow";  //线路规划，路线数据
    public final static String map_api_poibycoord="driv/regionnav/nearestpoi";  //获取周围poi点信息
    public final static String map_api_path_list="driv/regionnav/pathList";  //获取导航所有路径信息
    public final static String map_api_put_points="navigate/put_points";  //添加地图点
    public final static String map_api_poibykeyword="navigate/poi";  //根据关键字获取poi信息
    //事件相关
    public final static String event_url = "http://203.0.113.13:80/regionnavdm/";
    public final static String event_api_app_event_data="appEventData";  //事件上传
}
