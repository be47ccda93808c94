/*
 * Wraps the places a keyword search returns; the getter returns the list itself, not a copy.
 */
package com.pelmelix.map.rsp;

import com.pelmelix.map.bean.PoiKeyWordBean;
import java.util.ArrayList;

public class PoiKeyWordRsp {
    private ArrayList<PoiKeyWordBean> poiList;

    public ArrayList<PoiKeyWordBean> getPoiList() {
        return poiList;
    }

    public void setPoiList(ArrayList<PoiKeyWordBean> poiList) {
        this.poiList = poiList;
    }
}
