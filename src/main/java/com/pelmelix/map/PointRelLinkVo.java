package com.pelmelix.map;

/**
 * A fix matched to a link: the link (null when no link is near) and the matched point on it.
 */
public class PointRelLinkVo {
    private final LinkVo linkVo;
    /** matched point {lon, lat} */
    final double[] point;
    /** index of the link segment holding the point */
    final int segment;
    /** distance in metres from the link's start to the point */
    final double offset;

    PointRelLinkVo(LinkVo linkVo, double[] point, int segment, double offset) {
        this.linkVo = linkVo;
        this.point = point;
        this.segment = segment;
        this.offset = offset;
    }

    public LinkVo getLinkVo() {
        return linkVo;
    }
}
