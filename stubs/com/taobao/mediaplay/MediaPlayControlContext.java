// Stand-in for the media player (com.taobao.mediaplay), not served: the context of one playback.
package com.taobao.mediaplay;

public class MediaPlayControlContext {
}
