/*
 * A WebChromeClient that passes page console messages and titles to an optional BridgeView load
 * listener and handles the page's file-upload requests. Each chooser entry point saves the page's
 * callback in a field. It then either asks for camera permission (video mode, or a video accept
 * type) or tells the listener to start the camera. Host code reads those callbacks back through
 * the getters and nulls them with the clear methods. Geolocation requests go to an Allow/Deny
 * dialog, and new-window requests load into the same WebView.
 */
package com.callato.mfhk.widget.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.callato.mfhk.R;
import com.callato.mfhk.util.ResourceUtil;
import com.callato.mfhk.widget.BridgeView;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class BaseWebChromeClient extends WebChromeClient {
    //选择文件相关
    private static final int FILE_CHOOSER_RESULT_CODE = 2;
    /**
     * Set by onShowFileChooser and kept until clearUploadCallbackAboveL nulls it; each new chooser
     * request overwrites it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Single-Uri callback set by every openFileChooser overload and kept until clearUploadMessage
     * nulls it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * When true, both chooser paths take the permission branch whatever accept type the page asked
     * for.
     */
    private boolean mVideoFlag = false; //false:图片;true:视频

    private AppCompatActivity mActivity;
    /**
     * File Uri that tryTakePhoto hands to the camera as EXTRA_OUTPUT, left public so the photo
     * location can be read after the result returns.
     */
    public Uri mImageUri;

    /***
     * 设置选择视频还是图片
     * @param videoFlag    true:视频;false:图片
     */
    public void setVideoFlag(boolean videoFlag){
        this.mVideoFlag = videoFlag;
    }

    public ValueCallback<Uri[]> getUploadCallbackAboveL(){
        return mUploadCallbackAboveL;
    }

    public ValueCallback<Uri> getUploadMessage(){
        return mUploadMessage;
    }

    public void clearUploadCallbackAboveL(){
        mUploadCallbackAboveL = null;
    }

    public void clearUploadMessage(){
        mUploadMessage = null;
    }

    /**
     * May be null; every use below checks it first.
     */
    private BridgeView.BridgeWebLoadListener mLoadListener;

    public BaseWebChromeClient(BridgeView.BridgeWebLoadListener listener,AppCompatActivity activity) {
        super();

        this.mLoadListener = listener;
        this.mActivity = activity;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (mLoadListener != null) {
            mLoadListener.onConsole(consoleMessage.message());
        }
        // The listener only observes the message; the return value still comes from the default
        // handling.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mLoadListener != null) {
            mLoadListener.onReceivedTitle(title);
        }
    }

    //视频录像
    private void recordVideo(){
        //需要摄像机操作权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1003 goes to the activity's permission callback; requireNonNull throws
            // if no activity was given. Below API 23 this method does nothing.
            Objects.requireNonNull(mActivity).requestPermissions(new String[]{
                    Manifest.permission.CAMERA
            }, 1003);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    /**
     * All three public overloads end here, so acceptType and capture only reach the log and never
     * change the branch taken.
     */
    private void openFileChooser(ValueCallback<Uri> valueCallback) {
        Log.e("Flutter", "运行方法 openFileChooser-1");

        mUploadMessage = valueCallback;
        if(mVideoFlag){
            //需要摄像机操作权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                recordVideo();
            }
        }else{
            if(mLoadListener != null){
                mLoadListener.onStartCamera();
            }
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        Log.e("Flutter", "运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");

        openFileChooser(valueCallback);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType,
                                String capture) {
        Log.e("Flutter", "运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");

        openFileChooser(valueCallback);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Log.e("Flutter", "运行方法 onShowFileChooser");

        mUploadCallbackAboveL = filePathCallback;
        String[] types = fileChooserParams.getAcceptTypes();
        if(mVideoFlag || types[0].contains("video")){
            //需要摄像机操作权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                recordVideo();
            }
        }else{
            if(mLoadListener != null){
                mLoadListener.onStartCamera();
            }
        }
        return true;
    }

    /**
     * The dialog cannot be cancelled, so the callback gets an answer only from one of its two
     * buttons; false as the last argument means the choice is not retained.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // 由用户决定是否允许该页面获取位置
        new AlertDialog.Builder(mActivity)
                .setMessage(origin + " 请求获取您的位置")
                .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false))
                .setCancelable(false)
                .show();
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // resultMsg.obj carries the WebViewTransport for the popup; handing it the current view
        // and sending the message makes the new window's content load here, and returning true
        // reports that a window was supplied.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        // 新窗口直接在当前WebView中打开
        transport.setWebView(view);
        resultMsg.sendToTarget();
        return true;
    }

    @SuppressLint("IntentReset")
    private void tryTakePhoto() {
        // Photo target lies in the Pictures folder at the root of external storage.
        String dirStr = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_PICTURES + File.separator;
        // Name is D_CUBE_ plus the current time to the second; "hh" is the 12-hour hour field.
        String fileName = "D_CUBE_" + DateFormat.format("yyyy_MM_dd_hh_mm_ss",
                Calendar.getInstance(Locale.CHINA)) + ".jpg";
        mImageUri = Uri.fromFile(new File(dirStr + fileName));
        //调用相机拍照
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        //调用文件选择
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // CATEGORY_OPENABLE limits the pick to content that can be opened as a stream.
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        //构造一个intent数组，集成选择照片和拍照两个intent，将数组作为chooserIntent的EXTRA_INITIAL_INTENTS数据
        Intent[] intentArray = new Intent[]{cameraIntent};
        //以文件选择为主的选择器，标题为chooserIntent的标题
        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, ResourceUtil.getString(R.string.choose));
        // EXTRA_INITIAL_INTENTS 为一个Intent数组存放额外的intent
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        // The chooser shows the gallery picker with camera capture added as an extra option; the
        // result returns to mActivity under FILE_CHOOSER_RESULT_CODE.
        mActivity.startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }
}
