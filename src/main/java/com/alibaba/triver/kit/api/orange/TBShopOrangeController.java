/*
 * Reads shop-related feature switches, lists and numbers from one remote configuration group
 * through the IConfigProxy service obtained from RVProxy, turning the raw strings into booleans,
 * ints and JSON values with a built-in default for each key. Most public methods first check
 * TROrangeController.isBadBucket() and, when it is true, return a disabled or zero result without
 * reading configuration. Several switches then let NativeSwitchController answer instead whenever
 * its isEnableNative() is true, and only otherwise fall through to the remote key. The private
 * helpers at the end share one rule: a read or parse failure is logged and replaced by the
 * default, never thrown.
 */
package com.alibaba.triver.kit.api.orange;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.NativeSwitchController;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;

public class TBShopOrangeController {

    /**
     * Every key in this class is looked up inside this single group, so two methods that use the
     * same key name always see the same value.
     */
    private static final String SHOP_CONFIG_GROUP = "shop_triver_common_config";

    public static boolean enablePluginResourceCheck() {
        return getBooleanConfig("enablePluginResourceCheck", true);
    }

    //是否允许shop渲染预加载
    public static boolean enableShopRenderPreload() {
        if(TROrangeController.isBadBucket()){
            return false;
        }
        return getBooleanConfig("enableShopRenderPreload", true);
    }

    public static boolean shopForceUseJSI(App app) {
        if (!TRiverUrlUtils.isShop(app)) {
            return false;
        }
        return getBooleanConfig("shopForceUseJSI", true);
    }
    //是否允许预加载Shop导航栏页面
    public static JSONArray getShopWeexPreloadShopNaviList() {
        if(TROrangeController.isBadBucket()){
            return new JSONArray();
        }

        // The parsed array is never null here, so a missing, blank or unparsable setting shows up
        // as an empty array.
        JSONArray permitNaviArr = getArrayConfigReturnNoNullArray("ShopWeexPreloadShopNaviList");

        // An empty setting falls back to the two default navigation entries, so callers always get
        // a non-empty list unless the bad-bucket branch returned early.
        if(permitNaviArr.isEmpty()){
            permitNaviArr.add("shopindex");
            permitNaviArr.add("allitems");
        }
        return permitNaviArr;
    }

    //是否允许shop渲染的时候使用snapshot预加载
    public static boolean enableSnapshotRenderPreload() {
        if(TROrangeController.isBadBucket()){
            return false;
        }
        return getBooleanConfig("enableSnapshotRenderPreload", true);
    }

    //Mtopshopfetch是否开启离线存储功能
    public static boolean openMtopShopFetchCache() {
        if(TROrangeController.isBadBucket()){
            return false;
        }
        return getBooleanConfig("openMtopShopFetchCache", true);
    }

    public static JSONArray getShopUrlHashParam() {
        return getArrayConfigReturnNoNullArray("shopUrlHashParam");
    }

    //mtop shopfetch接口重试次数配置
    public static int getTemplateShopFetchRetryCount(){
        // A missing or non-numeric value yields 26.
        return getIntConfig("shopFetchRetryCount",26);
    }
    //获取下游的nsr预加载白名单

    public static boolean enableNSR(App app){
        // Checks run in a fixed order: bad bucket, then the native switch, which takes precedence
        // over everything below, then app validity, then the two allow lists.
        boolean bSingleShopPerform = TROrangeController.isBadBucket();
        if(bSingleShopPerform) {
            return false;
        }
        //优先走旧的native controller开关配置
        if(NativeSwitchController.isEnableNative()){
            return NativeSwitchController.enableRenderTemplateSnapshotInRender();
        }

        // An app that is null, has exited or has an empty id never qualifies, which also keeps the
        // later getData call from running on a dead app.
        if (app == null || app.isExited() || TextUtils.isEmpty(app.getAppId())) {
            return false;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return false;
        }
        boolean isSnapshot = false;
        TemplateConfigModel tcm = (appModel.getAppInfoModel() != null) ? appModel.getAppInfoModel().getTemplateConfig() : null;
        String appID = appModel.getAppId();
        // With no template configuration the template id is the empty string, which only matches
        // an allow-list entry that is itself an empty string.
        String templateID = (tcm != null) ? tcm.getTemplateId() : "";
        JSONArray nsrWhiteListApp = getArrayConfigReturnNoNullArray("ta_nsrWhiteList");
        JSONArray nsrWhiteListTemplateId = getArrayConfigReturnNoNullArray("ta_nsrWhiteListTemplateId");
        // Either list is enough: an app matches if its id is in the app list or its template id is
        // in the template list; both lists are empty arrays when unset.
        if (nsrWhiteListApp != null && nsrWhiteListApp.contains(appID)) {

            isSnapshot = true;
        }
        if (nsrWhiteListTemplateId != null && nsrWhiteListTemplateId.contains(templateID)) {

            isSnapshot = true;
        }
        return isSnapshot;
    }

    //templatejs开关
    public static boolean enableTemplateJs(){
        if(TROrangeController.isBadBucket()){
            return false;
        }
        return getBooleanConfig("openTemplateJs", true);
    }

    //是否允许mtop shopfetch 里面预加载其他APP的Pkg
    public static JSONArray getShopPkgPreloadList() {
        return getArrayConfigReturnNoNullArray("shopPkgPreloadList");
    }

    //预加载官方插件
    public static boolean enableWorkerOfficialPluginPreload(){
        boolean bSingleShopPerform = TROrangeController.isBadBucket();
        if(bSingleShopPerform){
            return false;
        }

        if(NativeSwitchController.isEnableNative()){
            return NativeSwitchController.enableShopWorkerPreloadOfficialPlugin();
        }
        return getBooleanConfig("enableWorkerOfficialPluginPreload", true);
    }

    //提前预加载模版的Worker
    public static boolean enableShopWorkerPreload(){
        boolean bSingleShopPerform = TROrangeController.isBadBucket();
        if(bSingleShopPerform){
            return false;
        }
        if(NativeSwitchController.isEnableNative()){
            return NativeSwitchController.enableShopWorkerPreload();
        }
        return  getBooleanConfig("enableShopWorkerPreload", true);
    }


    //------------templatePreload single-----------------
    public static JSONObject getShopTemplateConfig(){
        JSONObject shopTemplateConfigObj = null;
        try {
            // The helper replaces null or unparsable input with an empty object, so this normally
            // returns an empty JSONObject rather than null when the key is unset.
            shopTemplateConfigObj = getJSONObjectConfig("shopTemplateConfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shopTemplateConfigObj;
    }
    //当前Shop需要进行预加载的插件列表
    public static JSONArray getTemplatePreloadPluginList(){
        if(TROrangeController.isBadBucket()){
            return new JSONArray();
        }
        JSONObject  config = TBShopOrangeController.getShopTemplateConfig();
        if(config == null){
            return null;
        }
        // Returns null when the object has no preloadPlugin entry, unlike the bad-bucket path
        // above, which returns an empty array; callers must handle both.
        return config.getJSONArray("preloadPlugin");
    }

    //是否预加载官方插件
    public static boolean enableOfficialPluginPreload(){

        if(TROrangeController.isBadBucket()){
            return false;
        }
        return  getBooleanConfig("openOfficialPluginPreload", true);
    }

    //提前预加载模版的NSR渲染
    public static boolean enableNSRRenderPreload(){
        if(TROrangeController.isBadBucket()){
            return false;
        }
        if(NativeSwitchController.isEnableNative()){
            return NativeSwitchController.enableNSRPreload();
        }

        return getBooleanConfig("enableNSRRenderPreload", true);
    }

    //indexjs预执行开关
    public static boolean enableShopIndexJsPreExe() {
        boolean bSingleShopPerform = TROrangeController.isBadBucket();
        if (bSingleShopPerform) {
            return false;
        }

        if (NativeSwitchController.isEnableNative()) {
            return NativeSwitchController.enableIndexJsPreExecute();
        }

        // Unlike most switches here, this one defaults to false, so pre-execution stays off until
        // the key is set to true.
        return getBooleanConfig("enableShopIndexJsPreExe", false);
    }
    
    //获取模版页面Data和weex的缓存时间
    public static int getShopPageDataAndWeexModuleCacheTimeByMinute() {
        boolean bSingleShopPerform = TROrangeController.isBadBucket();
        if (bSingleShopPerform) {
            return 0;
        }
        int m_cacheTime = 10;
        try {
            int cacheTime = getIntConfig("shopPageDataAndWeexModuleCacheTime", 10);
            // Negative values are ignored and keep the 10-minute default; zero is accepted and
            // passed on as is.
            if (cacheTime >= 0) {
                m_cacheTime = cacheTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_cacheTime;
    }
    public static int getShopFetchCacheTimeByMinute() {
        boolean bSingleShopPerform = TROrangeController.isBadBucket();
        if (bSingleShopPerform) {
            return 0;
        }
        // The default is three days expressed in minutes: 3 * 24 * 60 = 4320.
        int m_cacheTime = 3 * 24 * 60;
        try {
            int cacheTime = getIntConfig("shopFetchCacheTime", 3 * 24 * 60);
            if (cacheTime >= 0) {
                m_cacheTime = cacheTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_cacheTime;
    }


    public static int shopBackWaitTime(){
        boolean bSingleShopPerform = TROrangeController.isBadBucket();
        if(bSingleShopPerform){
            return 0;
        }
        try {
            // getIntConfig already falls back to 2000 on a bad value, so the catch only covers
            // failures outside that helper.
            return getIntConfig("shopBackWaitTime", 2000);
        }catch (Throwable t){
            RVLogger.w(Log.getStackTraceString(t));
        }
        return 2000;
    }
    //目前配置是否允许降级
    public static boolean shopCanDowngrade() {
        boolean bSingleShopPerform = TROrangeController.isBadBucket();
        if (bSingleShopPerform) {
            return false;
        }
        try {
            return getBooleanConfig("shopCanDowngrade", true);
        } catch (Exception ex) {
            RVLogger.w(Log.getStackTraceString(ex));
            return true;
        }
    }
    //模版降级的时候, 定义的降级的H5链接
    public static String getDowngradeShopUrl() {
        String url = "";
        try {
            // The long URL is used both as the configuration default and as the fallback when the
            // read throws, so callers always receive a non-empty URL.
            url = getConfig("downgradeShopUrl", "https://market.m.taobao.com/apps/market/shop/weex_v2.html?wh_weex=true&wx_navbar_hidden=true&wx_navbar_transparent=true");
        } catch (Exception e) {
            url = "https://market.m.taobao.com/apps/market/shop/weex_v2.html?wh_weex=true&wx_navbar_hidden=true&wx_navbar_transparent=true";
            e.printStackTrace();
        }
        return url;
    }
    public static boolean openShopSingleInstance(){

        try {
            return getBooleanConfig("openShopSingleInstance", true);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            return true;
        }
    }
    //读取config 中定义的downgradeWeexShopDurationResourceTimeout字段
    public static int getResourceTimeOutDowngradeWeexShopDuration(int index) {
        // The default string is split and parsed before the try block, so index must be 0, 1 or 2;
        // any other index throws out of this method.
        String durationSummary = "4/4/4";
        String[] durationArray = durationSummary.split("/");
        int duration = Integer.valueOf(durationArray[index]);
        try {
            durationSummary = getConfig("downgradeWeexShopDurationResourceTimeout", "4/4/4");
            // If the configured string has too few segments or a non-numeric segment, the
            // exception is caught and the default segment is kept; for example "3/8" with index 2
            // returns 4.
            durationArray = durationSummary.split("/");
            duration = Integer.valueOf(durationArray[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }
    public static int getRuntimeTimeOutDowngradeWeexShopDuration(int index) {
        // The defaults differ per index: 0 gives 4, 1 gives 5 and 2 gives 6, each used when the
        // configured value cannot supply that segment.
        String durationSummary = "4/5/6";
        String[] durationArray = durationSummary.split("/");
        int duration = Integer.valueOf(durationArray[index]);
        try {
            durationSummary = getConfig("downgradeWeexShopDurationRuntimeTimeout", "4/5/6");
            durationArray = durationSummary.split("/");
            duration = Integer.valueOf(durationArray[index]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }
    public static boolean enablepreShopFetchAndWeexViewSnapshot(){
        try {
            return getBooleanConfig("enablepreShopFetchAndWeexViewSnapshot", true);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            return true;
        }
    }
    public static boolean enableShopPkgPreload(){
        try {
            return getBooleanConfig("enableShopPkgPreload", true);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            return true;
        }
    }
    public static boolean enableShopFetchSendShopNavi(){
        try {
            return getBooleanConfig("enableShopFetchSendShopNavi", true);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            return true;
        }
    }
    public static boolean isComponentJsPreRelease() {
        try {
            return getBooleanConfig("isComponentJsPreRelease", false);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            return false;
        }
    }

    private static int getIntConfig(String name, Integer defaultValue) {
        int value;
        try {
            // The default is turned into text so that the proxy can return it unchanged; parsing
            // in base 10 then restores the number, and a non-numeric value such as "abc" falls
            // back to defaultValue.
            value = Integer.parseInt(getConfig(name, defaultValue.toString()), 10);
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    private static long getLongConfig(String name, Long defaultValue) {
        long value;
        try {
            value = Long.parseLong(getConfig(name, defaultValue.toString()), 10);
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    private static boolean getBooleanConfig(String name, Boolean defaultValue) {
        // Boolean.parseBoolean does not throw: it returns true only for "true" in any letter case,
        // so any other text, including a typo or null, yields false rather than defaultValue.
        String stringValue = getConfig(name, defaultValue.toString());
        boolean value;
        try {
            value = Boolean.parseBoolean(stringValue);
        } catch (Exception e) {
            value = defaultValue;
            e.printStackTrace();
        }
        return value;
    }

    private static String getConfig(String name, String defaultValue) {
        String value = defaultValue;
        try {
            // The proxy receives the caller's default and returns it for unset keys; if obtaining
            // or calling the proxy throws, the local copy of the default is returned instead.
            value = RVProxy.get(IConfigProxy.class).getConfigsByGroupAndName(SHOP_CONFIG_GROUP, name, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private static JSONObject getJSONObjectConfig(String name) {
        JSONObject value = null;
        try {
            // An empty default is passed, so an unset key gives empty text to the parser; a null
            // result or a parse exception both end as an empty object below.
            value = JSONObject.parseObject(getConfig(name, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ifObjectNullReturnEmptyObject(value);
    }

    private static JSONArray getArrayConfigReturnNoNullArray(String name) {
        JSONArray value = null;
        try {
            // As with objects, an unset, blank or malformed value ends as an empty array, so
            // callers can call isEmpty or contains without a null check.
            value = JSONArray.parseArray(getConfig(name, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ifArrayNullReturnEmptyArray(value);
    }

    private static JSONArray ifArrayNullReturnEmptyArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }

        return jsonArray;
    }

    private static JSONObject ifObjectNullReturnEmptyObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }
}
