/*
 * Mutable holder for one parsed turn sign. Every field stays a String, so callers convert lon and
 * lat themselves.
 */
package com.pelmelix.map.bean;

/**
 * A turn sign of the path: linkId;lon,lat;turnType;nextAddress (relTurnSign).
 */
public class TurnSignalBean {
    private String turnSignId;
    /**
     * Kept as unparsed text, so a malformed value only shows up where a caller converts it.
     */
    private String lon;
    private String lat;
    private String turnSignType;
    private String nextAddress;

    public String getTurnSignId() {
        return turnSignId;
    }

    public void setTurnSignId(String turnSignId) {
        this.turnSignId = turnSignId;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getTurnSignType() {
        return turnSignType;
    }

    public void setTurnSignType(String turnSignType) {
        this.turnSignType = turnSignType;
    }

    public String getNextAddress() {
        return nextAddress;
    }

    public void setNextAddress(String nextAddress) {
        this.nextAddress = nextAddress;
    }
}
