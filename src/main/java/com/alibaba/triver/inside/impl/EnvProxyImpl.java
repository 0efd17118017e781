/*
 * Collects environment values once, in the constructor, into a string map. These are the device
 * id, Mtop time offset, app group, host app version, manifest meta-data and this SDK's version
 * name, plus ttid, envIndex and appKey from the Mtop config. getEnvValue answers from that map. It
 * re-reads the Mtop options only when appKey is empty, or when ttid is empty while appKey is also
 * empty.
 */
package com.alibaba.triver.inside.impl;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.inside.BuildConfig;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.global.SDKUtils;
import mtopsdk.mtop.intf.Mtop;

public class EnvProxyImpl implements IEnvProxy {

    /**
     * Filled in the constructor; afterwards only putMtopOptions writes to it. Access is not
     * synchronized.
     */
    Map<String, String> mOptions = new HashMap<>();

    public EnvProxyImpl(){
        final RVEnvironmentService rvEnvironmentService = RVProxy.get(RVEnvironmentService.class);
        Application application = rvEnvironmentService.getApplicationContext();
        mOptions.put("utdId", UTDevice.getUtdid(application));
        // The offset is captured as text at construction, so later offset changes are not seen
        // here.
        mOptions.put("timeOffset", SDKUtils.getTimeOffset()+"");
        mOptions.put("appGroup", getAppGroup());
        mOptions.put("appVersion", getVersionName(application));
        mOptions.put("appName", getAppName(application));
        mOptions.put("rpcAppName", getRpcAppName(application));
        mOptions.put("rpcAppKey", getRpcAppKey(application));
        mOptions.put("version", BuildConfig.VERSION_NAME);

        //appkey ttid
        putMtopOptions(application);
    }

    private void putMtopOptions(Context context) {
        Mtop mtop;
        // getAppGroup returns "AliApp", so the INNER instance is chosen unless a subclass
        // overrides getAppGroup.
        if ("AliApp".equals(getAppGroup())) {
            mtop = Mtop.instance("INNER", context);
        } else {
            mtop = Mtop.instance("OPEN", context);
        }
        // If reading the config throws partway, keys already put stay. For example, ttid may be
        // present while appKey is missing, which getEnvValue then retries.
        try {
            mOptions.put("ttid", mtop.getMtopConfig().ttid);
            mOptions.put("envIndex", String.valueOf(mtop.getMtopConfig().envMode.getEnvMode()));
            mOptions.put("appKey", mtop.getMtopConfig().appKey);
        } catch (Throwable e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @Override
    public String getEnvValue(String key) {
        if (mOptions == null) {
            return null;
        }
        String value = mOptions.get(key);
        // Example: "appKey" empty triggers a refresh. "ttid" empty triggers one only if appKey is
        // empty too. Any other key is returned as stored, even when empty.
        if (TextUtils.isEmpty(value) && (TextUtils.equals(key, "appKey") || (TextUtils.equals(key, "ttid") && TextUtils.isEmpty(mOptions.get("appKey"))))) {
            final RVEnvironmentService rvEnvironmentService = RVProxy.get(RVEnvironmentService.class);
            Application application = rvEnvironmentService.getApplicationContext();
            putMtopOptions(application);
            value = mOptions.get(key);
        }
        return value;
    }

    public String getVersionName(Application context) {
        // The fallback is used only when the lookup throws. A null versionName from the package is
        // returned as null.
        String versionName = "5.0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        return versionName;
    }

    public String getAppName(Application context) {
        // read from manifeast
        String appName = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A null metaData bundle throws, and the catch leaves "". A missing key returns null.
            appName = appInfo.metaData.getString("com.duanqu.appname");
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        return appName;
    }

    public String getRpcAppName(Application context) {
        // read from manifeast
        String rpcAppName = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            rpcAppName = appInfo.metaData.getString("com.duanqu.appid");
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        return rpcAppName;
    }

    public String getRpcAppKey(Application context) {
        try {
            // read from manifest
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the value as Object because Android stores numeric-looking manifest meta-data
            // as Integer, which getString would not return.
            Object o = appInfo.metaData.get("com.duanqu.appkey");
            if (o != null) {
                return o.toString();
            }
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        return "";
    }

    @Override
    public String getAppGroup() {
        return "AliApp";
    }
}
