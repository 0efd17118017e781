/*
 * Hosts a web page in a bridged WebView and turns the page's navigations, console messages and
 * bridge calls into native actions: launching external apps, passing result codes to a shared JS
 * callback, camera and location permission flows, file-chooser replies and a back-key interception
 * mode. onCreate sets up the view and loads either inline HTML taken from the intent action or the
 * URL in the intent data through loadUrl, and onNewIntent reloads from the new intent. Permission
 * requests started by the page come back through onRequestPermissionsResult, which starts the
 * camera or a location lookup; camera and chooser output return through onActivityResult. The
 * paths share mTempFile, mCompletionHandler, the static mCallBack and the back flags mBackEnable
 * and mIsIntercept.
 */
package com.callato.mfhk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.callato.mfhk.ad.RewardVideoAd;
import com.callato.mfhk.receiver.CallBackUtil;
import com.callato.mfhk.util.ActivityManager;
import com.callato.mfhk.util.Base64Encoder;
import com.callato.mfhk.util.ContextUtil;
import com.callato.mfhk.util.DialogUtil;
import com.callato.mfhk.util.GetLocationInfo;
import com.callato.mfhk.util.ThreadUtil;
import com.callato.mfhk.util.camera.CameraUtil;
import com.callato.mfhk.util.camera.PicUtil;
import com.callato.mfhk.widget.BridgeView;
import com.callato.mfhk.widget.LuckDrawView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.bridge.JSCallback;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * Acts as BridgeView's listener, so page load, title, console, URL and camera events from the
 * embedded view all arrive in the overrides below.
 */
public class WebViewActivity extends AppCompatActivity implements BridgeView.BridgeWebLoadListener {

    private DWebView mWebView;
    private BridgeView mBridgeView;
    /**
     * When true, a back press is not handled natively but reported to the page as a "pressBack"
     * event; the console message "onPressBackListener" sets it and "tryEnableBack" clears it.
     */
    private boolean mBackEnable = false;
    private CameraUtil mCameraUtil;
    /**
     * File the camera writes a photo into; its path is saved in onSaveInstanceState and restored
     * in onCreate, so a recreated activity can still read the capture.
     */
    private File mTempFile;
    /**
     * URL taken from the intent data, possibly rewritten with the stored token before loading.
     */
    private String mNewUrl;
    /**
     * Static, so a callback set through setLocationCallBack is shared by every instance and
     * outlives any single activity; the location permission result reports through it.
     */
    private static JSCallback mCallBack;

    public static void setLocationCallBack(JSCallback callBack) {
        mCallBack = callBack;
    }

    /**
     * Detaches child views before super, and asks the manager to finish only when this instance is
     * its current activity.
     */
    @Override
    protected void onDestroy() {
        mWebView.removeAllViews();
        mWebView.removeAllViewsInLayout();
        mWebView = null;
        mBridgeView.removeAllViews();
        mBridgeView.removeAllViewsInLayout();
        // The identity check stops this call from acting on a different activity that is now on
        // top of the manager's stack.
        if (ActivityManager.getManager().currentActivity() == this) {
            ActivityManager.getManager().finishActivity();
        }
        super.onDestroy();
    }

    /**
     * Wraps an HTML fragment in a full document with a device-width, non-zoomable viewport and CSS
     * that caps images at the page width, so inline content fits the screen.
     */
    private String getHtmlData(String content) {
        return "<html><head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                " <style>img{max-width: 100%; width:auto; height:auto!important;}</style></head>" +
                "<body>" + content + "</body></html>";
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first: loadUrl reads getIntent(), and without it the old launching
        // intent's URL would be loaded again.
        setIntent(intent);
        // 重新载入url
        this.loadUrl();
    }

    @SuppressLint({"ResourceType", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the photo path before any camera result can arrive in onActivityResult after a
        // recreation.
        if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null) {
            mTempFile = new File(savedInstanceState.getString("tempFile"));
        }
        setContentView(R.layout.activity_web);
        ActivityManager.getManager().addActivity(this);
        mCameraUtil = new CameraUtil();
        mBridgeView = new BridgeView(this);
        mBridgeView.setOnBridgeWebLoadListener(this);
        mWebView = mBridgeView.getWebView();
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        // Mixed-content compatibility is set only on versions above Lollipop.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // The web view fills the container apart from a top margin of the x44 dimension, leaving
        // that strip at the top free.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = (int) getResources().getDimension(R.dimen.x44);
        FrameLayout frameLayout = findViewById(R.id.container);
        frameLayout.addView(mBridgeView, layoutParams);
        // Tapping the title steps back in web history only when there is history; otherwise it
        // does nothing.
        findViewById(R.id.title_bar).setOnClickListener(v -> {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        });
        // The close button goes through onBackPressed, so it honors mBackEnable and the intercept
        // dialog, while title_close finishes immediately.
        findViewById(R.id.close).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.title_close).setOnClickListener(v -> finish());

        // A non-empty intent action is treated as HTML body content to render; only when it is
        // empty is the intent's URL loaded.
        String data = getIntent().getAction();
        if (!TextUtils.isEmpty(data)) {
            mWebView.loadDataWithBaseURL(null, getHtmlData(data), "text/html", "utf-8", null);
        } else {
            this.loadUrl();
        }

    }

    /**
     * With empty intent data nothing is loaded, the JS object is not added and mIsIntercept keeps
     * its previous value.
     */
    private void loadUrl() {
        mNewUrl = getIntent().getDataString();
        if (TextUtils.isEmpty(mNewUrl)) return;
        // URLs containing either marker get a bracketed tag prefixed to the existing user agent.
        if (mNewUrl.contains("zaxd") || mNewUrl.contains("zhongan"))
            mWebView.getSettings().setUserAgentString("[szmf]" + mWebView.getSettings().getUserAgentString());
        // For token URLs the stored "token" item is read asynchronously and the load happens in
        // the posted callback; the literal "getToken" is replaced, e.g. ".../pay?getToken" with
        // token abc becomes ".../pay?token=abc", while a "confirmPay" URL without "getToken" is
        // loaded unchanged after the lookup.
        if (mNewUrl.contains("confirmPay") || mNewUrl.contains("getToken")) {
            WXSDKEngine.getIWXStorageAdapter().getItem("token", rsp -> ThreadUtil.post(2, () -> {
                mNewUrl = mNewUrl.replace("getToken", "token=" + rsp.get("data"));
                mWebView.loadUrl(mNewUrl);
            }));
        } else {
            mWebView.loadUrl(mNewUrl);
        }
        // Exposes JsApi to page scripts under this namespace; it is registered after the load
        // call, once per loadUrl.
        mWebView.addJavascriptObject(new JsApi(), "shuzimofang");
        // Accepts the intercept flag in both plain and URL-encoded form.
        mIsIntercept = mNewUrl.contains("isIntercept=true") || mNewUrl.contains("isintercept%3Dtrue");
        // On this path a long press saves the bundled QR image, shows a custom toast near the top,
        // then tries to open a fixed external app's launcher; if that app is missing,
        // ActivityNotFoundException leads to a fallback toast.
        if (mNewUrl.contains("entrance/#/appKF")) {
            mWebView.setOnLongClickListener(v -> {
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.qr_code1);
                PicUtil.saveBitmap(bitmap);
                View view = View.inflate(v.getContext(), R.layout.toast_common, null);
                TextView text = view.findViewById(R.id.text);
                text.setText("二维码图片已保存，请选择\"扫一扫\"并选择该图片");
                Toast toast = new Toast(v.getContext());
                toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 70);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(view);
                toast.show();

                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(v.getContext(), "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
                }
                // Returning false leaves the long press unconsumed, so the web view's own handling
                // still runs.
                return false;
            });
        }
    }

    /**
     * When true and the page has no history left, a back press asks for confirmation before
     * leaving.
     */
    private boolean mIsIntercept = false;

    /**
     * Methods here are callable from page JavaScript through the bridge namespace registered in
     * loadUrl.
     */
    public class JsApi {
        @JavascriptInterface
        public void getLocation(Object msg, CompletionHandler handler) {
            mCompletionHandler = handler;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100004);
            }
        }

        @JavascriptInterface
        public void launchNav(Object msg) {
        }

        @JavascriptInterface
        public void setReferer(Object msg) {
        }
    }

    @Override
    public void onPageLoadStart(String url) {

    }

    /**
     * Shows title_close only while there is history to go back through; the null check covers
     * calls after onDestroy cleared mWebView.
     */
    @Override
    public void onPageLoadEnd(String url) {
        if (mWebView != null && mWebView.canGoBack()) {
            findViewById(R.id.title_close).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.title_close).setVisibility(View.GONE);
        }
    }

    /**
     * Hands the callback to RewardVideoAd through its static setter before starting it, so the ad
     * activity can report back.
     */
    public void actionVideoAd(RewardVideoAd.CallBack callBack) {
        RewardVideoAd.setCallBack(callBack, "YOUR_REWARD_VIDEO_CODE_ID");
        startActivity(new Intent(this, RewardVideoAd.class));
    }

    /**
     * Branches are tested in order and the first match wins; returning true stops the WebView from
     * loading the URL, false lets it load normally.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The callback is fetched once here and may be null, so every branch that reports checks
        // it first.
        JSCallback callBack = CallBackUtil.getManager().getCallBack();
        // The video flag is set on every navigation, true only when the URL contains that
        // particular host string.
        mBridgeView.setVideoFlag(url.contains("ida.webank.com"));
        // The three fixed payment prefixes are handed to the system as VIEW intents instead of
        // being loaded.
        if (url.startsWith("alipays://platformapi/startApp")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } else if (url.startsWith("https://mclient.alipay.com/h5Continue.htm?")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } else if (url.startsWith("weixin://wap/pay?")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } else if (url.contains("logout:403")) {
            if (callBack != null) {
                callBack.invoke(403);
            }
            finish();
            return true;
        } else if (url.contains("result:200")) {
            if (callBack != null) {
                callBack.invoke(200);
            }
            finish();
            return true;
        } else if (url.contains("result:301")) {
            if (callBack != null) {
                callBack.invokeAndKeepAlive(301);
            }
            return true;
        } else if (url.contains("result:201") || url.contains("result:202") || url.contains("result:203")) {
            // Everything after "result:" is parsed as a number, e.g. ".../result:202" gives 202;
            // once the ad completes, localStorage key "202status" is cleared and the page
            // reloaded.
            int finalP = Integer.parseInt(url.substring(url.indexOf("result:") + 7));
            actionVideoAd(() -> mBridgeView.handler("window.localStorage.setItem('" + finalP + "status','');", arg -> mWebView.reload()));
            return true;
        } else if (url.contains("result:302")) {
            if (callBack != null) {
                callBack.invokeAndKeepAlive(302);
            }
            finish();
            return true;
        } else if (url.contains("result:303")) {
            if (callBack != null) {
                callBack.invokeAndKeepAlive(303);
            }
            return true;
        } else if (url.contains("result:404")) {
            // Splits on ':', e.g. "result:404:xyz" gives result[1] "404" and result[2] "xyz"; play
            // sets 404status to "404status", exchange sets it to "404status1", and xyz is passed
            // to the dialog.
            String[] result = url.split(":");
            DialogUtil.getInstance().tryShowDialogX(this, new LuckDrawView.CallBack() {
                @Override
                public void play() {
                    mBridgeView.handler("window.localStorage.setItem('" + result[1] + "status','" + result[1] + "status');", null);
                }

                @Override
                public void exchange() {
                    mBridgeView.handler("window.localStorage.setItem('" + result[1] + "status','" + result[1] + "status1');", null);
                }

                @Override
                public void close() {

                }
            }, result[2]);
            return true;
        } else {
            // Any scheme not containing "http" is opened only if some activity resolves it, and
            // the URL is consumed either way so the WebView never tries to load it.
            if (!Uri.parse(url).getScheme().contains("http")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                }
                return true;
            }
            // URLs containing ".apk" go to a browsable VIEW intent instead of being loaded here.
            if (url.contains(".apk")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            }
            // Deep links with type and param query values become a JSON message; missing ids
            // default to 0, e.g. "index?type=me&param=x" sends
            // {"param":"x","activityId":0,...,"type":6}.
            if (url.contains("index") && url.contains("param") && url.contains("type") && !TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                String typeStr = uri.getQueryParameter("type");
                String param = uri.getQueryParameter("param");
                Object activityId = uri.getQueryParameter("activityId");
                Object taskId = uri.getQueryParameter("taskId");
                Object touchMode = uri.getQueryParameter("touchMode");
                Object msgType = uri.getQueryParameter("msgType");
                // Without both type and param the URL is not consumed and loads normally.
                if (TextUtils.isEmpty(typeStr) || TextUtils.isEmpty(param)) {
                    return false;
                }
                JSONObject result = new JSONObject();
                result.put("param", param);
                result.put("activityId", activityId == null ? 0 : activityId);
                result.put("taskId", taskId == null ? 0 : taskId);
                result.put("touchMode", touchMode == null ? 0 : touchMode);
                result.put("msgType", msgType == null ? 0 : msgType);
                switch (typeStr) {
                    // "web" loads param in this same view and sends nothing; the other known types
                    // map to codes native 2, search 3, products 4, rights 5, me 6.
                    case "web":
                        //打开webview
                        mWebView.loadUrl(param);
                        break;
                    case "native":
                        //直接跳转原生
                        result.put("type", 2);
                        if (callBack != null) {
                            callBack.invokeAndKeepAlive(JSON.toJSONString(result));
                        }
                        break;
                    case "products":
                        //跳转产品专区
                        result.put("type", 4);
                        if (callBack != null) {
                            callBack.invokeAndKeepAlive(JSON.toJSONString(result));
                        }
                        break;
                    case "rights":
                        //跳转权益专区
                        result.put("type", 5);
                        if (callBack != null) {
                            callBack.invokeAndKeepAlive(JSON.toJSONString(result));
                        }
                        break;
                    case "me":
                        //跳转到我的
                        result.put("type", 6);
                        if (callBack != null) {
                            callBack.invokeAndKeepAlive(JSON.toJSONString(result));
                        }
                        break;
                    case "search":
                        //跳转搜索
                        result.put("type", 3);
                        if (callBack != null) {
                            callBack.invokeAndKeepAlive(JSON.toJSONString(result));
                        }
                        break;
                    default:
                        // 未知类型，不带type回传
                        if (callBack != null) {
                            callBack.invokeAndKeepAlive(JSON.toJSONString(result));
                        }
                        break;
                }
                return true;
            }
            // Remaining http(s) URLs load in the WebView.
            return false;
        }
    }

    /**
     * Console text is used as a command channel by substring match, so one message can trigger
     * several branches; replies go back through the page's _callback with nativeName, code 1 and
     * data.
     */
    @Override
    public void onConsole(String msg) {
        // The camera request uses CameraUtil.CAMERA, so a grant starts the camera through
        // CameraUtil with that code.
        if (msg.contains("tryOpenCamera") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先请求权限
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CameraUtil.CAMERA);
        }
        if (msg.contains("onPressBackListener")) {
            JSONObject result = new JSONObject();
            result.put("nativeName", "press_back_listener");
            result.put("code", 1);
            result.put("data", "已拦截返回按键");
            mBridgeView.handler("_callback(" + result + ")", null);
            // The flag changes after the reply, so later back presses go to onPressListener.
            mBackEnable = true;
        }
        if (msg.contains("tryEnableBack")) {
            JSONObject result = new JSONObject();
            result.put("nativeName", "try_enable_back");
            result.put("code", 1);
            result.put("data", "已开启返回按键");
            mBridgeView.handler("_callback(" + result + ")", null);
            mBackEnable = false;
        }
        if (msg.contains("tryCloseWebView")) {
            JSONObject result = new JSONObject();
            result.put("nativeName", "try_close_webView");
            result.put("code", 1);
            result.put("data", "");
            // The reply is queued before finish closes the activity.
            mBridgeView.handler("_callback(" + result + ")", null);
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTempFile != null) {
            outState.putString("tempFile", mTempFile.getAbsolutePath());
        }
    }

    /**
     * Reads the whole temp file into a buffer sized to its length, Base64-encodes it and sends it
     * as try_open_camera; on IOException nothing is sent.
     */
    public void onCameraCallback() {
        String base64;
        try {
            //通过FileInputStream读取
            FileInputStream fis = new FileInputStream(mTempFile);
            //文件的长度
            byte[] buffer = new byte[(int) mTempFile.length()];
            fis.read(buffer);
            //关闭文件流
            fis.close();
            base64 = Base64Encoder.encode(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            base64 = null;
        }
        if (base64 != null) {
            JSONObject result = new JSONObject();
            result.put("nativeName", "try_open_camera");
            result.put("code", 1);
            result.put("data", base64);
            mBridgeView.handler("_callback(" + result + ")", null);
            // Then asks the page for its back-listener state and calls window.creditDe unless the
            // reply identifies press_back_listener.
            mBridgeView.handler("requestNative('onPressBackListener', function(obj){" +
                    "if(obj.nativeName === 'press_back_listener' || obj.data === '已拦截返回按键'){" +
                    "}else{" +
                    "window.creditDe();" +
                    "}" +
                    "});", null);
        }
    }

    /**
     * Set by JsApi.getLocation; answered by the location lookup, or with "" when permission is
     * denied.
     */
    private CompletionHandler mCompletionHandler;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays, as from a cancelled request, are ignored; only the first permission and
        // result are examined.
        if (grantResults.length == 0 || permissions.length == 0) {
            return;
        }
        boolean isGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

        // A camera grant with code 1003 starts video capture with a 5-second duration limit; any
        // other code goes to CameraUtil.startCamera, and the file it returns becomes mTempFile.
        if (Manifest.permission.CAMERA.equals(permissions[0]) && isGranted) {
            if (requestCode == 1003) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                startActivityForResult(intent, 1003);
            } else {
                mTempFile = mCameraUtil.startCamera(this, requestCode);
            }
        }

        // Grant starts the lookup with both callbacks; denial completes both with an empty string
        // so the page is not left waiting.
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
            if (isGranted) {
                GetLocationInfo.getInstance().GetLocation(ContextUtil.getAppContext(), mCallBack, mCompletionHandler, GetLocationInfo.Type.GC);
            } else {
                if (mCompletionHandler != null) mCompletionHandler.complete("");
                if (mCallBack != null) mCallBack.invokeAndKeepAlive("");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CameraUtil.CAMERA results are read from mTempFile; every other code is treated as a
        // reply to a pending file chooser.
        switch (requestCode) {
            case CameraUtil.CAMERA:
                onCameraCallback();
                break;
            default:
                // With no chooser callback pending, the result is dropped.
                if (mBridgeView.getUploadMessage() == null &&
                        mBridgeView.getUploadCallbackAboveL() == null) return;
                Uri result = null;
                if (requestCode == 1003 && data != null) {
                    result = data.getData();
                }
                // For 1001 with RESULT_OK, null data means the camera wrote to mTempFile, so its
                // file URI is used; otherwise the picked item's data string is used.
                if (requestCode == 1001 && mBridgeView.getUploadCallbackAboveL() != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null) {
                            //传递文件
                            if (mTempFile != null) {
                                result = Uri.parse("file:///" + mTempFile.getAbsolutePath());
                            }
                        } else {
                            String dataString = data.getDataString();
                            if (dataString != null) {
                                result = Uri.parse(dataString);
                            }
                        }
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                // The newer callback always gets a one-element array, with an empty Uri when
                // nothing was chosen; the older callback may get null.
                if (mBridgeView.getUploadCallbackAboveL() != null) {
                    mBridgeView.getUploadCallbackAboveL()
                            .onReceiveValue(new Uri[]{result == null ? Uri.parse("") : result});
                } else if (mBridgeView.getUploadMessage() != null) {
                    mBridgeView.getUploadMessage().onReceiveValue(result);
                }
                // Both callbacks are cleared so the next chooser starts fresh and a stale callback
                // is not answered twice.
                mBridgeView.clearUploadCallbackAboveL();
                mBridgeView.clearUploadMessage();
                break;
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        // Titles that contain "http" or are about:blank are skipped, so the bar never shows a raw
        // address.
        if (!title.contains("http") && !title.contains("about:blank")) {
            ((TextView) findViewById(R.id.title_bar)).setText(title);
        }
    }

    @Override
    public void shouldInterceptRequest(WebView view, String url) {

    }

    @Override
    public void onPageError(String msg) {

    }

    @Override
    public void onStartCamera() {
        // Uses code 1001, which onRequestPermissionsResult passes to CameraUtil.startCamera and
        // onActivityResult handles on the chooser path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //先请求权限
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);
        }
    }

    @Override
    public void onBackPressed() {
        // Order: page-handled back first, then web history, then the optional intercept dialog,
        // and only then the default close.
        if (mBackEnable) {
            onPressListener();
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                // On confirming the dialog, code 1000 goes to the shared callback before the
                // default back action closes the activity.
                if (!TextUtils.isEmpty(mWebView.getUrl()) && !mWebView.getUrl().contains("front.example") && mIsIntercept) {
                    DialogUtil.getInstance().dialogByIntercept(this, (dialog, which) -> {
                        JSCallback callBack = CallBackUtil.getManager().getCallBack();
                        if (callBack != null) {
                            callBack.invokeAndKeepAlive(1000);
                        }
                        super.onBackPressed();
                    });
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Reports the back press to the page through _callback with data "pressBack" instead of
     * navigating.
     */
    private void onPressListener() {
        JSONObject result = new JSONObject();
        result.put("nativeName", "onPressBackListener");
        result.put("code", 1);
        result.put("data", "pressBack");
        mBridgeView.handler("_callback(" + result + ")", null);
    }

}
