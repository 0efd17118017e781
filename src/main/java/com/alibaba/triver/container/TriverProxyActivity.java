/*
 * Launches a mini-app's target activity and then waits behind it, so that bringing this activity
 * back to the front reshows the running app. onCreate checks the forwarded intent, requires it to
 * resolve inside this package, starts it with custom or default animations, and registers itself
 * under the appId in AppInstanceRegistry. skipNextResume suppresses the reshow on the resume that
 * directly follows this launch. Later resumes look up the app's start token and ask Triver to
 * reshow its task, finishing when the record is gone or the reshow fails. Touching the blank
 * content view finishes the activity.
 */
package com.alibaba.triver.container;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.ariver.integration.RVInitializer;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.R;
import com.alibaba.triver.Triver;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;

import java.io.Serializable;

/**
 * Triver中间页
 * 用于支持小程序的二次点击触发启动和回显
 */
public class TriverProxyActivity extends Activity {

    /**
     * Read from the "appId" extra only after the target is started, so a failure before that logs
     * a null appId.
     */
    private String appId;

    /**
     * 由于本页面启动app，在onResume中出发二次点击回显逻辑，所以这里要避免本页面第一次激活时再触发二次点击回显
     */
    private boolean skipNextResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            RVInitializer.init(this.getApplicationContext());
            RVProxy.get(ITriverMonitorProxy.class).skipPage(this);
            Intent intent = getIntent();
            if (null == intent) {
                TriverToastUtils.showToast(this, getString(R.string.triver_system_error_and_retry));
                RVLogger.e("AriverTriver:AppStarter", "proxyActivity onCreate fail no intent");
                finish();
                return;
            }
            Intent realIntent = intent.getParcelableExtra("targetIntent");
            if (null == realIntent) {
                TriverToastUtils.showToast(this, "系统错误，请重试！");
                RVLogger.e("AriverTriver:AppStarter", "proxyActivity onCreate fail no targetIntent");
                finish();
                return;
            }
            // resolveActivity gives null when no activity matches; the target must also belong to
            // this app's own package.
            ComponentName targetComponent = realIntent.resolveActivity(getPackageManager());
            if (null == targetComponent || !getPackageName().equals(targetComponent.getPackageName())) {
                TriverToastUtils.showToast(this, getString(R.string.triver_system_error_and_retry));
                RVLogger.e("AriverTriver:AppStarter", "proxyActivity onCreate fail targetIntent not in package");
                finish();
                return;
            }
            // The optional "containerAnim" value is cast to ContainerAnimModel; any other
            // Serializable type throws ClassCastException, which the catch below handles by
            // finishing.
            Serializable serializable = intent.getSerializableExtra("containerAnim");
            ActivityOptionsCompat optionsCompat;
            if (serializable != null) {
                ContainerAnimModel animModel = (ContainerAnimModel) serializable;
                optionsCompat = ActivityOptionsCompat.makeCustomAnimation(this, animModel.frontEnterAnim, animModel.backgroundEnterAnim);
            } else {
                optionsCompat = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.triver_pri_enter_up_in, R.anim.triver_pri_enter_scale);
            }
            // The target starts before appId is checked, so a missing appId still launches the app
            // and only this activity finishes.
            startActivity(realIntent, optionsCompat.toBundle());
            appId = intent.getStringExtra("appId");
            if (TextUtils.isEmpty(appId)) {
                TriverToastUtils.showToast(this, getString(R.string.triver_system_error_and_retry));
                RVLogger.e("AriverTriver:AppStarter", "proxyActivity onCreate fail no appId");
                finish();
                return;
            }

            // Registration happens only with a non-empty appId, which onResume uses to find the
            // app's start token.
            AppInstanceRegistry.addProxy(appId, this);

            RVLogger.d("AriverTriver:AppStarter", "proxyActivity onCreate:" + appId);
            // The first onResume after onCreate follows the launch above, so it must not trigger a
            // reshow.
            skipNextResume = true;

            View contentView = new View(this);
            setContentView(contentView);
            // Any touch on the blank view finishes this activity; returning false leaves the event
            // unconsumed.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    RVLogger.e("AriverTriver:AppStarter", "proxyActivity onTouch to finish");
                    finish();
                    return false;
                }
            });
        } catch (Exception e) {
            TriverToastUtils.showToast(this, getString(R.string.triver_system_error_and_retry));
            RVLogger.e("AriverTriver:AppStarter", "proxyActivity onCreate error:" + appId, e);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!skipNextResume) {
                // A start token of 0 or less means no running app is registered, so nothing is
                // reshown and the activity stays open.
                long nodeId = AppInstanceRegistry.getInstance().getStartToken(appId);
                if (nodeId > 0) {
                    // A missing app record means the app has ended, so the proxy finishes instead
                    // of reshowing.
                    RVAppRecord appRecord = RVMain.getAppRecord(nodeId);
                    if (null == appRecord) {
                        RVLogger.e("AriverTriver:AppStarter", "reShow app error:" + appId + ", no record");
                        finish();
                        return;
                    }
                    boolean reshow = Triver.reShowAppTask(this, appRecord);
                    if (!reshow) {
                        RVLogger.e("AriverTriver:AppStarter", "reShow app error:" + appId);
                        finish();
                        return;
                    } else {
                        RVLogger.d("AriverTriver:AppStarter", "use proxyActivity to reShow app:" + appId);
                    }
                }
            } else {
                // Clearing the flag makes every later resume attempt a reshow.
                skipNextResume = false;
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "proxyActivity onResume error:" + appId, e);
            finish();
        }
    }
}
