/*
 * Marker record: a fractional timeline position, a source name, an icon drawable, and an index.
 */
package com.taobao.avplayer.playercontrol.interactive;

import android.graphics.drawable.Drawable;

public class TimelineMarker {
    public float position;
    public Drawable icon;
    public String source;
    public int index;

    public TimelineMarker(float pos, String source, Drawable icon) {
        this.position = pos;
        this.source = source;
        this.icon = icon;
    }
}
