// Stand-in for the security module (com.alibaba.wireless.security), which is not served.
package com.alibaba.wireless.security.open.opensdk;

import com.alibaba.wireless.security.open.SecException;

public interface IOpenSDKComponent {
    int OPEN_BIZ_IID = 1;

    Long analyzeOpenId(String openId, String appIdKey, String saltKey, int bizType, String extra) throws SecException;
}
