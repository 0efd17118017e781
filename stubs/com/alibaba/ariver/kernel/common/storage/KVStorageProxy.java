// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a named key-value store.
package com.alibaba.ariver.kernel.common.storage;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface KVStorageProxy extends Proxiable {
    void putString(String name, String key, String value);

    String getString(String name, String key);

    void remove(String name, String key);

    void clear(String name);
}
