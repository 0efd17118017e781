// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: checks, before the app starts, that the installed appx framework is at least the version the app asks for.
package com.alibaba.ariver.integration.resource.interceptor;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.ariver.resource.api.prepare.PrepareStep;
import com.alibaba.ariver.resource.api.prepare.StepInterceptor;
import com.alibaba.ariver.resource.api.prepare.StepType;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.fastjson.JSONObject;

/**
 * The app's minimum is the "minAppxVersion" of its extend infos (none: any version will do); the
 * installed version is the resource manager's for the appx app 66666692. When it is too low the
 * start step is held and the check answers through {@link #onUpdateFail(boolean)} (no update of
 * the framework is run here) or {@link #onUpdateSuccess(boolean)}.
 */
public class TinyCheckAppXInterceptor implements StepInterceptor {

    private static final String TAG = "AriverInt:AppxCheck";
    private static final String APPX_APP_ID = "66666692";

    private PrepareContext mContext;
    private PrepareCallback mCallback;
    private PrepareController mController;

    @Override
    public void init(PrepareContext prepareContext, PrepareCallback callback) {
        mContext = prepareContext;
        mCallback = callback;
    }

    public boolean checkAppxMinVersion(PrepareContext prepareContext) {
        if (prepareContext == null) {
            return false;
        }
        AppModel appModel = prepareContext.getAppModel();
        JSONObject extendInfos = appModel != null ? appModel.getExtendInfos() : null;
        String min = extendInfos != null ? extendInfos.getString("minAppxVersion") : null;
        if (min == null || min.length() == 0) {
            return true;
        }
        String installed = RVProxy.get(RVResourceManager.class).getInstalledAppVersion(APPX_APP_ID);
        boolean ok = installed != null && compareVersion(installed, min) >= 0;
        RVLogger.d(TAG, "appx installed " + installed + ", required " + min + ": " + ok);
        return ok;
    }

    @Override
    public boolean before(PrepareStep step, PrepareController controller) {
        if (step == null || step.getType() != StepType.START) {
            return false;
        }
        if (checkAppxMinVersion(mContext != null ? mContext : controller.getContext())) {
            return false;
        }
        mController = controller;
        onUpdateFail(false);
        return true;
    }

    @Override
    public boolean after(PrepareStep step, PrepareController controller) {
        return false;
    }

    @Override
    public boolean onError(PrepareException e, PrepareController controller) {
        return false;
    }

    @Override
    public void onGetAppInfo(AppModel appModel) {
    }

    /** The framework is recent enough now: the held step goes on. */
    public void onUpdateSuccess(boolean isSync) {
        PrepareController controller = mController;
        mController = null;
        if (controller != null) {
            controller.moveToNext();
        }
    }

    /** The framework stays too old: the start fails. */
    public void onUpdateFail(boolean isSync) {
        PrepareController controller = mController;
        if (controller != null) {
            mController = null;
            controller.moveToError(new PrepareException("7", "appx version is lower than the app requires"));
        }
    }

    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? parse(pa[i]) : 0;
            long vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
