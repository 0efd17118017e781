// Stand-in for the security module (com.alibaba.wireless.security), which is not served: the
// protected key-value store (the manager hands out none).
package com.alibaba.wireless.security.open.dynamicdatastore;

import com.alibaba.wireless.security.open.SecException;

public interface IDynamicDataStoreComponent {
    String getStringDDpEx(String key, int flag) throws SecException;

    boolean putStringDDpEx(String key, String value, int flag) throws SecException;

    void removeStringDDpEx(String key, int flag) throws SecException;
}
