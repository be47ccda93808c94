/*
 * One path answer from the server: relLinks, plus voice points, turn signs, total length, time and
 * a yaw value, all kept raw.
 */
package com.pelmelix.map.rsp;

public class PathListRsp {
    /**
     * In the format that RouteUtils.buildSTRtree and navData parse.
     */
    private String relLinks;
    private String relVoicePoint;
    private String relTurnSign;
    private double length;
    private double time;
    /**
     * A String here, unlike the int yaw of NavReq.
     */
    private String yaw;

    public String getRelLinks() {
        return relLinks;
    }

    public void setRelLinks(String relLinks) {
        this.relLinks = relLinks;
    }

    public String getRelVoicePoint() {
        return relVoicePoint;
    }

    public void setRelVoicePoint(String relVoicePoint) {
        this.relVoicePoint = relVoicePoint;
    }

    public String getRelTurnSign() {
        return relTurnSign;
    }

    public void setRelTurnSign(String relTurnSign) {
        this.relTurnSign = relTurnSign;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public String getYaw() {
        return yaw;
    }

    public void setYaw(String yaw) {
        this.yaw = yaw;
    }
}
