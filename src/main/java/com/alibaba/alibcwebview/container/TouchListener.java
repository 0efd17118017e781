package com.alibaba.alibcwebview.container;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.alibcwebview.R;

/**
 * Marks the web view while the user's finger is down (tag com_taobao_biz_ultimate_webview_click),
 * so a scripted go-back does not act during a touch.
 */
public class TouchListener implements View.OnTouchListener {

    private final WebView webView;

    public TouchListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // UP and CANCEL clear the mark, so it is true only while a finger rests or moves.
        webView.setTag(R.id.com_taobao_biz_ultimate_webview_click, action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
        // Returning false leaves the event to the web view, so taps and scrolling still work.
        return false;
    }
}
