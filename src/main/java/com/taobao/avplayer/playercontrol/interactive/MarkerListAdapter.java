/*
 * Serves markers from the list it was built with, keeping the caller's list rather than a copy.
 * getMarker throws for an index outside the list.
 */
package com.taobao.avplayer.playercontrol.interactive;

import java.util.List;

public class MarkerListAdapter implements MarkerProvider {
    public List<TimelineMarker> markers;

    public MarkerListAdapter(List<TimelineMarker> markers) {
        this.markers = markers;
    }

    @Override // com.taobao.avplayer.playercontrol.interactive.MarkerProvider
    public int getCount() {
        return this.markers.size();
    }

    @Override // com.taobao.avplayer.playercontrol.interactive.MarkerProvider
    public TimelineMarker getMarker(int index) {
        return this.markers.get(index);
    }
}
