package com.pelmelix.map.bean;

import java.io.Serializable;

/**
 * A place: name, address and position (lon, lat). Also carries the end point "lon,lat", bind points
 * and vehicle number that the route screens pass on with it.
 */
public class PoiKeyWordBean implements Serializable {
    private String name;
    private String address;
    private double lon;
    private double lat;
    private String ePoint;
    private String bindPoints;
    private String vehicleNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }
}
