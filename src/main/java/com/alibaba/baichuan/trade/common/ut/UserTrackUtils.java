/*
 * Sends tracking events through the AlibcUserTracker singleton. One method assembles a JSON
 * argument object for an applink alarm, and the other forwards a named custom hit with the
 * caller's property map.
 */
package com.alibaba.baichuan.trade.common.ut;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class UserTrackUtils {

    public static void sendApplinkUserTrack(Map<String, String> param, boolean result, int authType, String errorType, int jumpType) {
        String aliKey = "api_applink_aliTradesdk";
        JSONObject args = new JSONObject();
        // A null or empty map adds neither the serialized param string nor ybhpss. Otherwise the
        // whole map is serialized into one JSON string, and ybhpss is also copied to the top level
        // when it is non-empty.
        if(param != null && param.size() != 0) {
            args.put("param", JSON.toJSONString(param));
            String ybhpssValue = param.get("ybhpss");
            if(!TextUtils.isEmpty(ybhpssValue)) {
                args.put("ybhpss", ybhpssValue);
            }
        }

        args.put("from", "ultimate");
        if(!TextUtils.isEmpty(errorType)) {
            args.put("errorType", errorType);
        }

        args.put("jumpType",String.valueOf(jumpType));
        // authType is passed as its decimal string, for example 2 becomes "2".
        AlibcUserTracker.getInstance().trackAlarm(result, aliKey, String.valueOf(authType), "", args);
    }


    public static void sendUserTrack(String eventName,Map<String,String> properties){
        AlibcUserTracker.getInstance().sendCustomHit(eventName,"",properties);
    }



}
