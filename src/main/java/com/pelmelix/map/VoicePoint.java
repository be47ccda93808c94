/*
 * Mutable holder for one voice prompt point, filled through setters. RouteUtils.chooseLink selects
 * it by linkId, against the matched and following link, and by distance to lon, lat. equals is not
 * overridden, and chooseLink tracks reached points by identity, so a new object with the same
 * fields counts as unreached.
 */
package com.pelmelix.map;

/**
 * A voice prompt point of the path: lon,lat,disFlag,type,turnInLinkId,value on link linkId.
 */
public class VoicePoint {
    /**
     * Must be non-null for any point in the list chooseLink scans, because equals is called on it.
     */
    private String linkId;
    private double lon;
    private double lat;
    private int disFlag;
    private String type;
    private String turnInLinkId;
    private String value;

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getDisFlag() {
        return disFlag;
    }

    public void setDisFlag(int disFlag) {
        this.disFlag = disFlag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTurnInLinkId() {
        return turnInLinkId;
    }

    public void setTurnInLinkId(String turnInLinkId) {
        this.turnInLinkId = turnInLinkId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
