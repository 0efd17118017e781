// Stand-in for the image picker library's network adapter (com.taobao.android.pissarro), not served:
// the picker sends its requests through the loader the host gives it.
package com.taobao.android.pissarro.adaptive.network;

public interface NetworkLoader {

    void sendRequest(Request request, IRemoteListener listener);
}
