/*
 * Shows a web page in a dialog, runs a captcha widget when the page finishes loading, and hands
 * the captcha result back to the caller. The result travels through the page console. The injected
 * script logs the result as JSON, and the chrome client catches console messages containing a
 * marker word. It parses them, passes the object to the listener and dismisses the dialog. Callers
 * chain listen and loadUrl on the Builder, then call create to get the dialog.
 */
package com.callato.mfhk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.callato.mfhk.R;

public class CommonDialog extends Dialog {

    private CommonDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private CommonDialog mDialog;
        private View mLayout;
        private CallBack mCallBack;
        private WebView mWebView;

        @SuppressLint("SetJavaScriptEnabled")
        public Builder(Context context) {
            mDialog = new CommonDialog(context);
            mLayout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_common, null, false);
            mWebView = mLayout.findViewById(R.id.web_view);
            WebSettings settings = mWebView.getSettings();
            settings.setBlockNetworkImage(false);
            // Mixed-content mode is set only above API 21 (LOLLIPOP); there, HTTPS pages may not
            // load HTTP resources.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setJavaScriptEnabled(true);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Acts only after listen was called; other messages fall through to default
                    // handling.
                    if (mCallBack != null && consoleMessage.message().contains("ticket")) {
                        mCallBack.callBack(JSON.parse(consoleMessage.message()));
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                    return super.onConsoleMessage(consoleMessage);
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after every page finish and builds and shows the page's captcha object
                    // with the app id. Its result callback logs JSON, which onConsoleMessage above
                    // picks up.
                    view.evaluateJavascript("new window.TencentCaptcha(\"YOUR_CAPTCHA_APP_ID\", res => { " +
                            "console.log(JSON.stringify(res))" +
                            "}).show();", null);
                }

                // Both overloads return false, so every link and redirect loads inside this
                // WebView.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return false;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
        }

        public Builder loadUrl(String url) {
            if (mWebView != null) {
                mWebView.loadUrl(url);
            }
            return this;
        }

        public Builder listen(CallBack callBack) {
            this.mCallBack = callBack;
            return this;
        }

        /**
         * Sets the inflated layout as content and lets a back press or an outside tap cancel the
         * dialog; loadUrl can be chained before or after this.
         */
        public CommonDialog create() {
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            return mDialog;
        }

        public interface CallBack {
            void callBack(Object object);
        }
    }

}
