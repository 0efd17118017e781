// Stand-in for the Shanyan one-pass login SDK (com.chuanglan.shanyan_sdk.OneKeyLoginManager): there is no carrier
// service here, so init fails (1023) unless a test's own setToken call gave a session; then init/phone info answer
// 1022, the auth page 1000 and the login 1000 with {"token": ...}.
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private String mToken;
    private boolean mInited;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** Set by a test: the carrier session that a login answers; null refuses again. */
    public void setToken(String token) {
        mToken = token;
        mInited = false;
    }

    public void init(Context context, String appId, InitListener listener) {
        mInited = mToken != null;
        if (mInited) {
            listener.onInit(1022, "init success");
        } else {
            listener.onInit(1023, "no one-pass login service");
        }
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        if (mInited) {
            listener.onPhoneInfo(1022, "phone info ready");
        } else {
            listener.onPhoneInfo(1023, "not initialised");
        }
    }

    public void openLoginAuth(boolean autoFinish, OpenLoginAuthListener authListener, OneKeyLoginListener loginListener) {
        if (!mInited) {
            authListener.onOpenAuth(1023, "not initialised");
            return;
        }
        // No auth page opens here and the login answers at once; the SDK waits for the user's tap
        // on its page.
        authListener.onOpenAuth(1000, "auth page opened");
        JSONObject result = new JSONObject();
        result.put("token", mToken);
        loginListener.onLogin(1000, result.toJSONString());
    }

    public void finishAuthActivity() {
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
    }

    public void setActionListener(ActionListener listener) {
    }
}
