/*
 * Catches routed URLs that match a configured login or logout pattern and sends them to the login
 * proxy, so the normal route does not load them. The config patterns are checked in list order,
 * and the first login or logout entry that matches the raw URL takes the request. A login success
 * resets the shared LOGIN_COUNT and reloads the h5 container. A login failure raises LOGIN_COUNT
 * and goes back in that container. A logout is followed by a new login prompt, so the user can
 * switch accounts.
 */
package com.alibaba.alibclogin.interceptor;

import android.os.Bundle;

import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.base.AlibcUrlCheck;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.alibcprotocol.container.AlibcContainerManager;
import com.alibaba.alibcprotocol.manager.AlibcInterceptCenter;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.BizPatternDO;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.proxy.IAlibcLoginProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.List;

public class AlibcLoginInterceptor implements AlibcInterceptCenter.IUrlInterceptor {

    final static String logTag = AlibcLoginInterceptor.class.getSimpleName();
    /**
     * 拦截登录、登出链接；登录失败时回退到前一页
     *
     * @param request
     * @param extendParams
     * @return true 表示拦截成功，返回一个false表示正常流程，继续执行
     */
    @Override
    public boolean interceptor(RouteRequest request, Bundle extendParams) {
        // This guards against a login loop. Each failed login below adds one to LOGIN_COUNT, so
        // after four failures (count 4 > 3) no URL is caught until a login success sets it back to
        // 0. At a count of exactly 3, interception still happens.
        if (AlibcProtocolConstant.LOGIN_COUNT>3){
            AlibcLogger.i(logTag, "频繁登录次数超过3次");
            return false;
        }
        // With no config, nothing is caught and the method returns false.
        ConfigDO configDO = AlibcConfigService.getInstance().getConfig();
        String url = request.getRawUrl();
        if (configDO != null) {
            //拦截本地配置规则所有拦截
            List<BizPatternDO> patternList = configDO.getBizPattern();
            // The first matching login or logout entry returns at once. Entries with any other biz
            // code are skipped.
            for (BizPatternDO bpdo : patternList) {
                String bizCode = bpdo.getBizCode();
                if ("login".equals(bizCode)) {
                    if (AlibcUrlCheck.regularCheck(bpdo.getPattern(), url)) {
                        // The login UI runs asynchronously. The method returns true before this
                        // callback fires, so the original URL is never loaded on this path.
                        AlibcProxy.get(IAlibcLoginProxy.class).showLogin(new AlibcLoginCallback() {
                            @Override
                            public void onSuccess(String userId, String nickname) {
                                AlibcLogger.i(logTag, "login success");
                                // Resetting the counter lets later login URLs be caught again
                                // after earlier failures.
                                AlibcProtocolConstant.LOGIN_COUNT = 0;
                                AlibcContainerManager.reload("h5");
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                AlibcLogger.e(logTag, "login fail: code = " + errCode + " ,msg = " + errMsg);
                                // Each failure moves the counter toward the limit checked at the
                                // top, and goBack takes the user away from the page that asked for
                                // login.
                                AlibcProtocolConstant.LOGIN_COUNT++ ;
                                AlibcContainerManager.goBack("h5", true);
                            }
                        });
                        return true;
                    }
                } else if("logout".equals(bizCode)){
                    if (AlibcUrlCheck.regularCheck(bpdo.getPattern(), url)) {
                        // If either the logout or the following login fails, only an error is
                        // logged and nothing is reloaded. LOGIN_COUNT is not touched on this path.
                        AlibcProxy.get(IAlibcLoginProxy.class).logout(new AlibcLoginCallback() {
                            @Override
                            public void onSuccess(String openId, String nickName) {
                                AlibcProxy.get(IAlibcLoginProxy.class).showLogin(new AlibcLoginCallback() {
                                    @Override
                                    public void onSuccess(String openId, String nickName) {
                                        AlibcLogger.i(logTag, "成功切换账号，拉起登录页");
                                        AlibcContainerManager.reload("h5");
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                        AlibcLogger.e(logTag, "切换账号失败: code = " + code + ", msg = " + msg);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                AlibcLogger.e(logTag, "登出失败: code = " + code + ", msg = " + msg);
                            }
                        });

                        //退出登录
                        return true;
                    }
                }
            }
        }
        // The URL reaches here when nothing matched or the config was null, so normal routing goes
        // on.
        return false;
    }
}
