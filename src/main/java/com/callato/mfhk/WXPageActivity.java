/*
 * Hosts a Weex page, choosing its bundle URL from the launching intent and, on first launch only,
 * unpacking the bundled main.zip before loading. It registers itself with WXEventModule and
 * WXImageModule, so script code can hand it JSCallbacks through the setters; lifecycle and result
 * handlers fire those callbacks later. onResume does most of the work: it opens a stored path in
 * WebViewActivity when a token exists, offers clipboard text, replays a push payload and reports
 * whether notifications are enabled. Render success hides the progress, tip and retry views; a
 * render error shows the tip and retry button.
 */
package com.callato.mfhk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPluginPlatformInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.callato.mfhk.ad.RewardVideoAd;
import com.callato.mfhk.extend.WXEventModule;
import com.callato.mfhk.extend.WXImageModule;
import com.callato.mfhk.push.JPushBean;
import com.callato.mfhk.util.ActivityManager;
import com.callato.mfhk.util.AppConfig;
import com.callato.mfhk.util.ClipboardUtil;
import com.callato.mfhk.util.CommonUtil;
import com.callato.mfhk.util.ContextUtil;
import com.callato.mfhk.util.GetLocationInfo;
import com.callato.mfhk.util.SharedUtil;
import com.callato.mfhk.util.ThreadUtil;
import com.callato.mfhk.util.camera.CameraUtil;
import com.callato.mfhk.util.camera.PicUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXErrorCode;
import org.apache.weex.ui.component.NestedContainer;
import org.apache.weex.utils.WXSoInstallMgrSdk;

/**
 * Receives nested-instance creation from Weex and image-choice and unzip events from the extend
 * modules through the two interfaces.
 */
public class WXPageActivity extends AbsWeeXActivity implements WXSDKInstance.NestedInstanceInterceptor, WXEventModule.WXEventInterface {
    private static final String TAG = "WXPageActivity";
    private Button mRefresh;
    private ProgressBar mProgressBar;
    private TextView mTipView;
    private JSCallback mClipboardCallBack;
    private JSCallback mBroadcastCallBack;
    private JSCallback mJPushCallBack;
    /**
     * Static and shared: location results and image picks both report through it, and whichever of
     * setLocationCallBack or onChooseImageResult ran last decides the receiver.
     */
    private static JSCallback mCallBack;
    private CameraUtil mCameraUtil;
    /**
     * Camera output file. It is saved under "tempFile" in onSaveInstanceState and restored in
     * onCreate, so a CAMERA result still finds it after the activity is recreated.
     */
    private File mTempFile;
    public static boolean mIsForeground = true;
    private JPluginPlatformInterface mInterface;
    /**
     * Counts resumes of this instance on the main and search pages; its value is stored as the
     * "clipboard" flag that gates clipboard reading in onResume.
     */
    private int mIndex = 0;

    public static void setLocationCallBack(JSCallback callBack) {
        mCallBack = callBack;
    }

    public void setClipboardCallBack(JSCallback clipboardCallBack) {
        mClipboardCallBack = clipboardCallBack;
    }

    public void setBroadcastCallBack(JSCallback broadcastCallBack) {
        this.mBroadcastCallBack = broadcastCallBack;
    }

    public void setJPushCallBack(JSCallback JPushCallBack) {
        this.mJPushCallBack = JPushCallBack;
    }

    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
        Log.d(TAG, "Nested Instance created.");
    }

    @Override
    protected void preRenderPage() {

    }

    /**
     * 点击返回键不退出page，模拟Home键效果
     */
    @Override
    public void onBackPressed() {
        // The login page swallows the back key entirely.
        if (getUrl(mUri).contains("/login/index.js")) {
            return;
        }
        // Script code can block back navigation by setting this flag; onCreate resets it to false.
        if (SharedUtil.getBooleanFlag("disableGesture")) {
            return;
        }
        // At depth 1 the root page sends the user to the home screen instead of finishing, so the
        // activity stays alive; deeper pages decrement the shared index before super finishes
        // them.
        if (ActivityManager.mActivityIndex == 1) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else {
            ActivityManager.mActivityIndex--;
            super.onBackPressed();
        }
    }

    public void refreshWeeX() {
        ThreadUtil.post(2, () -> {
            // Any URL outside /dist/index is replaced by the default index URL before the instance
            // is rebuilt and rendered. This runs for both the retry button and a finished unzip.
            if (!mUrl.contains("/dist/index")) {
                mUrl = AppConfig.getWeeXUrl("/index.js");
            }
            createWeeXInstance();
            renderPage();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file path written by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
            mTempFile = new File(savedInstanceState.getString("tempFile"));
        }
        setContentView(R.layout.activity_wxpage);
        mInterface = new JPluginPlatformInterface(this);
        // The flag is set before extraction, so the copy and unzip are attempted once even if they
        // fail. The target is a "dist" folder beside the zip, e.g. zip at /a/b/main.zip unpacks to
        // /a/b/dist. decompressFile gets this activity, and onUnZipSuccess then refreshes the
        // page.
        if (!SharedUtil.getBooleanFlag("zip")) {
            SharedUtil.setFlag("zip", true);
            File file = CameraUtil.createZipFile();
            try {
                PicUtil.writeBytesToFile(this.getAssets().open("main.zip"), file);
            } catch (IOException e) {
                e.printStackTrace();
            }
            PicUtil.decompressFile(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf("/")) + "/dist",
                    file.getAbsolutePath(), this);
        }
        // Back navigation is enabled again on every new page until script code disables it.
        SharedUtil.setFlag("disableGesture", false);
        WXEventModule.setWXEventInterface(this);
        WXImageModule.setWXEventInterface(this);
        mCameraUtil = new CameraUtil();
        mContainer = findViewById(R.id.container);
        mProgressBar = findViewById(R.id.progress);
        mTipView = findViewById(R.id.index_tip);
        mRefresh = findViewById(R.id.action_refresh);
        // Retry button shown by onException; it shows the spinner and rebuilds the page.
        mRefresh.setOnClickListener(view -> {
            mProgressBar.setVisibility(View.VISIBLE);
            refreshWeeX();
        });
        // URL precedence: a non-empty "bundleUrl" extra overrides the intent data, and the default
        // index is used only when neither gives one.
        Uri uri = getIntent().getData();
        Bundle bundle = getIntent().getExtras();
        mParam = bundle;
        if (uri != null) {
            mUri = uri;
        }
        if (bundle != null) {
            String tempUrl = bundle.getString("bundleUrl");
            if (!TextUtils.isEmpty(tempUrl)) {
                mUri = Uri.parse(AppConfig.getWeeXUrl(tempUrl));
            }
        }
        if (mUri == null) {
            mUri = Uri.parse(AppConfig.getWeeXUrl("/index.js"));
        }
        // CPU 不支持时只显示提示，不加载页面
        if (!WXSoInstallMgrSdk.isCPUSupport()) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mTipView.setText(R.string.cpu_not_support_tip);
            return;
        }
        // getUrl may swap in the _wx_tpl parameter, and this resolved form is both the title and
        // what gets loaded.
        String url = getUrl(mUri);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(url);
            getSupportActionBar().hide();
        }
        // Opening the login page wipes all WebView storage.
        if (url.contains("/login/index.js")) {
            WebStorage.getInstance().deleteAllData();
        }
        loadUrl(url);
    }

    private void actionByJPush() {
        // Handles a push opened through the launching intent. The URL inside the payload is
        // URL-decoded, and both "type" and "param" must be present or nothing happens. The extra
        // is removed only after delivery, so a payload that arrives before script code registers
        // mJPushCallBack is tried again on the next resume.
        String extra = getIntent().getStringExtra("cn.jpush.android.EXTRA");
        if (!TextUtils.isEmpty(extra)) {
            JPushBean pushBean = JSON.parseObject(extra, JPushBean.class);
            if (TextUtils.isEmpty(pushBean.url)) return;
            try {
                Uri uri = Uri.parse(URLDecoder.decode(pushBean.url, "utf-8"));
                String type = uri.getQueryParameter("type");
                String param = uri.getQueryParameter("param");
                // Held as Object so a missing parameter falls back to the integer 0 instead of a
                // string.
                Object activityId = uri.getQueryParameter("activityId");
                Object taskId = uri.getQueryParameter("taskId");
                Object touchMode = uri.getQueryParameter("touchMode");
                Object msgType = uri.getQueryParameter("msgType");
                if (TextUtils.isEmpty(type) || TextUtils.isEmpty(param)) return;
                JSONObject json = new JSONObject();
                json.put("param", param);
                json.put("activityId", activityId != null ? activityId : 0);
                json.put("taskId", taskId != null ? taskId : 0);
                json.put("touchMode", touchMode != null ? touchMode : 0);
                json.put("msgType", msgType != null ? msgType : 0);
                // Maps the push type to a numeric code. For example "...?type=products&param=42"
                // yields
                // {"param":"42","activityId":0,"taskId":0,"touchMode":0,"msgType":0,"type":4}.
                // "web" opens the param in WebViewActivity and adds no type, and an unknown type
                // is still sent, also with no type.
                switch (type) {
                    case "web":
                        Intent intent = new Intent(this, WebViewActivity.class);
                        intent.setData(Uri.parse(param));
                        startActivity(intent);
                        getIntent().removeExtra("cn.jpush.android.EXTRA");
                        break;
                    case "native":
                        json.put("type", 2);
                        break;
                    case "products":
                        json.put("type", 4);
                        break;
                    case "rights":
                        json.put("type", 5);
                        break;
                    case "me":
                        json.put("type", 6);
                        break;
                    case "search":
                        json.put("type", 3);
                        break;
                }
                if (mJPushCallBack != null) {
                    mJPushCallBack.invokeAndKeepAlive(JSON.toJSONString(json));
                    getIntent().removeExtra("cn.jpush.android.EXTRA");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public void actionVideoAd(RewardVideoAd.CallBack callBack) {
        // The callback and ad slot id are handed to RewardVideoAd statically before the activity
        // starts, because the activity is created by the system and cannot take them as arguments.
        RewardVideoAd.setCallBack(callBack, "945546650");
        startActivity(new Intent(this, RewardVideoAd.class));
    }

    private void showToast(String msg) {
    }

    public void loadExpressAd() {
    }

    /**
     * 处理部分以http、https等开头的url跳转到原生页面的情况
     */
    private String getUrl(Uri uri) {
        // A hierarchical http or https URI with a non-empty _wx_tpl query parameter resolves to
        // that parameter's value; any other URI, including one with an empty _wx_tpl, resolves to
        // its full string.
        String url = uri.toString();
        String scheme = uri.getScheme();
        if (uri.isHierarchical() &&
                (TextUtils.equals(scheme, "http")
                        || TextUtils.equals(scheme, "https"))) {
            String wxTpl = uri.getQueryParameter("_wx_tpl");
            if (!TextUtils.isEmpty(wxTpl)) {
                url = wxTpl;
            }
        }
        return url;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the request is examined; the arrays are empty when the
        // request was interrupted.
        if (grantResults.length == 0 || permissions.length == 0) return;
        boolean isAllow = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (permissions[0]) {
            case Manifest.permission.CAMERA:
                if (isAllow) {
                    // Keeps the file returned by startCamera so onActivityResult can load it.
                    mTempFile = mCameraUtil.startCamera(ActivityManager.getManager().currentActivity(), CameraUtil.CAMERA);
                }
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                // Storage permission serves two flows. With no "check" flag it opens the picture
                // picker; otherwise it downloads the Weex files in the background when
                // compareVersion returns a positive result for the local version against "check".
                String check = SharedUtil.getStringFlag("check");
                if (isAllow) {
                    if (TextUtils.isEmpty(check)) {
                        mCameraUtil.selectPicture(ActivityManager.getManager().currentActivity());
                    } else {
                        ThreadUtil.post(1, () -> {
                            if (AppConfig.compareVersion(PicUtil.tryGetVersion(), check) > 0) {
                                PicUtil.downloadWeeXFile(WXPageActivity.this);
                            }
                        });
                    }
                }
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (isAllow) {
                    // On denial, the callback gets an empty string so the script still receives a
                    // reply.
                    GetLocationInfo.getInstance().GetLocation(ContextUtil.getAppContext(), mCallBack, null, GetLocationInfo.Type.BD);
                } else {
                    if (mCallBack != null) {
                        mCallBack.invoke("");
                    }
                }
                break;
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        mProgressBar.setVisibility(View.GONE);
        mTipView.setVisibility(View.GONE);
        mRefresh.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        mProgressBar.setVisibility(View.GONE);
        mTipView.setVisibility(View.VISIBLE);
        mRefresh.setVisibility(View.VISIBLE);
        // A content-length check failure shows the index tip, and every other error shows its
        // code, e.g. "render error:" followed by the code.
        if (TextUtils.equals(errCode, WXErrorCode.WX_DEGRAD_ERR_NETWORK_CHECK_CONTENT_LENGTH_FAILED.getErrorCode())) {
            mTipView.setText(R.string.index_tip);
        } else {
            mTipView.setText("render error:" + errCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String url = getUrl(mUri);
        if (!url.contains("/login/index.js")) {
            // The token is read asynchronously from Weex storage; the string "undefined" means no
            // token is stored.
            WXSDKEngine.getIWXStorageAdapter().getItem("token", data -> {
                String token = "" + data.get("data");
                if (!"undefined".equals(token)) {
                    String path = SharedUtil.getStringFlag("path");
                    if (path.contains("mofang://")) {
                        path = "https://front.shop.example/wechat/?sourceCode=APP_sample_app_null_android_1&token=" + token + "&code=187&account=app&platform=app#" + path.replace("mofang:/", "");
                    }
                    if (path.length() > 0) {
                        Uri pathUri = Uri.parse(path);
                        String pathScheme = pathUri.getScheme() + "";
                        // Only http, https and file paths are opened. The stored path is cleared
                        // after opening so it opens once; other schemes stay stored.
                        if (pathScheme.equals("http") || pathScheme.equals("https") || pathScheme.equals("file")) {
                            Intent intent = new Intent(getBaseContext(), WebViewActivity.class);
                            intent.setData(pathUri);
                            startActivity(intent);
                            SharedUtil.setFlag("path", "");
                        }
                    }
                }
            });
        }
        // On the main index and search pages the first resumes only raise the counter; in one
        // instance the first resume writes 1 and the second writes 2, and from the third resume on
        // the clipboard is read.
        if (url.contains("/dist/index.js") || url.contains("/taobao/search.js")) {
            if (SharedUtil.getIntFlag("clipboard") > 1) {
                if (mClipboardCallBack != null) {
                    ThreadUtil.postDelayed(2, () -> {
                        String txt = ClipboardUtil.getManager().getClipContent(getBaseContext());
                        // Text is offered only if it is non-empty, differs from the "key" flag, is
                        // not numeric and contains no "http"; it is read 500 ms after the resume.
                        if (!TextUtils.isEmpty(txt) && !SharedUtil.getStringFlag("key").equals(txt) && !CommonUtil.isNumeric(txt) && !txt.contains("http")) {
                            mClipboardCallBack.invokeAndKeepAlive(txt.trim());
                        }
                    }, 500L);
                }
            } else {
                SharedUtil.setFlag("clipboard", ++mIndex);
            }
        }
        // Both run on every resume, so push payloads and notification status also reach the page
        // when it returns to the foreground.
        actionByJPush();
        actionByBroadcast();
    }

    private void actionByBroadcast() {
        boolean isOpened = false;
        try {
            // Reports false if the notification query throws.
            isOpened = NotificationManagerCompat.from(this).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mBroadcastCallBack != null) {
            mBroadcastCallBack.invokeAndKeepAlive(isOpened);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTempFile != null) {
            outState.putString("tempFile", mTempFile.getAbsolutePath());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // JPush's platform interface is forwarded the activity's start and stop events.
        mInterface.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mInterface.onStop(this);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A CAMERA result uses the saved temp file; any other request needs a content URI in the
        // data, resolved to a file path by PicUtil.getDataColumn, and returns early without one.
        Uri uri = data == null ? null : data.getData();
        final Uri result;
        if (requestCode == CameraUtil.CAMERA) {
            result = Uri.fromFile(mTempFile);
        } else {
            if (uri == null) return;
            String path = PicUtil.getDataColumn(this, uri, null, null);
            result = Uri.fromFile(new File(path));
        }
        // Glide loads the file only to confirm it decodes. The callback receives the file URI only
        // in onResourceReady, and both listener methods return false so Glide's own handling
        // continues.
        Glide.with(this).load(result).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (mCallBack != null)
                    mCallBack.invoke(Objects.requireNonNull(result).toString());
                return false;
            }
        }).submit();
    }

    @Override
    public void onChooseImageResult(JSCallback callback) {
        // Image picks share mCallBack with location results.
        mCallBack = callback;
    }

    @Override
    public void onUnZipSuccess() {
        refreshWeeX();
    }

    @Override
    public void onDestroy() {
        // The clipboard and push callbacks are released before destruction.
        mClipboardCallBack = null;
        mJPushCallBack = null;
        super.onDestroy();
    }

}
