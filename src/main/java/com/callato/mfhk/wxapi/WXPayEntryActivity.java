/*
 * Entry screen that the WeChat SDK opens with payment results. Both the first intent and any later
 * intent delivered to an existing instance go to WXPayUtil, with this activity as the handler. The
 * screen finishes as soon as a response is handled.
 */
package com.callato.mfhk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callato.mfhk.util.WXPayUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat opens this screen with the payment's answer; WXPayUtil reports it to the pay callback, then it closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXPayUtil.getInstance().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newer delivery.
        setIntent(intent);
        WXPayUtil.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Finishing on every response keeps the screen from staying visible after the result;
        // requests are ignored.
        finish();
    }
}
