/*
 * Places interactive-content markers on a navigation seek bar. The bar calls onViewUpdate, which
 * tracks the video duration. Once the duration is positive and interactive display is on,
 * loadMarkers turns the JSON items stored under this controller's name into TimelineMarkers and
 * hands them to the bar through a MarkerListAdapter. markersLoaded makes loading happen once per
 * duration, and a new duration clears it. showNav and hideNav switch the bar's nav display;
 * showNav can also start the first load.
 */
package com.taobao.avplayer.playercontrol.interactive;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.avplayer.DWContext;
import com.taobao.avplayer.core.Named;
import com.taobao.avplayer.core.protocol.DWInteractiveVideoObject;
import com.taobao.avplayer.core.protocol.DWTimelineObject;
import com.taobao.avplayer.playercontrol.widget.NavSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class InteractiveNavController implements Named, NavSeekListener {
    protected DWContext context;
    private NavSeekBar navSeekBar;
    private DWInteractiveVideoObject interactiveObject;
    private AtomicBoolean markersLoaded = new AtomicBoolean(false);
    private int videoDuration;
    private boolean navVisible = true;
    private MarkerProvider markerProvider;

    /**
     * With no context or video the constructor returns before binding, leaving navSeekBar null so
     * later loads do nothing; a view that is not a NavSeekBar is ignored.
     */
    public InteractiveNavController(DWContext context, View boundNavSeekBar) {
        this.context = context;
        // Without a context and video, the seek bar is never bound.
        if (context == null || context.getVideo() == null) {
            return;
        }
        if (boundNavSeekBar != null && (boundNavSeekBar instanceof NavSeekBar)) {
            this.navSeekBar = (NavSeekBar) boundNavSeekBar;
            this.navSeekBar.setNavSeekBarCallback(this);
        }
        this.markersLoaded = new AtomicBoolean(false);
    }

    public void setInteractiveObject(DWInteractiveVideoObject obj) {
        this.interactiveObject = obj;
    }

    /**
     * Items need a non-empty source and a non-negative start. A start past the end is clamped, so
     * start / duration lies in 0..1: start 30000 of 120000 gives 0.25, and 150000 gives 1.0. A
     * missing array returns without setting markersLoaded, so the next update retries; an empty
     * array still counts as loaded.
     */
    private void loadMarkers() {
        if (this.interactiveObject == null || this.navSeekBar == null) {
            return;
        }
        JSONArray itemsArray = this.interactiveObject.getInteractive(getName());
        if (itemsArray == null) {
            return;
        }
        int count = itemsArray.length();
        if (count > 0) {
            List<TimelineMarker> markerList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                DWTimelineObject obj = new DWTimelineObject(itemsArray.optJSONObject(i));
                int startTime = obj.getStartTime();
                String res = obj.getSource();
                if (!TextUtils.isEmpty(res) && startTime >= 0 && this.videoDuration > 0) {
                    Drawable iconDrawable = BubbleDrawables.loadBubbleDrawable(res, this.context.getActivity());
                    if (iconDrawable != null) {
                        if (startTime >= this.videoDuration) {
                            startTime = this.videoDuration;
                        }
                        float pos = (float) startTime / this.videoDuration;
                        markerList.add(new TimelineMarker(pos, res, iconDrawable));
                    }
                }
            }
            this.markerProvider = new MarkerListAdapter(markerList);
            this.navSeekBar.setAdapter((MarkerListAdapter) this.markerProvider);
        }
        this.markersLoaded.compareAndSet(false, true);
    }

    /**
     * Key under which this controller's items are read from the interactive object.
     */
    @Override // com.taobao.avplayer.core.Named
    public String getName() {
        return "1";
    }

    public void showNav() {
        this.navVisible = true;
        if (this.navSeekBar != null) {
            this.navSeekBar.setNavVisible(true);
        }
        if (!this.markersLoaded.get() && this.videoDuration > 0) {
            loadMarkers();
        }
    }

    public void hideNav() {
        this.navVisible = false;
        if (this.navSeekBar != null) {
            this.navSeekBar.setNavVisible(false);
        }
    }

    /**
     * Returns early unless the context has a video and interactive display is on, so the duration
     * is only tracked while interactive content is shown.
     */
    @Override // com.taobao.avplayer.playercontrol.interactive.NavSeekListener
    public void onViewUpdate(View anchor) {
        if (this.context == null || this.context.getVideo() == null) {
            return;
        }
        if (!this.context.isShowInteractive()) {
            return;
        }
        // a changed duration invalidates the marker positions
        if (this.videoDuration != 0 && this.videoDuration != this.context.getVideo().getDuration()) {
            this.markersLoaded.compareAndSet(true, false);
        }
        this.videoDuration = this.context.getVideo().getDuration();
        if (!this.markersLoaded.get() && this.videoDuration > 0) {
            loadMarkers();
        }
    }

    @Override // com.taobao.avplayer.playercontrol.interactive.NavSeekListener
    public void onTouchEvent(MotionEvent event) {
    }
}
