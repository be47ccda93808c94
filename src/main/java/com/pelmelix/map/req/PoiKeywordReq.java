/*
 * Parameters of a keyword place search.
 */
package com.pelmelix.map.req;

public class PoiKeywordReq {
    /**
     * Boxed, so it stays null until set instead of defaulting to 0.
     */
    private Integer needRoad;
    private String keyword;

    public Integer getNeedRoad() {
        return needRoad;
    }

    public void setNeedRoad(Integer needRoad) {
        this.needRoad = needRoad;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
