/*
 * Plain mutable holder for one planned route, with no logic of its own.
 */
package com.pelmelix.map.bean;

/**
 * One planned route: points "lon,lat;lon,lat;...", length in metres, time in seconds, bindPoints
 * "beginLon,beginLat;endLon,endLat"; checked marks the route chosen on screen.
 */
public class RouteBean {
    /**
     * Semicolon-separated points, not the dash-separated string that RouteUtils builds for the web
     * map.
     */
    private String points;
    private double length;
    private double time;
    private String bindPoints;
    /**
     * Only a flag: nothing here keeps a single route checked, so callers must clear the others
     * themselves.
     */
    private boolean checked;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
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

    public String getBindPoints() {
        return bindPoints;
    }

    public void setBindPoints(String bindPoints) {
        this.bindPoints = bindPoints;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
