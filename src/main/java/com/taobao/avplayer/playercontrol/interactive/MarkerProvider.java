/*
 * Indexed source of timeline markers for a navigation seek bar.
 */
package com.taobao.avplayer.playercontrol.interactive;

public interface MarkerProvider {
    int getCount();

    TimelineMarker getMarker(int i);
}
