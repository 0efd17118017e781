/*
 * No-op NetworkLoader: sendRequest returns at once without reading the request or ever calling the
 * listener.
 */
package com.taobao.android.miniimage;

import com.taobao.android.pissarro.adaptive.network.IRemoteListener;
import com.taobao.android.pissarro.adaptive.network.NetworkLoader;
import com.taobao.android.pissarro.adaptive.network.Request;

public class EmptyNetworkLoader implements NetworkLoader{
    @Override
    public void sendRequest(Request request, IRemoteListener listener) {
        return;
    }
}
