// Stand-in for the live player module's hooks (com.taobao.media, obfuscated name kept as its
// caller uses it): host-set adapters, read by the player, which is not served.
package com.taobao.media;

import com.taobao.adapter.Identity;

public class c_2 {
    public static Object a;
    /** Play-control adapter. */
    public static com.taobao.mediaplay.a.c_2 b;
    /** Network adapter: getId() the network type, isValid() whether it is up. */
    public static Identity c;
    public static Object d;
}
