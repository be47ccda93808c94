/*
 * Immutable result of one location match: the matched position, any voice point reached, the
 * remaining route string for the web map, and the remaining length and time. When no link matched,
 * voicePoint and routeData are null and length and time are 0.
 */
package com.pelmelix.map;

/**
 * The result of RouteUtils.chooseLink.
 */
public class ChooseLinkData {
    private final PointRelLinkVo pointRelLinkVo;
    private final VoicePoint voicePoint;
    private final String routeData;
    private final double length;// 米
    private final double time;// 秒

    /**
     * Package-private, so only code in this package creates results.
     */
    ChooseLinkData(PointRelLinkVo pointRelLinkVo, VoicePoint voicePoint, String routeData, double length, double time) {
        this.pointRelLinkVo = pointRelLinkVo;
        this.voicePoint = voicePoint;
        this.routeData = routeData;
        this.length = length;
        this.time = time;
    }

    public PointRelLinkVo getPointRelLinkVo() {
        return pointRelLinkVo;
    }

    public VoicePoint getVoicePoint() {
        return voicePoint;
    }

    public String getRouteData() {
        return routeData;
    }

    public double getLength() {
        return length;
    }

    public double getTime() {
        return time;
    }
}
