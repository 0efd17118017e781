// Stand-in for the Weex engine (org.apache.weex): the storage the JS side shares with native code.
package org.apache.weex.appfram.storage;

import java.util.Map;

/**
 * Weex's adapter also has removeItem, length and getAllKeys; this stub offers only get and set.
 */
public interface IWXStorageAdapter {
    void getItem(String key, OnResultReceivedListener listener);

    void setItem(String key, String value, OnResultReceivedListener listener);

    interface OnResultReceivedListener {
        void onReceived(Map<String, Object> data);
    }
}
