/*
 * Wraps the single place returned by a coordinate lookup.
 */
package com.pelmelix.map.rsp;

import com.pelmelix.map.bean.PoiKeyWordBean;

public class PoiCoordsRsp {
    private PoiKeyWordBean poi;

    public PoiKeyWordBean getPoi() {
        return poi;
    }

    public void setPoi(PoiKeyWordBean poi) {
        this.poi = poi;
    }
}
