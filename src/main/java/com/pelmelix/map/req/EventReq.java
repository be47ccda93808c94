package com.pelmelix.map.req;

/**
 * Parameters of an app event upload (MapApi.appEvent); no field is set by the present callers.
 */
public class EventReq {
}
