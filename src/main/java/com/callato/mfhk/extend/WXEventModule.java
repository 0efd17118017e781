/*
 * Exposes native Android features to Weex JavaScript pages as @JSMethod calls. These cover
 * navigation between Weex and web activities, notification settings, APK self-update, WeChat and
 * Alipay payment, one-tap phone login, Taobao login and product opening, captcha, analytics
 * tracking and device identifiers. Most methods act on the Weex instance context or on
 * ActivityManager's current activity, so they need an activity in the foreground. Several methods
 * hand their JSCallback to another holder (WXPageActivity, WebViewActivity, CallBackUtil,
 * JPushReceiver, RecordView) that invokes it later. Alipay payment runs through ThreadUtil and
 * returns via mHandler, which reads the mCallback field set just before.
 */
package com.callato.mfhk.extend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.alibclogin.AlibcLogin;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.alibcprotocol.param.AlibcBizParams;
import com.alibaba.alibcprotocol.param.AlibcDegradeType;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.AlibcTaokeParams;
import com.alibaba.alibcprotocol.param.OpenType;
import com.alibaba.ariver.commonability.file.MD5Util;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.renvoro.nb_trade.AlibcTrade;
import com.renvoro.nb_trade.auth.TopAuth;
import com.renvoro.nb_trade.callback.AlibcTradeCallback;
import com.renvoro.nb_trade.callback.AuthCallback;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.callato.mfhk.R;
import com.callato.mfhk.WXPageActivity;
import com.callato.mfhk.WebViewActivity;
import com.callato.mfhk.push.JPushManager;
import com.callato.mfhk.push.JPushReceiver;
import com.callato.mfhk.receiver.CallBackUtil;
import com.callato.mfhk.util.ActivityManager;
import com.callato.mfhk.util.AppConfig;
import com.callato.mfhk.util.CommonUtil;
import com.callato.mfhk.util.HardwareUtil;
import com.callato.mfhk.util.HuaweiUtil;
import com.callato.mfhk.util.SharedUtil;
import com.callato.mfhk.util.ThreadUtil;
import com.callato.mfhk.util.TipUtil;
import com.callato.mfhk.util.WXPayUtil;
import com.callato.mfhk.util.camera.PicUtil;
import com.callato.mfhk.widget.RecordView;
import com.callato.mfhk.widget.RecordViewX;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tencent.captchasdk.TCaptchaDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.dom.binding.JSONUtils;
import org.json.JSONException;

public class WXEventModule extends WXModule {

    /**
     * Tag shared by Log and AlibcLogger output of this module.
     */
    private static final String TAG = "【substring】";

    /**
     * Used both as the ThreadUtil post key for payment work and as Message.what, which mHandler
     * switches on, so the two uses must stay equal.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Static, so one listener is shared by every module instance and outlives any single Weex
     * page.
     */
    private static WXEventInterface mInterface;
    //新版本包地址，放在应用私有目录，其他应用无法替换
    private String mNewApkPath;

    /**
     * Replaces the listener for all instances; a later call overwrites an earlier one, and passing
     * null clears it.
     */
    public static void setWXEventInterface(WXEventInterface inter) {
        mInterface = inter;
    }

    /**
     * Requires the instance context to be a WXPageActivity, because the callback is stored there
     * for later broadcast results before the current notification state is sent back.
     */
    @JSMethod
    public void checkBroadcast(JSCallback callback) {
        ((WXPageActivity) mWXSDKInstance.getContext()).setBroadcastCallBack(callback);
        // Stays false if the query throws, so JS then hears that notifications are disabled.
        boolean isEnable = false;
        try {
            NotificationManagerCompat notification = NotificationManagerCompat.from(mWXSDKInstance.getContext());
            isEnable = notification.areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // invokeAndKeepAlive lets the activity invoke this same callback again after this first
        // answer.
        callback.invokeAndKeepAlive(isEnable);
    }

    @JSMethod
    public void playAndShake() {
        TipUtil tipUtil = new TipUtil(mWXSDKInstance.getContext());
        tipUtil.play();
    }

    /**
     * Opens this app's notification settings screen, identified by package name and uid both as
     * platform extras and as "app_package"/"app_uid" extras. If startActivity throws, it falls
     * back to the generic app details screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @JSMethod
    public void openSetting() {
        Context context = mWXSDKInstance.getContext();
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
            // A substring match on Build.MODEL, so any model name containing "MI" takes this
            // branch and the intent gets a package: URI for this app.
            if (Build.MODEL.contains("MI")) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                intent.setAction("com.android.settings/.SubSettings");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 出现异常则跳转到应用设置界面
            Intent intent = new Intent();
            //下面这种方案是直接跳转到当前应用的设置界面。
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Fallback URI has the form package:<this package>, which the details action needs to
            // pick the app.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }

    }

    /**
     * Only http, https and file URLs open a WebViewActivity; an empty URL or any other scheme
     * returns without touching the callback, so JS gets no answer.
     */
    @JSMethod
    public void openUrl(String url, JSCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        // Appending "" turns a null scheme (e.g. a relative string like "a/b") into the text
        // "null", so the equals checks below can't throw and simply reject it.
        String scheme = uri.getScheme() + "";
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file")) {
            // The callback goes into the CallBackUtil singleton before the activity starts,
            // replacing whatever callback was stored there before.
            CallBackUtil.getManager().setCallBack(callback);
            Intent intent = new Intent(mWXSDKInstance.getContext(), WebViewActivity.class);
            intent.setData(uri);
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }

    /**
     * Unlike openUrl, this stores the callback even when the URL is empty, and it applies no
     * scheme check.
     */
    @JSMethod
    public void openWebView(String url, JSCallback callback) {
        CallBackUtil.getManager().setCallBack(callback);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(mWXSDKInstance.getContext(), WebViewActivity.class);
        // The URL travels as the intent action string rather than as intent data, so the receiving
        // activity must read it from getAction().
        intent.setAction(url);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    /**
     * 关注微信公众号
     */
    @JSMethod
    public void openWeChat() {
        // Saves the bundled QR image through PicUtil, shows a long custom toast near the top
        // explaining what to do, then launches WeChat's main screen.
        PicUtil.saveBitmap(BitmapFactory.decodeResource(mWXSDKInstance.getContext().getResources(), R.drawable.qr_code));

        View view = View.inflate(mWXSDKInstance.getContext(), R.layout.toast_common, null);
        TextView textView = view.findViewById(R.id.text);
        textView.setText("二维码图片已保存，请选择\"扫一扫\"并选择该图片");
        Toast toast = new Toast(mWXSDKInstance.getContext());
        // Offsets the toast 70 pixels down from the top, centred horizontally.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 70);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
        try {
            // Targets WeChat's launcher activity explicitly, so the start only resolves when that
            // package is installed; otherwise the catch below shows an install hint.
            Intent intent = new Intent("android.intent.action.MAIN");
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            mWXSDKInstance.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mWXSDKInstance.getContext(), "检查到您手机没有安装微信，请安装后使用该功能", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * weex 页面退出
     */
    @JSMethod
    public void pop() {
        // Closing the page is left to ActivityManager, which tracks the activity stack for all
        // Weex pages.
        ActivityManager.getManager().finishActivity();
    }

    /**
     * Starts a new WXPageActivity that loads the Weex bundle at pParams "path". An optional
     * "param" entry is passed along, and it must be Serializable or the cast fails.
     */
    @JSMethod
    public void push(HashMap<String, Object> pParams) {
        // Starts from the tracked current activity rather than the instance context, so the new
        // page stacks on whatever is in front.
        Context context = ActivityManager.getManager().currentActivity();
        Intent intent = new Intent(context, WXPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bundleUrl", (String) pParams.get("path"));
        intent.putExtras(bundle);
        if (pParams.get("param") != null) {
            intent.putExtra("param", (Serializable) pParams.get("param"));
        }
        context.startActivity(intent);
    }

    @JSMethod
    public void popToRoot() {
        ActivityManager.getManager().toTopActivity();
    }

    @JSMethod
    @SuppressLint("DefaultLocale")
    public void downLoad(String path, JSCallback pCallback) {
        // The APK always lands at files/main.apk in app-private storage, overwriting any earlier
        // download.
        mNewApkPath = new File(mWXSDKInstance.getContext().getFilesDir(), "main.apk").getPath();
        CommonUtil.downloadFile(path + "app_" + AppConfig.getAppChannel(ActivityManager.getManager().currentActivity()) + ".apk", (progress, max, finished) -> {
            JSONObject obj = new JSONObject();
            // Progress as a percent with two decimals, e.g. progress 512 of max 2048 gives
            // "25.00"; with max 0 the float division gives NaN, formatted as "NaN".
            obj.put("current", String.format("%.2f", progress / (float) max * 100));
            obj.put("finish", finished);
            // Installation starts from the progress listener once finished is reported, using the
            // same mNewApkPath that onResponse writes.
            if (finished) {
                CommonUtil.installApk(ActivityManager.getManager().currentActivity(), mNewApkPath);
            }
            if (pCallback != null) {
                pCallback.invokeAndKeepAlive(obj);
            }
        }, new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull okhttp3.Call call, @NonNull IOException e) {
                // Network failure is only logged; the JS callback receives no message for it.
                Log.d("substring", e.getMessage() + "");
            }

            @Override
            public void onResponse(@NonNull okhttp3.Call call, @NonNull Response response) throws IOException {
                // Copies the body in 2048-byte chunks into the APK file, flushing after each
                // chunk.
                if (null == response) return;
                InputStream is;
                byte[] buf;
                int len;
                FileOutputStream fos;
                is = response.body().byteStream();

                File newApk = new File(mNewApkPath);
                fos = new FileOutputStream(newApk);
                buf = new byte[2048];
                len = 0;
                // read returns -1 at end of stream, which ends the copy loop.
                while (-1 != (len = is.read(buf))) {
                    try {
                        fos.write(buf, 0, len);
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                fos.close();
                is.close();
            }
        });
    }

    @JSMethod
    public void disableGesture(boolean value) {
        // Persists the flag under "disableGesture" in SharedUtil, where other code can read it
        // later.
        SharedUtil.setFlag("disableGesture", value);
    }

    @JSMethod
    public void payByWX(String data, JSCallback callback) {
        Log.d(TAG, data);
        // Parses the order JSON string and hands it, with the callback, to WXPayUtil on a
        // ThreadUtil worker; WXPayUtil reports the result.
        ThreadUtil.post(SDK_PAY_FLAG, () -> WXPayUtil.getInstance().pay(JSON.parseObject(data), callback));
    }

    @JSMethod
    public void payByTB(String data, JSCallback callback) {
        Log.d(TAG, data);
        // Only one Alipay payment can be pending per module: a later call replaces mCallback, and
        // mHandler answers whichever callback is stored when the result arrives.
        mCallback = callback;
        ThreadUtil.post(SDK_PAY_FLAG, () -> {
            PayTask alipay = new PayTask(ActivityManager.getManager().currentActivity());
            // payV2 blocks until the Alipay flow ends, which is why it runs inside ThreadUtil;
            // true asks the SDK to show its loading indicator.
            Map<String, String> result = alipay.payV2(data, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            // The result map goes back through mHandler so the callback runs on the handler's
            // looper thread.
            mHandler.sendMessage(msg);
        });
    }

    @JSMethod
    public void exitApp() {
        ActivityManager.getManager().exitApp();
    }


    @JSMethod
    public void getVersionName(JSCallback pCallback) {
        // Reports a fixed version string, not the installed package's versionName.
        pCallback.invoke("2.9.3");
    }


    /**
     * 定位
     */
    @JSMethod
    public void getLocation(JSCallback callback) {
        // Both static location callbacks are cleared first, so only the activity type now in front
        // holds the new callback; if the front activity is neither type, none is registered and JS
        // is never answered.
        AppCompatActivity activity = ActivityManager.getManager().currentActivity();
        WXPageActivity.setLocationCallBack(null);
        WebViewActivity.setLocationCallBack(null);
        if (activity instanceof WXPageActivity) {
            WXPageActivity.setLocationCallBack(callback);
        } else if (activity instanceof WebViewActivity) {
            WebViewActivity.setLocationCallBack(callback);
        }
        // The runtime permission request is posted through ThreadUtil under key 2, and only on API
        // 23+ where requestPermissions exists.
        ThreadUtil.post(2, () -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] mPermissionList = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
                // 100002 is the request code the activity's permission-result handling sees.
                ActivityManager.getManager().currentActivity().requestPermissions(mPermissionList, 100002);
            }
        });
    }

    @JSMethod
    public void checkModule(String pValue) {
        // Requests storage permission only on API 23+ and only when CommonUtil.checkHours(48)
        // returns true; the value is stored under "check" in every case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && CommonUtil.checkHours(48)) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityManager.getManager().currentActivity().requestPermissions(mPermissionList, 0);
        }
        SharedUtil.setFlag("check", pValue);
    }

    @JSMethod
    public void refreshWeeX() {
        // Only logs; no page is reloaded here.
        Log.d(TAG, "refreshWeeX");
    }


    @JSMethod
    public void showAd() {
    }


    @JSMethod
    public void closeOnePass() {
        // Closes the one-tap login authorization page if it is open.
        OneKeyLoginManager.getInstance().finishAuthActivity();
    }

    @JSMethod
    public void authOnePass(JSCallback pCallback) {
        // Chains init, number pre-fetch and opening the auth page; init and pre-fetch continue
        // only on code 1022, and any other code is sent to JS at once with status 0 and the SDK's
        // message.
        OneKeyLoginManager.getInstance().init(mWXSDKInstance.getContext(), "YOUR_SHANYAN_APP_ID", (initCode, initResult) -> {
            if (1022 == initCode) {
                OneKeyLoginManager.getInstance().getPhoneInfo((code, result) -> {
                    if (code == 1022) {
                        // The first listener covers opening the auth page and reports only when
                        // the code is not 1000; the second gets the login result.
                        OneKeyLoginManager.getInstance().openLoginAuth(false, (code1, result1) -> {
                            if (code1 != 1000) {
                                pCallback.invoke(getParamsByOKL("", code1, result1, false));
                            }
                        }, (code12, result12) -> {
                            if (code12 != 1000) {
                                pCallback.invoke(getParamsByOKL("", code12, result12, false));
                            } else {
                                // On code 1000 the result is JSON whose "token" field is returned
                                // with status 1 and an empty error message.
                                pCallback.invoke(getParamsByOKL(JSON.parseObject(result12).getString("token"), code12, "", true));
                            }
                        });
                    } else {
                        pCallback.invoke(getParamsByOKL("", code, result, false));
                    }
                });
            } else {
                pCallback.invoke(getParamsByOKL("", initCode, initResult, false));
            }
        });
        // Builds the "SMS code login" link that is placed on the auth page as a custom view.
        TextView textView = new TextView(mWXSDKInstance.getContext());
        textView.setText("手机验证码登录");
        textView.setTextColor(mWXSDKInstance.getContext().getResources().getColor(R.color.color_666));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 100);
        textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Sets the two agreement links, colours, offsets and check-box images;
        // setPrivacyState(false) leaves the agreement box unchecked. Tapping the custom text view
        // reports error_code -1 and closes the page so JS can switch to code login.
        ShanYanUIConfig uiConfig = new ShanYanUIConfig.Builder().setAppPrivacyOne("魔方黑卡用户协议", "https://front.service.example" + "/agreement/app/register.html").setAppPrivacyTwo("魔方黑卡隐私协议", "https://front.service.example" + "/agreement/app/secret.html").setAppPrivacyColor(mWXSDKInstance.getContext().getResources().getColor(R.color.color_666), mWXSDKInstance.getContext().getResources().getColor(R.color.color_d5ae76)).setLogBtnImgPath(mWXSDKInstance.getContext().getResources().getDrawable(R.color.color_D6AE74)).setLogBtnTextColor(mWXSDKInstance.getContext().getResources().getColor(R.color.white)).setLogBtnTextSize(16).setPrivacyTextSize(9).setPrivacyText("我已阅读并同意", "和", "以及", "", "").setLogoWidth(81).setLogoHeight(75).setLogoOffsetY(75).setNumFieldOffsetY(170).setLogBtnOffsetY(270).setSloganOffsetY(230).setNumberSize(36).setNumberBold(true).setcheckBoxOffsetXY(0, 5).setUncheckedImgPath(mWXSDKInstance.getContext().getResources().getDrawable(R.drawable.login_check)).setCheckedImgPath(mWXSDKInstance.getContext().getResources().getDrawable(R.drawable.login_checked)).setPrivacyState(false).setCheckBoxWH((int) (15.5 * 1), (13 * 1)).setPrivacyOffsetGravityLeft(true).setPrivacyTextBold(true).setRelativeCustomView(textView, true, 0, 60, 0, 200, (context, view) -> {
                    pCallback.invoke(getParamsByOKL("", -1, "", false));
                    OneKeyLoginManager.getInstance().finishAuthActivity();
                }).setLogoImgPath(mWXSDKInstance.getContext().getResources().getDrawable(R.drawable.ic_login_logo)).build();
        // The theme config must be set on the manager so the auth page opened by openLoginAuth
        // uses it.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(uiConfig);
        OneKeyLoginManager.getInstance().setActionListener((type, code, message) -> {
        });
    }


    /**
     * Builds the JSON string JS receives from one-tap login, e.g. successful with token "abc" and
     * code 1000 gives status 1, error_code 1000, error_message "" and token "abc".
     */
    private String getParamsByOKL(String token, int errorCode, String errorMessage, boolean successful) {
        JSONObject obj = new JSONObject();
        obj.put("status", successful ? 1 : 0);
        obj.put("error_code", errorCode);
        obj.put("error_message", errorMessage);
        obj.put("token", token);
        return JSON.toJSONString(obj);
    }


    /**
     * Requires the current activity to be a WXPageActivity; JS receives an empty string once the
     * activity's ad callback fires.
     */
    @JSMethod
    public void actionVideoAd(JSCallback pCallback) {
        ((WXPageActivity) ActivityManager.getManager().currentActivity()).actionVideoAd(() -> {
            pCallback.invoke("");
        });

    }


    @JSMethod
    public void openWebCode(JSCallback pCallBack) {
        // Shows the captcha dialog on the current activity; JS is answered only when "ret" is 0,
        // so other outcomes leave the callback uninvoked.
        TCaptchaDialog dialog = new TCaptchaDialog(ActivityManager.getManager().currentActivity(), "YOUR_CAPTCHA_APP_ID", jsonObject -> {
            try {
                if (jsonObject.getInt("ret") == 0) {
                    // The platform org.json result is turned into a fastjson object by reparsing
                    // its string form.
                    pCallBack.invoke(JSON.parse(jsonObject.toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }

        }, null);
        dialog.show();

    }


    @JSMethod
    public void log(String message) {
        // Lets JS write to logcat under this module's tag.
        Log.d(TAG, message);
    }

    /**
     * 友盟后台统计
     */
    @JSMethod
    public void trackEvent(String event, HashMap<String, String> param) {
        // Each parameter is copied into an org.json object for Sensors Data and into a Bundle for
        // HuaweiUtil, so every event goes to both, whatever its name.
        org.json.JSONObject json = new org.json.JSONObject();
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //华为上报
            bundle.putString(entry.getKey(), entry.getValue());
        }
        HuaweiUtil.getInstance().onEvent(event, bundle);

        //神策上报
        SensorsDataAPI.sharedInstance().track(event, json);
        if ("login".equals(event)) {
            // For "login" the upper-cased MD5 of uid becomes the Sensors Data login id, while the
            // raw uid becomes the push alias and the Umeng user id.
            String userId = MD5Util.getMD5String(param.get("uid")).toUpperCase();
            SensorsDataAPI.sharedInstance().login(userId);
            JPushManager.getInstance().setAlias(param.get("uid"));
            //友盟后台统计
            Map<String, String> data = new HashMap<>();
            data.put("userid", param.get("uid"));
            //注册成功
            if ("2".equals(param.get("loginStatus"))) {
                MobclickAgent.onEvent(mWXSDKInstance.getContext(), "__register", data);
            } else {
                //登录成功
                MobclickAgent.onEvent(mWXSDKInstance.getContext(), "__login", data);

            }
        }

        // "order" maps to the Umeng event "__submit_payment" and "pay" to "__finish_payment"; keys
        // missing from param are stored as null values.
        if ("order".equals(event) || "pay".equals(event)) {
            Map<String, String> data = new HashMap<>();
            data.put("userid", param.get("uid"));
            data.put("orderid", param.get("orderid"));
            data.put("item", param.get("item"));
            data.put("amount", param.get("amount"));
            //提交订单或者支付成功
            MobclickAgent.onEvent(mWXSDKInstance.getContext(), "order".equals(event) ? "__submit_payment" : "__finish_payment", data);
        }
    }

    /**
     * Requires the instance context to be a WXPageActivity, which keeps the callback for clipboard
     * events.
     */
    @JSMethod
    public void initReceiver(JSCallback pCallback) {
        ((WXPageActivity) mWXSDKInstance.getContext()).setClipboardCallBack(pCallback);
    }

    @JSMethod
    public void initUserReceiver(JSCallback pCallback) {
        // After a successful Taobao login, shows the authorization dialog; only a successful
        // authorization sends JS the access token, nick, user id and expiry. Login or auth errors
        // are dropped and JS gets no answer.
        AlibcLoginCallback callback = new AlibcLoginCallback() {
            /**
             * 登录成功回调
             */
            @Override
            public void onSuccess(String openId, String nickName) {
                //授权
                TopAuth.showAuthDialog(ActivityManager.getManager().currentActivity(), R.mipmap.logo, "魔方黑卡", new AuthCallback() {
                    @Override
                    public void onSuccess(String accessToken, String expiresIn) {
                        //获取用户信息
                        Map<String, Object> user = AlibcLogin.getInstance().getUserInfo();
                        JSONObject obj = new JSONObject();
                        obj.put("accessToken", accessToken);
                        obj.put("nick", user.get("nick"));
                        obj.put("openId", user.get("userId"));
                        obj.put("expiresIn", expiresIn);
                        pCallback.invoke(JSON.toJSONString(obj));
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                    }
                });
            }

            /**
             * 登录失败回调
             */
            @Override
            public void onFailure(int code, String msg) {
            }
        };
        // An existing session goes through init with the same callback instead of showing the
        // login page again.
        if (AlibcLogin.getInstance().isLogin()) {
            AlibcLogin.getInstance().init(callback);
        } else {
            AlibcLogin.getInstance().showLogin(callback);
        }
    }

    @JSMethod
    public void getJPushId(JSCallback pCallBack) {
        // Answers with a JSON string holding the push registration id under "jpushid".
        JSONObject obj = new JSONObject();
        obj.put("jpushid", JPushManager.getInstance().getJPushId());
        pCallBack.invoke(obj.toJSONString());
    }

    @JSMethod
    public void getUtdid(JSCallback pCallBack) {
        // Collects device identifiers as a JSON string; "idfa" and "oaid" are always empty strings
        // here.
        JSONObject obj = new JSONObject();
        obj.put("imei", getImei(mWXSDKInstance.getContext()));
        obj.put("idfa", "");
        obj.put("utdid", AlibcTradeCommon.getUtdid());
        obj.put("deviceId", HardwareUtil.getAndroidId());
        obj.put("oaid", "");
        // A throwaway WebView is created only to read the default user-agent string.
        WebView webView = new WebView(mWXSDKInstance.getContext());
        obj.put("ua", webView.getSettings().getUserAgentString());
        pCallBack.invoke(obj.toJSONString());
    }

    @JSMethod
    public void cleanWebViewCache() {
        // Clears data the app's WebViews stored through JavaScript storage APIs such as
        // localStorage.
        WebStorage.getInstance().deleteAllData();
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private String getImei(Context context) {
        try {
            PackageManager pm = context.getPackageManager();            //返回一个包管理器
            boolean hasPermission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.READ_PHONE_STATE, context.getPackageName()));
            if (hasPermission) {
                TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return mTelephonyMgr.getImei();
                } else {
                    return mTelephonyMgr.getDeviceId();
                }

            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @JSMethod
    public void barStyle(String pType) {
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Wraps the raw payV2 result map so the status and result strings can be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Only "9000" sends true; any other status string, such as "4000", sends
                    // false.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        mCallback.invoke(true);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        mCallback.invoke(false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Reads "id", "pid" and optional "relationId" from the JS object and opens the product detail
     * through AlibcTrade. All of this work happens inside the asynchronous Weex storage lookup of
     * "token".
     */
    @JSMethod
    public void openTaoBaoByCode(Object pObject) {
        Context context = ActivityManager.getManager().currentActivity();
        AlibcBizParams alibcBizParams = new AlibcBizParams();

        Map<String, String> extParams = new HashMap<>();
        extParams.put("id", JSONUtils.toJSON(pObject).getString("id"));

        WXSDKEngine.getIWXStorageAdapter().getItem("token", result -> {
            String token = result.get("data") + "";
            alibcBizParams.setId(JSONUtils.toJSON(pObject).getString("id"));
            alibcBizParams.setExtParams(extParams);

            AlibcShowParams alibcShowParams = new AlibcShowParams();
            // Auto lets the SDK choose the client, "taobao" picks the client app, the back URL
            // uses the app's own scheme, and H5 is the degrade path when the client can't open.
            alibcShowParams.setOpenType(OpenType.Auto);
            alibcShowParams.setClientType("taobao");
            // 自定义页面返回的地址
            alibcShowParams.setBackUrl("szmf://");
            // 页面打开异常后的降级方式
            alibcShowParams.setDegradeType(AlibcDegradeType.H5);
            AlibcTaokeParams taokeParams = new AlibcTaokeParams(JSONUtils.toJSON(pObject).getString("pid"));

            taokeParams.pid = JSONUtils.toJSON(pObject).getString("pid");
            // relationId is set only when non-empty, so an empty value leaves the taoke params
            // without it.
            if (!TextUtils.isEmpty(JSONUtils.toJSON(pObject).getString("relationId"))) {
                taokeParams.relationId = JSONUtils.toJSON(pObject).getString("relationId");
                Log.d("substring", taokeParams.relationId);
            }
            // The open result is only logged; JS gets no callback from this method.
            AlibcTrade.openByCode(context,
                    "suite://bc.suite.basic/bc.template.detail",
                    alibcBizParams,
                    alibcShowParams,
                    taokeParams,
                    new HashMap<>(),
                    new AlibcTradeCallback() {
                        @Override
                        public void onSuccess(int openType) {
                            AlibcLogger.i(TAG, "open success: code = " + openType);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            AlibcLogger.e(TAG, "open fail: code = " + code + ", msg = " + msg);
                        }
                    });
        });


    }

    @JSMethod
    public void initJPush(JSCallback pCallback) {
        // The push callback is registered only when a WXPageActivity is in front; otherwise the
        // call does nothing.
        AppCompatActivity activity = ActivityManager.getManager().currentActivity();
        if (activity instanceof WXPageActivity) {
            ((WXPageActivity) activity).setJPushCallBack(pCallback);
        }
    }

    @JSMethod
    public void initJPushMessage(JSCallback pCallBack) {
        // Static on the receiver, so a later page's call replaces the earlier callback for every
        // incoming message.
        JPushReceiver.setCallBack(pCallBack);
    }

    @JSMethod
    public void initRecord(JSCallback pCallBack) {
        // One callback serves both record widgets through their static fields, replacing any
        // earlier one.
        RecordView.mCallBack = pCallBack;
        RecordViewX.mCallBack = pCallBack;
    }

    @JSMethod
    public void doInstall(JSCallback pCallBack) {
    }

    /**
     * Set by payByTB and read by mHandler when the Alipay result arrives.
     */
    private JSCallback mCallback;

    /**
     * Contract for the listener held in the static mInterface field, registered through
     * setWXEventInterface.
     */
    public interface WXEventInterface {
        void onUnZipSuccess();

        void onChooseImageResult(JSCallback pCallback);
    }

}
