/*
 * Serves mini-app configuration groups from the JSON returned by PreloadUtils.getMiniConfig,
 * rebuilding the map on every call. A group's object is flattened into string values. Two groups
 * then get extra rules. For "ariver_common_config", the jsiWorkerAppIdList entry is added or
 * removed depending on whether the current app key, or "all", appears in the top-level
 * jsi_worker_appkey array. For "triver_common_config", appInfoPreloadCheckTime defaults to "0",
 * and needClosedPreloadSchedulerPoints may be blanked when preload is enabled. The listener
 * methods do nothing, so no change is ever pushed.
 */
package com.alibaba.alibctriver.proxy;

import com.alibaba.alibctriver.utils.PreloadUtils;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.utils.AlibcCommonUtils;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AliBcTriverConfigProxy implements IConfigProxy {
    private final static String PRELOAD_APPKEY="preload_appkey";
    private final static String TRIVER_COMMON_CONFIG="triver_common_config";
    private final static String JSI_WORKER_APPKEY="jsi_worker_appkey";
    private final static String JSI_WORKER_APP_ID_LIST="jsiWorkerAppIdList";
    private final static String OPEN_PRELOAD="openPreload";
    private static final String TAG = AliBcTriverConfigProxy.class.getSimpleName();

    @Override
    public Map<String, String> getConfigsByGroup(String group) {
        String appKey=AlibcTradeCommon.getAppKey();
        Map<String,String> mapResult=new HashMap();
        JSONObject jsonObject=PreloadUtils.getMiniConfig();
        // Preload permission is evaluated once per call, before parsing, by looking up the
        // preload_appkey entry.
        boolean openPreload=PreloadUtils.isAppKeyAllowed(PRELOAD_APPKEY);
        if(jsonObject!=null){
           try{
               JSONObject groupJson = jsonObject.getJSONObject(group);
               if(groupJson!=null){
                   Set<String> set=groupJson.keySet();
                   for(String s:set){
                       // Values go through String.valueOf, so nested objects become JSON text and
                       // a null value becomes "null".
                       mapResult.put(s,String.valueOf(groupJson.get(s)));
                   }
               }

               if("ariver_common_config".equals(group)){
                   JSONArray jsiWorkerAppkeyArray=jsonObject.getJSONArray(JSI_WORKER_APPKEY);
                   if(jsiWorkerAppkeyArray!=null){
                       // For example, if jsi_worker_appkey is ["all"] and the group has no list,
                       // the list becomes ["all"]. If the group does have a list but neither the
                       // app key nor "all" is in the array, the list is removed.
                       JSONArray jsiWorkerAppIdListArray=JSONArray.parseArray(mapResult.get(JSI_WORKER_APP_ID_LIST));
                       if(jsiWorkerAppIdListArray==null){
                           if(jsiWorkerAppkeyArray.contains(appKey)||jsiWorkerAppkeyArray.contains("all")){
                               mapResult.put(JSI_WORKER_APP_ID_LIST,"[\"all\"]");
                           }

                       }else{
                           if(!jsiWorkerAppkeyArray.contains(appKey)&&!jsiWorkerAppkeyArray.contains("all")){
                               mapResult.remove(JSI_WORKER_APP_ID_LIST);
                           }
                       }
                   }
               }else if(TRIVER_COMMON_CONFIG.equals(group)){
                   if(mapResult.containsKey("appInfoPreloadCheckTime")){

                   }else{
                       // The default "0" is only written when the key is absent; any existing
                       // value is kept.
                       mapResult.put("appInfoPreloadCheckTime","0");
                   }

               }

               // All three conditions must hold: preload is allowed for the app key, the group is
               // triver_common_config, and its openPreload value is exactly the string "true".
               if(openPreload&&TRIVER_COMMON_CONFIG.equals(group)&&"true".equals(mapResult.get(OPEN_PRELOAD))){
                   //调试包或版本高于4.9.3.0时，将needClosedPreloadSchedulerPoints设为空
                   try {
                       if (AlibcCommonUtils.isApkDebug(AlibcTradeCommon.context)) {
                           mapResult.put("needClosedPreloadSchedulerPoints","");
                       } else {
                           // Both arguments are fixed literals, so the outcome does not vary at
                           // runtime. A positive result blanks the points.
                           int res = AlibcCommonUtils.compileVersion("5.0.1.9", "4.9.3.0");
                           if (res > 0) {
                               mapResult.put("needClosedPreloadSchedulerPoints","");
                           }
                       }
                   }catch (Exception e){
                       AlibcLogger.e(TAG, e.getMessage());
                   }
               }
           }catch (Exception e){
               // After a parse failure the partially filled map is still returned.
               AlibcLogger.e(TAG, "data parse exception: " +e.getMessage());
           }
       }

        return mapResult;
    }

    @Override
    public String getConfigsByGroupAndName(String group, String configName, String defaultValue) {
        Map<String,String> configGroup=this.getConfigsByGroup(group);
        // The whole group is rebuilt for each lookup. defaultValue is returned only when the key
        // is absent.
        return (configGroup==null||!configGroup.containsKey(configName))?defaultValue:configGroup.get(configName);
    }

    @Override
    public String getCustomConfigsByGroup(String group) {
        return null;
    }

    @Override
    public void registerListener(String group, ConfigListener configListener) {
    }

    @Override
    public void unregisterListener(String group, ConfigListener configListener) {
    }
}
