/*
 * Routes canvas trace payloads to the app monitor's alarm tracking. A payload with a non-empty
 * "eventName" becomes an event alarm that carries its "message". Any other payload becomes a
 * custom alarm keyed by its own "eventId". Both paths put the mini-app id under "app_id" in a JSON
 * arguments object and report under module "GCanvasTriver" with the "exception" type. The event
 * path reads the id from a JSON string in "extraInfo", and the custom path reads it straight from
 * "appId".
 */
package com.alibaba.triver.triver_render.view.canvas.tinyapp;

import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobile.canvas.misc.CanvasUtil;
import com.alibaba.mobile.canvas.plugin.CanvasTracePlugin;
import com.alibaba.mobile.tinycanvas.util.TinyLogUtils;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;

import java.util.HashMap;
import java.util.Map;

public class CanvasTraceMonitor implements CanvasTracePlugin {
    // 告警类型
    public static final String EXCEPTION_TYPE = "exception";
    // 小程序 appId
    public static final String APP_ID = "appId";

    /**
     * Logs every payload first, then picks one of the two alarm paths by whether "eventName" is
     * null or empty.
     */
    @Override
    public void a(Map<String , Object > extInfo){
        TinyLogUtils.i(String.format("[CanvasTracePlugin]:%s", extInfo));
        String eventName = CanvasUtil.getMapStringValue(extInfo , "eventName");
        if(!TextUtils.isEmpty(eventName)){
            reportEventAlarm(extInfo , eventName);
        }
        else{
            reportCustomAlarm(extInfo);
        }
    }

    /**
     * appId stays the empty string when extraInfo is missing, unparseable or lacks the key, so the
     * alarm is still sent with an empty "app_id".
     */
    private void reportEventAlarm(Map<String , Object > extInfo,String eventName) {
        String message = CanvasUtil.getMapStringValue(extInfo , "message");
        String extraInfoString = CanvasUtil.getMapStringValue(extInfo , "extraInfo");
        Map<String,String> extraInfo = parseExtraInfo(extraInfoString);
        String appId = "";
        if(extraInfo.containsKey(APP_ID)){
            appId = extraInfo.get(APP_ID);
            extraInfo.remove(APP_ID);
        }
        JSONObject args = new JSONObject();
        args.put("app_id" , appId);

        // Only the exact name "GL_INFO" maps to the first code; any other non-empty event name
        // falls through to the second.
        String alarmCode = eventName.equals("GL_INFO")?"100722":"102015";
        RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(
                false,"GCanvasTriver",EXCEPTION_TYPE,alarmCode,
                message,args.toJSONString());
    }

    /**
     * 自定的告警，只有appId参数可以填，其他的全放在description字段上
     * */
    private void reportCustomAlarm(Map<String , Object > extInfo){
        String appId = CanvasUtil.getMapStringValue(extInfo,"appId");
        String eventID = CanvasUtil.getMapStringValue(extInfo, "eventId");
        // Unchecked cast; a missing "extParam" gives null, which leaves the description empty.
        Map<String,Object> exParam = (Map<String,Object>)extInfo.get("extParam");

        JSONObject args = new JSONObject();
        args.put("app_id" , appId);

        StringBuilder description = new StringBuilder();
        if(exParam != null){
            for(Map.Entry<String,Object> entry : exParam.entrySet()){
                description.append(entry.getKey()).append("-").append(entry.getValue().toString()).append("\n");
                // The check runs after each append, so the loop stops at the first entry that
                // pushes the text past 100 characters, and the text can exceed 100; e.g. three
                // 40-character lines reach 120 before the break.
                if(description.length() > 100){
                    break;
                }
            }
        }

        RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(
                false,"GCanvasTriver",EXCEPTION_TYPE,eventID,
                description.toString(),args.toJSONString());
    }

    /**
     * Returns an empty mutable map for empty or invalid JSON, otherwise the parsed object itself
     * viewed as a map; callers may remove keys from the result.
     */
    private Map<String,String> parseExtraInfo(String extraInfo){
        Map<String,String>res = new HashMap<>();
        try{
            if(TextUtils.isEmpty(extraInfo)){
                return res;
            }
            JSONObject obj = JSONObject.parseObject(extraInfo);
            if(obj != null){
                res = (Map) obj;
            }
        }
        catch (Exception e){
            TinyLogUtils.w("Canvas:Tiny" , e);
        }
        return res;
    }
}
