/*
 * Receives JPush broadcasts and routes them by action. A custom message is packed as JSON with
 * "message" and "extras" and pushed to the stored JS callback. An opened notification starts
 * WXPageActivity directly.
 */
package com.callato.mfhk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.callato.mfhk.WXPageActivity;

import org.apache.weex.bridge.JSCallback;

import cn.jpush.android.api.JPushInterface;

/**
 * Custom messages go to the JS callback set by initJPushMessage while the page is in the foreground; a tapped
 * notification opens WXPageActivity with the notification's extras, which it reads on resume.
 */
public class JPushReceiver extends BroadcastReceiver {
    /**
     * Static so it outlives the receiver object, which Android creates per broadcast; null until
     * setCallBack runs.
     */
    private static JSCallback mCallBack;

    public static void setCallBack(JSCallback callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Messages that arrive in the background or before a callback is set are dropped, not
            // queued.
            if (WXPageActivity.mIsForeground && mCallBack != null) {
                JSONObject json = new JSONObject();
                json.put("message", bundle.getString(JPushInterface.EXTRA_MESSAGE));
                json.put("extras", bundle.getString(JPushInterface.EXTRA_EXTRA));
                // invokeAndKeepAlive lets the same callback be invoked again for later messages.
                mCallBack.invokeAndKeepAlive(json.toJSONString());
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent page = new Intent(context, WXPageActivity.class);
            page.putExtra(JPushInterface.EXTRA_EXTRA, bundle.getString(JPushInterface.EXTRA_EXTRA));
            // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP reuses
            // an existing WXPageActivity and removes the screens above it.
            page.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(page);
        }
    }
}
