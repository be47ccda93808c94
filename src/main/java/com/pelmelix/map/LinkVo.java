package com.pelmelix.map;

/**
 * One link of the path, built by RouteUtils.buildSTRtree from relLinks.
 */
public class LinkVo {
    private final String linkId;
    private final int speed;// 限速 km/h
    /** {lon, lat} of each point, in the direction of travel */
    final double[][] points;
    /** index in the route (linkList) */
    final int index;
    /** length in metres */
    final double length;
    private boolean turn;

    LinkVo(String linkId, int speed, double[][] points, int index) {
        this.linkId = linkId;
        this.speed = speed;
        this.points = points;
        this.index = index;
        double len = 0;
        for (int i = 1; i < points.length; i++) {
            len += LatLon.distance(points[i - 1][1], points[i - 1][0], points[i][1], points[i][0]);
        }
        this.length = len;
    }

    public String getLinkId() {
        return linkId;
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isTurn() {
        return turn;
    }

    public void setTurn(boolean turn) {
        this.turn = turn;
    }
}
