// Stand-in for Tencent's captcha SDK dialog (com.tencent.captchasdk.TCaptchaDialog): no verification service here, so it
// refuses (ret -1001) unless a test set the answer with setVerified.
package com.tencent.captchasdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class TCaptchaDialog {

    public interface TCaptchaVerifyListener {
        void onVerifyCallback(JSONObject result);
    }

    private static String sTicket;
    private static String sRandstr;

    private final String mAppId;
    private final TCaptchaVerifyListener mListener;

    public TCaptchaDialog(Context context, String appId, TCaptchaVerifyListener listener, String bizState) {
        mAppId = appId;
        mListener = listener;
    }

    /** Set by a test: the next captchas pass with this ticket; null refuses again. */
    public static void setVerified(String ticket, String randstr) {
        sTicket = ticket;
        sRandstr = randstr;
    }

    public void show() {
        JSONObject result = new JSONObject();
        try {
            if (sTicket != null) {
                result.put("ret", 0).put("appid", mAppId).put("ticket", sTicket).put("randstr", sRandstr);
            } else {
                result.put("ret", -1001).put("errorCode", -1001).put("errorMessage", "no captcha service");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The listener runs inside show(), before it returns, and no dialog is shown; the SDK's
        // dialog answers only after the user acts on it.
        mListener.onVerifyCallback(result);
    }
}
