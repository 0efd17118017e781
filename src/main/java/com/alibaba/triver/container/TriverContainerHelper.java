/*
 * Helper for one Activity that hosts a mini app. It links the App to the Activity, reports
 * keyboard height changes to the app, tracks the web view id sent by a local broadcast, and routes
 * activity results to the matching web view. The constructor only stores the Activity; attachApp
 * creates the receiver, main-thread handler and keyboard monitor that the lifecycle methods and
 * release use later. onEnterBackground schedules an AppExitTask after the keep-alive period, and
 * onResume cancels it and tells the server process that the app is in the foreground again.
 * webViewId is shared between the broadcast receiver and dispatchActivityResult.
 */
package com.alibaba.triver.container;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.ariver.app.AppUtils;
import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.activity.ActivityResultPoint;
import com.alibaba.ariver.app.ipc.IpcClientUtils;
import com.alibaba.ariver.engine.api.embedview.IEmbedView;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.R;
import com.alibaba.triver.app.AppExitTask;
import com.alibaba.triver.ipc.handler.AppBizHandler;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.proxy.IDeviceInfoProxy;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.triver_render.render.WMLTRWebView;
import com.alibaba.triver.utils.CommonUtils;
import com.alibaba.triver.utils.KeyboardHeightMonitor;
import com.alibaba.triver.utils.PerformanceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 多容器互通的工具类
 */
public class TriverContainerHelper {

    private static final String TAG = "TriverContainerHelper";
    /**
     * Set by onEnterBackground and used once by the next onResume, which sends the foreground
     * message and clears the flag.
     */
    private boolean needMoveToFront = false;
    private App app;
    /**
     * Supplies the context for the local broadcast manager and the main looper for mainHandler.
     */
    private Activity activity;

    /**
     * Created in attachApp; it schedules and cancels keepAliveTask on the main thread.
     */
    private Handler mainHandler;
    /**
     * The single pending exit task, or null. A new one replaces the old one each time the app goes
     * to the background.
     */
    private AppExitTask keepAliveTask;

    //接收 WebView id 的广播
    private InsideBroadcastReceiver receiver;
    /**
     * Filled in by InsideBroadcastReceiver and compared with View.hashCode() to pick the web view
     * that receives activity results. It is 0 when the broadcast carried no id. Being volatile, a
     * write is visible to whichever thread reads it next.
     */
    private volatile long webViewId;

    /**
     * Created in attachApp and closed in release.
     */
    KeyboardHeightMonitor keyboardHeightMonitor;

    public TriverContainerHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Ensures the app has LaunchMonitorData. When app is null, a fresh object is still created and
     * used locally, so the "containerFinish" point is still recorded.
     */
    public void attachApp(App app) {
        this.app = app;
        LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(app);
        if (launchMonitorData == null) {
            launchMonitorData = new LaunchMonitorData();
            if (app != null) {
                app.setData(LaunchMonitorData.class, launchMonitorData);
            }
        }
        // Listens for the "WVCameraFilter" local broadcast that carries the web view id; release
        // unregisters it.
        receiver = new InsideBroadcastReceiver();
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(receiver, new IntentFilter("WVCameraFilter"));
        mainHandler = new Handler(activity.getMainLooper());

        //监听键盘高度变化
        keyboardHeightMonitor = new KeyboardHeightMonitor(activity);
        keyboardHeightMonitor.setKeyboardHeightListener(new KeyboardHeightMonitor.KeyboardHeightListener() {
            @Override
            public void onKeyboardShown(int height) {
                if(TriverContainerHelper.this.app != null) {
                    JSONObject data = new JSONObject();
                    data.put("height", CommonUtils.px2dp(height));
                    JSONObject params = new JSONObject();
                    params.put("data", data);
                    AppUtils.sendToApp(TriverContainerHelper.this.app, "keyboardHeight", params, null);
                }
            }

            @Override
            public void onKeyboardHidden(int height) {
                if(TriverContainerHelper.this.app != null) {
                    JSONObject data = new JSONObject();
                    data.put("height", 0);
                    JSONObject params = new JSONObject();
                    params.put("data", data);
                    AppUtils.sendToApp(TriverContainerHelper.this.app, "keyboardHeight", params, null);
                }
            }
        });

        // The containsKey guard means the "containerFinish" point is added only if it is not there
        // yet.
        if (!launchMonitorData.containsKey("containerFinish")) {
            launchMonitorData.addPoint("containerFinish");
        }

    }

    /**
     * The receiver is unregistered only once, because the null check and reset guard it.
     * keyboardHeightMonitor exists only after attachApp, so release must follow attachApp.
     */
    public void release() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }
        LaunchMonitorUtils.commitMonitorInSub(app);
        keyboardHeightMonitor.close();
    }

    /**
     * Runs on the IDLE executor and reads the AppModel when the task runs. The downloaded package
     * is deleted only if the app holds a model at that point.
     */
    public void cleanDownloadPackage() {
        final RVExecutorService rvExecutorService = RVProxy.get(RVExecutorService.class);
        rvExecutorService.getExecutor(ExecutorType.IDLE).execute(new Runnable() {
            @Override
            public void run() {
                RVLogger.d(TAG, "cleanData" + app);
                AppModel appModel = app.getData(AppModel.class);

                if (appModel != null) {
                    RVResourceManager rvResourceManager = RVProxy.get(RVResourceManager.class);
                    rvResourceManager.deleteDownloadPackage(appModel);
                }
            }
        });
    }

    public void onResume() {
        if (needMoveToFront) {
            RVLogger.d(TAG, "Move to front");
            IpcClientUtils.sendMsgToServerByApp(app, AppBizHandler.MSG_APP_FOREGROUND, null);
            needMoveToFront = false;
        }
        // Reads the field into a local, then cancels that task and clears the field, so a later
        // resume finds nothing to cancel.
        AppExitTask pendingTask = keepAliveTask;
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
            keepAliveTask = null;
        }
    }

    public void onPause() {
        // Launch monitor data is committed on pause only when LaunchMonitorUtils allows it for
        // this app; otherwise release commits it.
        if (LaunchMonitorUtils.canReportOnPause(app)) {
            LaunchMonitorUtils.commitMonitorInSub(app);
        }
    }

    /**
     * The previous pending task is cancelled first, so only one exit task is ever pending. With a
     * keep-alive of 30 seconds the delay is 30 * 1000L = 30000 ms; the long literal keeps the
     * multiplication in long arithmetic.
     */
    public void onEnterBackground() {
        needMoveToFront = true;
        AppExitTask pendingTask = keepAliveTask;
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        keepAliveTask = new AppExitTask(app);
        mainHandler.postDelayed(keepAliveTask, CommonUtils.getKeepAliveSeconds() * 1000L);
    }

    /**
     * Waits 5 seconds on the main thread, then moves the work to the NORMAL executor. It collects
     * the process name, device level, the number of running processes whose name contains ":wml",
     * and the memory of the main and sub process. It sends the result as "multiContainerInfo". Any
     * failure is caught, so the call never throws to its caller.
     */
    public void reportMemoryInfo(final App app, final Context context) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RVProxy.get(RVExecutorService.class)
                            .getExecutor(ExecutorType.NORMAL)
                            .execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Map<String,String> datas = new HashMap<>();
                                        String currentProcessName = ProcessUtils.getProcessName();
                                        datas.put("currentProcessName", currentProcessName);
                                        datas.put("browserPhoneClass",
                                               String.valueOf(RVProxy.get(IDeviceInfoProxy.class).getDeviceLevel()));
                                        //获取当前有多少个wv进程
                                        ActivityManager manager = (ActivityManager) context.getSystemService(
                                                Context.ACTIVITY_SERVICE);
                                        int currentProcessNum = 0;
                                        // Each running process whose name contains ":wml" is
                                        // counted; empty names are skipped.
                                        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo :
                                                manager.getRunningAppProcesses()) {
                                            if (!TextUtils.isEmpty(runningAppProcessInfo.processName)
                                                    && runningAppProcessInfo.processName.contains(":wml")) {
                                                currentProcessNum++;
                                            }
                                        }
                                        datas.put("currentProcessNum", String.valueOf(currentProcessNum));

                                        int mainPid;
                                        int subPid;
                                        // In a sub-process the main pid is looked up by package
                                        // name and the sub pid is this process. In the main
                                        // process the roles are swapped and the sub pid is looked
                                        // up by the current process name.
                                        if (!ProcessUtils.isMainProcess()) {
                                            mainPid = PerformanceUtils.getProcessPid(context.getPackageName(), context);
                                            subPid = android.os.Process.myPid();
                                        } else {
                                            mainPid = android.os.Process.myPid();
                                            subPid = PerformanceUtils.getProcessPid(currentProcessName, context);
                                        }
                                        float mainMemory = PerformanceUtils.getProcessMemoryMb(mainPid, context);
                                        float subMemory = PerformanceUtils.getProcessMemoryMb(subPid, context);
                                        float totalMemory = PerformanceUtils.getDeviceTotalMemory();
                                        datas.put("mainProcessMemory", String.valueOf(mainMemory));
                                        datas.put("subProcessMemory", String.valueOf(subMemory));
                                        // Each rate is a percentage of device total memory; for
                                        // example, mainMemory 200 and totalMemory 4000 give "5.0".
                                        datas.put("mainProcessMemoryRate",String.valueOf((mainMemory/totalMemory)*100));
                                        datas.put("subProcessMemoryRate",String.valueOf((subMemory/totalMemory)*100));
                                        datas.put("deviceTotalMemory", String.valueOf(totalMemory));
                                        RVProxy.get(ITriverMonitorProxy.class).addDatas2Performance(app,"multiContainerInfo",datas);
                                        try {
                                            for(Map.Entry<String,String> entry : datas.entrySet()) {
                                                RVLogger.d(TAG, "commitContainerInfo: " + entry.getKey() + "," + entry.getValue());
                                            }
                                        } catch (Exception e1) {
                                        }
                                    } catch (Throwable t) {
                                        RVLogger.e(TAG, "commitContainerInfo exception:" , t);
                                    }
                                }
                            });
                }
            } , 5000L);
        } catch (Exception e) {
        }
    }

    /**
     * First sends the result to every ActivityResultPoint extension on the app. It then delivers
     * the result to at most one WMLTRWebView: the one whose hashCode equals the last broadcast
     * webViewId. The top render's view is tried first, then the top page's embedded views of type
     * "webview".
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
        if (app != null) {
            //分发容器级别的ActivityResult事件
            ActivityResultPoint activityResultPoint = ExtensionPoint.as(
                    ActivityResultPoint.class).node(app).create();
            activityResultPoint.onActivityResult(requestCode, resultCode, intent);
            try {
                View webView;
                //尝试RV层级桥接onActivityResult
                View topRenderView = app.getEngineProxy().getTopRender().getView();
                // The int hashCode is widened to long to compare with webViewId. Only when the top
                // render matches is it handled here, either directly or through its child with the
                // bridge web view id.
                if (topRenderView != null && topRenderView.hashCode() == webViewId) {
                    if (topRenderView instanceof WMLTRWebView) {
                        ((WMLTRWebView) topRenderView).onActivityResult(requestCode, resultCode, intent);
                        return;
                    }

                    View bridgeWebView = topRenderView.findViewById(R.id.triver_webview_id);
                    if (bridgeWebView instanceof WMLTRWebView) {
                        ((WMLTRWebView) bridgeWebView).onActivityResult(requestCode, resultCode, intent);
                        return;
                    }
                } else {
                    //尝试遍历EmbedView桥接onActivityResult
                    for (IEmbedView embededView : ((PageNode) app.getEngineProxy().getTopRender().getPage()).
                            getPageContext().getEmbedViewManager().findAllEmbedView()) {
                        if ("webview".equals(embededView.getType())) {
                            // The embed view is asked for its view with zero size and empty
                            // strings, only so that its hashCode can be compared.
                            webView = embededView.getView(0, 0, "", "", null);
                            if (webView != null && webView.hashCode() == webViewId) {
                                if (webView instanceof WMLTRWebView) {
                                    ((WMLTRWebView) webView).onActivityResult(requestCode, resultCode, intent);
                                    return;
                                }

                                // A matching view that is not itself a WMLTRWebView may hold one
                                // under the bridge web view id, which gets the result instead.
                                View bridgeWebView = webView.findViewById(R.id.triver_webview_id);
                                if (bridgeWebView instanceof WMLTRWebView) {
                                    ((WMLTRWebView) bridgeWebView).onActivityResult(requestCode, resultCode, intent);
                                    return;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                RVLogger.w(TAG, "onActivityResult: ", e);
            }
        }
    }

    /**
     * Stores the "from-webview-id" int extra of each matching broadcast, or 0 when the extra is
     * missing.
     */
    class InsideBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            webViewId = intent.getIntExtra("from-webview-id", 0);
        }
    }
}
