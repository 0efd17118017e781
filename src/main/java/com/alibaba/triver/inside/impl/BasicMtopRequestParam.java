/*
 * Turns plain string request parameters into the object map a request param exposes, copying them
 * into a new HashMap. A null map gives an empty one.
 */
package com.alibaba.triver.inside.impl;

import android.os.Bundle;

import com.alibaba.triver.kit.api.model.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class BasicMtopRequestParam extends RequestParams {
    Map<String,Object> mapData = null;
    public  BasicMtopRequestParam(String appId, Bundle startParams, Map<String,String> requestParams ){
        super(appId,startParams);
        mapData = new HashMap<>();
        if( requestParams != null ){
            mapData.putAll(requestParams);
        }
    }

    @Override
    public Map<String, Object> toMap() {
        // Returns the live internal map, so callers that change it change this param.
        return  mapData;
    }
}
