/*
 * Enriches mtop request bodies, but only for one fixed mini-app id. A missing refpid is filled
 * from the pid in the "triverOverParams" bundle. Next it reads the suite response that was cached
 * for api mtop.baichuan.suite.app.ext.get, version 1.0, with hostAppId set to the model's app id.
 * From that response it copies the "$default$" custom fields of pages whose pageId equals the app
 * id into variableMap. Any failure is logged and leaves whatever was already written in place.
 */
package com.alibaba.alibctriver.proxy;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.triver.open.proxy.IMtopParamProxy;
import com.alibaba.triver.prefetch.mtop.MtopRequestCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据接口拦截器，给相应的数据接口加上refpid与variableMap参数
 */
public class AlibcMtopParamProxy implements IMtopParamProxy {
    /**
     * Holds the inner data object taken from the cached suite response.
     */
    private static class SuiteDataWrapper {
        JSONObject data;

        private SuiteDataWrapper(JSONObject data) {
            this.data = data;
        }
    }
    @Override
    public void parseMtopParam(JSONObject jsonObject, Bundle bundle, String appId, AppModel appModel) {

        try {
            // For any other appId the request body is left untouched.
            if("YOUR_MINI_APP_ID".equals(appId)){
                // An existing refpid is never overwritten. pid is stringified so that numbers are
                // accepted, and an empty result is skipped.
                if(jsonObject.get("refpid")==null){
                    Bundle bundleStartParams=(Bundle)bundle.get("triverOverParams");
                    if(bundleStartParams!=null){
                        Object pidValue=bundleStartParams.get("pid");
                        String pid=pidValue==null?null:String.valueOf(pidValue);
                        if(!TextUtils.isEmpty(pid)){
                            jsonObject.put("refpid",pid);
                        }
                    }
                }

                Map<String,String> paramMap=new HashMap();
                paramMap.put("hostAppId",appModel.getAppId());
                // This finds data only if a response was cached under this exact api, version and
                // hostAppId.
                String suiteRaw= MtopRequestCache.getCachedResponse("mtop.baichuan.suite.app.ext.get","1.0",paramMap);
                if(!TextUtils.isEmpty(suiteRaw)){
                    JSONObject dataJson = JSON.parseObject(suiteRaw, Feature.OrderedField);
                    // The cached body must nest data inside data. A missing level throws here and
                    // is caught below.
                    SuiteDataWrapper suiteData = new SuiteDataWrapper(dataJson.getJSONObject("data").getJSONObject("data"));
                    JSONArray formJSON = suiteData.data.getJSONArray("pages");
                    if(formJSON!=null&&formJSON.size()>0){
                        for(Object object:formJSON){
                            // Every page whose pageId equals appId is processed, so the last match
                            // sets variableMap. An entry that is not an object throws a
                            // ClassCastException, which is caught below.
                            if(appId.equals(((JSONObject) object).getString("pageId"))){
                                JSONObject customFieldJson = ((JSONObject) object).getJSONObject("customFields");
                                if(customFieldJson!=null){
                                    String variableMap = "";
                                    JSONObject defaultJson = customFieldJson.getJSONObject("$default$");
                                    if (defaultJson != null) {
                                        // variableMap is the "$default$" object serialized as
                                        // text. For example, {"a":1} is stored as the string
                                        // "{\"a\":1}", with key order kept by OrderedField.
                                        variableMap = defaultJson.toJSONString();
                                    }
                                    if (!TextUtils.isEmpty(variableMap)) {
                                        jsonObject.put("variableMap",variableMap);
                                    }
                                }
                            }
                        }
                    }

                }

            }
        } catch (Throwable t) {
            // Any Throwable is only logged, so a refpid written earlier stays in the body.
            RVLogger.e(t.getMessage());
        }

    }
}
