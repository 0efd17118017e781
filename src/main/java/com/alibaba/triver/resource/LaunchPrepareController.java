/*
 * Prepare controller used at launch: it binds the prepare context and callback and installs its
 * step interceptors. It copies display data from fetched app info into the entry info and reports
 * errors to the callback. Both overridden hooks run the base behavior first, then add their own
 * work.
 */
package com.alibaba.triver.resource;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.ariver.resource.api.prepare.PrepareStep;
import com.alibaba.ariver.resource.api.prepare.StepInterceptor;
import com.alibaba.ariver.resource.prepare.controller.BasePrepareController;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.resource.debug.MockAppInfoInterceptor;
import com.alibaba.triver.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LaunchPrepareController extends BasePrepareController {
    private static final String TAG = "Ariver:LaunchPrepareController";
    private PrepareContext prepareContext;
    private AtomicBoolean isFirstLaunch = new AtomicBoolean(true);

    private static final String ERROR_URL_FORMAT = "https://render.example/p/s/tinyapperror/?appId=%s&errorCode=%d";
    private static final int ERROR_CODE_INTERNAL = 1001;
    private static final int ERROR_CODE_TIMEOUT = 50002;

    public LaunchPrepareController(PrepareContext prepareContext, PrepareCallback callback) {
        this.bindContext(prepareContext, callback);
        this.prepareContext = prepareContext;

        // Interceptor order: AppPrepareChecker always, then TriverAppxCheckInterceptor unless
        // CommonUtils turns the forced appx check off, then MockAppInfoInterceptor only in a debug
        // APK.
        List<StepInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new AppPrepareChecker());
        if (!CommonUtils.closeAppxForceUndate()) {
            interceptors.add(new TriverAppxCheckInterceptor());
        }

        if (CommonUtils.isApkDebug()) {
            interceptors.add(new MockAppInfoInterceptor());
        }
        setInterceptors(interceptors);
    }

    @Override
    public void onGetAppInfo(AppModel appInfo) {
        super.onGetAppInfo(appInfo);
        if (appInfo.getAppInfoModel() == null) {
            // 没有appInfoModel时直接返回
            return;
        }
        // Reuses the context's entry info when present, so fields this method does not write keep
        // their values; otherwise it starts a fresh one.
        EntryInfo entry = prepareContext.getEntryInfo();
        if (entry == null) {
            entry = new EntryInfo();
        }
        // Title prefers a non-empty alias; for example, alias "" and name "Shop" gives the title
        // "Shop".
        if (!TextUtils.isEmpty(appInfo.getAppInfoModel().getAlias())) {
            entry.title = appInfo.getAppInfoModel().getAlias();
        } else {
            entry.title = appInfo.getAppInfoModel().getName();
        }
        entry.iconUrl = appInfo.getAppInfoModel().getLogo();
        entry.slogan = appInfo.getAppInfoModel().getDesc();
        if (entry.extraInfo == null) {
            entry.extraInfo = new JSONObject();
        }

        // Clones are stored, so later edits to the model's extend info do not change the entry.
        // Without extend info the key is set to null, replacing any earlier value.
        if (appInfo.getExtendInfos() != null) {
            //缓存extendInfo
            entry.extraInfo.put("extendInfo", appInfo.getExtendInfos().clone());
            JSONObject appLoadingConfig = appInfo.getExtendInfos().getJSONObject("appLoadingConfig");
            if (appLoadingConfig != null) {
                entry.extraInfo.put("appLoadingConfig", appLoadingConfig.clone());
            }
        } else {
            entry.extraInfo.put("extendInfo",null);
        }
        // Written back in both cases, whether the entry came from the context or was created here.
        context.setEntryInfo(entry);
    }

    /**
     * Exposes the inherited currentExecutingStep to callers outside the class hierarchy.
     */
    public PrepareStep getCurrentStep() {
        return currentExecutingStep;
    }

    @Override
    public void moveToError(PrepareException error) {
        super.moveToError(error);
        // The failure reaches the callback, with the context's prepare data, only when a callback
        // was bound; base handling runs first either way.
        if (callback != null) {
            callback.prepareFail(context.getPrepareData(), error);
        }
    }
}
