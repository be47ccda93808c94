/*
 * Holds the coords string of a coordinate lookup request.
 */
package com.pelmelix.map.req;

public class PoiCoordsReq {
    private String coords;

    public String getCoords() {
        return coords;
    }

    public void setCoords(String coords) {
        this.coords = coords;
    }
}
