// Stand-in for the security module (com.alibaba.wireless.security), which is not served.
package com.alibaba.wireless.security.open.staticdatastore;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index, String authCode);
}
