// Stand-in for the media player's play-control adapter (com.taobao.mediaplay, obfuscated name kept
// as its caller uses it).
package com.taobao.mediaplay.a;

import com.taobao.mediaplay.MediaPlayControlContext;

public interface c_2 {
    int a();

    boolean a(MediaPlayControlContext context);
}
