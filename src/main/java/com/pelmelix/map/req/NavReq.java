/*
 * Plain mutable holder for navigation request parameters. Nothing here validates or formats the
 * values, so callers must supply them already in the server's formats.
 */
package com.pelmelix.map.req;

public class NavReq {
    private String sPoints;
    private String ePoint;
    /**
     * Stays 0 unless set, since an int field defaults to 0.
     */
    private int yaw;
    private String routeKey;
    private String bindPoints;
    private String vehicleNo;
    private String key;

    /**
     * The getter and setter keep the field's lower-case first letter, as in getsPoints for
     * sPoints. Renaming them could change the property name that a getter-based mapper derives.
     */
    public String getsPoints() {
        return sPoints;
    }

    public void setsPoints(String sPoints) {
        this.sPoints = sPoints;
    }

    public String getePoint() {
        return ePoint;
    }

    public void setePoint(String ePoint) {
        this.ePoint = ePoint;
    }

    public int getYaw() {
        return yaw;
    }

    public void setYaw(int yaw) {
        this.yaw = yaw;
    }

    public String getRouteKey() {
        return routeKey;
    }

    public void setRouteKey(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getBindPoints() {
        return bindPoints;
    }

    public void setBindPoints(String bindPoints) {
        this.bindPoints = bindPoints;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
