// Stand-in for the live player's embedded view (com.taobao.media), not served: the same
// "live-player" view that plays nothing.
package com.taobao.media;

public class TBLiveEmbedView extends TriverEmbedLiveView {
}
