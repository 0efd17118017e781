/*
 * Exposes login status, login and logout to a JavaScript bridge. execute first checks that the SDK
 * reports the login_sdk component, then dispatches on the method name to the login proxy. It
 * answers through the given callback, directly for isLogin and for login when already logged in,
 * otherwise from the proxy's callbacks. Failures set a code and message on the shared
 * AlibcJsEnum.FAIL constant before buildResult wraps an empty map.
 */
package com.alibaba.alibclogin;

import com.alibaba.alibcprotocol.base.AlibcJsEnum;
import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.alibcprotocol.jsbridge.AlibcApiPlugin;
import com.alibaba.alibcprotocol.jsbridge.callback.AlibcJsCallback;
import com.alibaba.alibcprotocol.manager.AlibcSdkManager;
import com.alibaba.alibcprotocol.route.proxy.IAlibcLoginProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.HashMap;
import java.util.Map;

public class AlibcLoginPlugin extends AlibcApiPlugin {

    static final String TAG = "AlibcLoginPlugin";

    @Override
    public boolean execute(final String method, final String paramsStr, final AlibcJsCallback callback) {
        // The only path that returns false: without the component, every method fails with
        // LOGIN_NOT_SUPPORT_CODE.
        if(!AlibcSdkManager.getInstance().supportComponent("login_sdk")){
            Map<String, Object> result = new HashMap<>(16);
            // setCode and setMsg change the single FAIL enum constant, so these values stay on it
            // until the next call sets them again.
            AlibcJsEnum.FAIL.setCode(AlibcProtocolConstant.LOGIN_NOT_SUPPORT_CODE);
            AlibcJsEnum.FAIL.setMsg("login component not support");
            callback.fail(buildResult(AlibcJsEnum.FAIL, result));
            return false;
        }
        // Method names are matched case-sensitively. An unknown name invokes no callback and still
        // returns true.
        if("isLogin".equals(method)) {
            boolean isLogin = AlibcProxy.get(IAlibcLoginProxy.class).isLogin();
            Map<String, Object> result = new HashMap<>(16);
            result.put("isLogin", isLogin);
            callback.success(buildResult(AlibcJsEnum.SUCCESS, result));
        }else if("login".equals(method)){
            if(AlibcProxy.get(IAlibcLoginProxy.class).isLogin()){
                Map<String, Object> result = AlibcProxy.get(IAlibcLoginProxy.class).getUserInfo();
                // The user info map goes to success as is, not through buildResult, unlike the
                // isLogin reply.
                callback.success(result);
            }else {
                AlibcProxy.get(IAlibcLoginProxy.class).showLogin(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(String openId, String userNick) {
                        Map<String, Object> result = AlibcProxy.get(IAlibcLoginProxy.class).getUserInfo();
                        callback.success(result);
                    }

                    @Override
                    public void onFailure(final int code, final String msg) {
                        // The proxy's code and message are passed on unchanged to the JavaScript
                        // side.
                        AlibcLogger.e(TAG, "login fail: code = " + code + ", msg = " + msg);
                        Map<String, Object> result = new HashMap<>(16);
                        AlibcJsEnum.FAIL.setCode(code);
                        AlibcJsEnum.FAIL.setMsg(msg);
                        callback.fail(buildResult(AlibcJsEnum.FAIL, result));
                    }
                });
            }
        }else if("logout".equals(method)) {

            AlibcProxy.get(IAlibcLoginProxy.class).logout(new AlibcLoginCallback() {
                @Override
                public void onSuccess(String openId, String userNick) {
                    // Logout success carries no data.
                    callback.success();
                }

                @Override
                public void onFailure(int code, String msg) {
                    AlibcLogger.e(TAG, "logout fail: code = " + code + ", msg = " + msg);
                    Map<String, Object> result = new HashMap<>(16);
                    AlibcJsEnum.FAIL.setCode(code);
                    AlibcJsEnum.FAIL.setMsg(msg);
                    callback.fail(buildResult(AlibcJsEnum.FAIL, result));
                }
            });
        }
        return true;
    }

    @Override
    public String getPluginTag() {
        return "AliBCLogin";
    }


}
