// Stand-in for the image picker library's network listener (com.taobao.android.pissarro), not served:
// nothing in the tree calls it back.
package com.taobao.android.pissarro.adaptive.network;

public interface IRemoteListener {
}
