// Stand-in for the live media player (tv.taobao.media.player), not served: it plays nothing and
// only keeps the display or surface a render view binds to it.
package tv.taobao.media.player;

import android.view.Surface;
import android.view.SurfaceHolder;

public class MediaPlayer {
    private SurfaceHolder display;
    private Surface surface;

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        surface = holder != null ? holder.getSurface() : null;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        display = null;
    }
}
