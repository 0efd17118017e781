package com.taobao.avplayer;

/**
 * How the player shows the video: in its own frame, or full screen in landscape or portrait.
 */
public enum DWVideoScreenType {
    /**
     * The two full-screen modes differ only by orientation.
     */
    NORMAL, LANDSCAPE_FULL_SCREEN, PORTRAIT_FULL_SCREEN
}
