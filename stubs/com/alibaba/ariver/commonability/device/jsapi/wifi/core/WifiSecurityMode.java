// Stand-in for the mini-program kernel's common abilities (com.alibaba.ariver.commonability), not served: a Wi-Fi network's security.
package com.alibaba.ariver.commonability.device.jsapi.wifi.core;

public enum WifiSecurityMode {
    OPEN, WEP, WPA
}
