package com.taobao.windmill.global;

/**
 * application信息提供者，提供app名称以及版本
 */

public interface AppInfoProvider {
    /**
     * 返回WML包所在app的具体名称
     * @return app名称
     */
    String getAppName();

    /**
     * 设置app名称
     * @param appName app名称
     */
    void setAppName(String appName);

    /**
     * app自己的版本号
     * @return app版本
     */
    String getAppVersion();
}
