package com.taobao.avplayer.core.protocol;

/**
 * An interactive element the player shows over a video.
 */
public class DWInteractiveObject {
}
