/*
 * Plain mutable holder for route-planning request parameters; nothing here checks or formats them.
 */
package com.pelmelix.map.req;

public class RouterReq {
    /**
     * points and sPoint are separate fields, and setting one leaves the other unchanged.
     */
    private String points;
    private String sPoint;
    private String ePoint;
    private String bindPoints;
    private String key;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    /**
     * Keeps the field's lower-case first letter, as in getsPoint for sPoint.
     */
    public String getsPoint() {
        return sPoint;
    }

    public void setsPoint(String sPoint) {
        this.sPoint = sPoint;
    }

    public String getePoint() {
        return ePoint;
    }

    public void setePoint(String ePoint) {
        this.ePoint = ePoint;
    }

    public String getBindPoints() {
        return bindPoints;
    }

    public void setBindPoints(String bindPoints) {
        this.bindPoints = bindPoints;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
