// Stand-in for the image picker library's network request (com.taobao.android.pissarro), not served: none held.
package com.taobao.android.pissarro.adaptive.network;

public class Request {
}
