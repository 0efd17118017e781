/*
 * Wraps a TriverLaunchHelper whose app context places the app's pages in one FrameLayout made
 * here, so the host only has to add getContentView to its layout. openUri records the start params
 * and begins the launch. The helper's overrides report to the render callback: success when the
 * app first comes into being, and failure on each failed prepare. The host forwards resume, pause
 * and destroy to the helper; onStop and onActivityResult do nothing.
 */
package com.alibaba.triver.open.container;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.resource.api.prepare.PrepareCallbackParam;
import com.alibaba.ariver.resource.api.prepare.PrepareData;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.triver.R;
import com.alibaba.triver.TriverLaunchHelper;
import com.alibaba.triver.app.TriverAppContext;
import com.alibaba.triver.app.TriverLoadingController;
import com.alibaba.triver.open.TriverRenderCallback;

/**
 * A mini-program rendered into a host's view: the view, the host's lifecycle calls, and the params
 * that render it again.
 */
public class OpenEmbedViewHolder {

    private final FrameLayout contentView;
    private final TriverLaunchHelper launchHelper;
    private final Bundle restoreBundle = new Bundle();

    public OpenEmbedViewHolder(FragmentActivity activity, final TriverRenderCallback callback) {
        contentView = new FrameLayout(activity);
        // the app's pages go into this view, which the host puts on its screen
        contentView.setId(R.id.trv_fragment_container);
        launchHelper = new TriverLaunchHelper(activity) {
            @Override
            protected AppContext createAppContext(App app, FragmentActivity activity) {
                return new TriverAppContext(app, new TriverLoadingController(activity, app, true), contentView, null, activity);
            }

            /** The caller hears of the holder once its app has started, its entry page in the view. */
            @Override
            public void startApp(PrepareCallbackParam param) {
                // This is read before super.startApp, so only the change from no app to an app is
                // reported. A later startApp for an existing app does not call onSuccess again.
                boolean first = getApp() == null;
                super.startApp(param);
                if (first && getApp() != null) {
                    callback.onSuccess(OpenEmbedViewHolder.this);
                }
            }

            @Override
            protected void onPrepareFail(PrepareData prepareData, PrepareException error) {
                super.onPrepareFail(prepareData, error);
                // A null error is reported with an empty code and message, not null ones.
                callback.onFailure(error != null ? error.getCode() : "", error != null ? error.getMessage() : "");
            }
        };
    }

    public boolean openUri(Uri uri, Bundle startParams) {
        if (startParams != null) {
            // putAll copies the mappings in, so repeated openUri calls merge and later keys
            // overwrite earlier ones. renderApp answers a false result with onSuccess(null).
            restoreBundle.putAll(startParams);
        }
        return launchHelper.openUri(uri, startParams);
    }

    public View getContentView() {
        return contentView;
    }

    public void onResume() {
        launchHelper.onResume();
    }

    public void onPause() {
        launchHelper.onPause();
    }

    public void onStop() {
    }

    public void onDestroy() {
        launchHelper.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Bundle getRestoreBundle() {
        // This returns the live bundle, so the caller's changes to it change what later calls see.
        return restoreBundle;
    }
}
