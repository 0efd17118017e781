/*
 * Opens the device's messaging app from a bridge call, with an optional recipient and optional
 * prefilled text. sendSMS builds an "sms:" URI from the encoded parameters and uses the
 * application package manager to check that some activity can handle a view intent for it. It then
 * launches that intent from the environment's top activity and reports success, invalid parameters
 * or an unknown error back to the caller. The lifecycle hooks are empty and permit returns null.
 */
package com.alibaba.triver.basic.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.ariver.commonability.core.util.CommonUtils;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

public class PhoneBridgeExtension implements BridgeExtension {

    private static final String TAG = PhoneBridgeExtension.class.getName();

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.NORMAL)
    public BridgeResponse sendSMS(
        @BindingApiContext ApiContext apiContext,
        @BindingParam("mobile") String mobile,
        @BindingParam("content") String content
    ){
        // Starting from the bare scheme makes both parameters optional; for mobile "123" and
        // content "hi there" the URI becomes "sms:123?body=hi%20there".
        String url = "sms:";
        if (!TextUtils.isEmpty(mobile)) {
            url += Uri.encode(mobile);
        }

        if (!TextUtils.isEmpty(content)) {
            url += "?body=" + Uri.encode(content);
        }

        Uri uri = CommonUtils.parseUrl(url);
        if (uri == null) {
            return BridgeResponse.INVALID_PARAM;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        PackageManager pm = environmentService.getApplicationContext().getPackageManager();
        // Resolving against the package manager first means a device with no SMS handler gets
        // UNKNOWN_ERROR instead of a launch attempt; SUCCESS is returned once the launch is
        // attempted, even if startActivitySafely only logs a failure.
        if (intent.resolveActivity(pm) != null)
        {
            startActivitySafely(environmentService.getTopActivity().get(), intent);
            return BridgeResponse.SUCCESS;
        } else
        {
            return BridgeResponse.UNKNOWN_ERROR;
        }
    }

    /**
     * Does nothing when either argument is null, and logs rather than rethrows any exception from
     * startActivity, so the caller cannot tell whether the activity actually started.
     */
    private static void startActivitySafely(Activity activity, Intent intent) {
        if (intent != null && activity != null) {
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                RVLogger.e(TAG, "startActivity exception", e);
            }
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }
}
