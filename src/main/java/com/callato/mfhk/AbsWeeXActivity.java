/*
 * Base activity for screens whose content is a Weex page. A subclass provides mContainer, and
 * optionally mParam, then calls loadUrl. loadUrl replaces any previous instance and renders the
 * page asynchronously by URL. The created root view arrives through onViewCreated and is placed
 * into mContainer. Each lifecycle step and each activity result is forwarded to the live instance,
 * onDestroy releases it, and onCreate registers the activity with ActivityManager.
 */
package com.callato.mfhk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.callato.mfhk.util.ActivityManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.common.WXRenderStrategy;

/**
 * Base of the Weex screens: owns the instance, renders {@link #mUrl} into {@link #mContainer}
 * and forwards the activity lifecycle to the instance.
 */
public abstract class AbsWeeXActivity extends AppCompatActivity implements IWXRenderListener {

    /**
     * Null before the first createWeeXInstance and after destroyWeeXInstance, which is why every
     * forwarder checks it.
     */
    protected WXSDKInstance mInstance;
    protected Uri mUri;
    protected String mUrl;
    /**
     * Only its "param" entry is used, serialized to JSON as the page's init data.
     */
    protected Bundle mParam;
    protected ViewGroup mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getManager().addActivity(this);
    }

    /**
     * Called at the start of every render, before the options are built, so a subclass can prepare
     * mContainer or other state.
     */
    protected abstract void preRenderPage();

    /**
     * Destroys the old instance first, so at most one instance per activity is alive and
     * listening. The nested-instance interceptor is set only when the subclass implements that
     * interface.
     */
    protected void createWeeXInstance() {
        destroyWeeXInstance();
        mInstance = new WXSDKInstance(this);
        mInstance.registerRenderListener(this);
        if (this instanceof WXSDKInstance.NestedInstanceInterceptor) {
            mInstance.setNestedInstanceInterceptor((WXSDKInstance.NestedInstanceInterceptor) this);
        }
    }

    protected void destroyWeeXInstance() {
        if (mInstance != null) {
            // Unregistering before destroying stops the old instance from calling back into this
            // activity.
            mInstance.registerRenderListener(null);
            mInstance.onActivityDestroy();
            mInstance = null;
        }
    }

    /**
     * Needs mInstance, so createWeeXInstance must run first, as loadUrl does. The page name is the
     * concrete class's simple name. For example, a "param" of {"id":3} is sent as the text
     * {"id":3}, while a missing bundle or missing param sends null.
     */
    protected void renderPage() {
        preRenderPage();
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", mUrl);
        Object param = mParam == null ? null : mParam.get("param");
        mInstance.renderByUrl(getClass().getSimpleName(), mUrl, options,
                param == null ? null : JSON.toJSONString(param), WXRenderStrategy.APPEND_ASYNC);
    }

    protected void loadUrl(String url) {
        // The url is stored before renderPage, which reads it.
        mUrl = url;
        createWeeXInstance();
        renderPage();
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Before a subclass assigns mContainer, the rendered view is dropped; otherwise it
        // replaces whatever the container held.
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer.addView(view);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mInstance != null) {
            mInstance.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInstance != null) {
            mInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mInstance != null) {
            mInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mInstance != null) {
            mInstance.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The instance is released before the superclass tears the activity down.
        destroyWeeXInstance();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mInstance != null) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
    }
}
