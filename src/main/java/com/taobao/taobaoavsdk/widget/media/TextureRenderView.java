/*
 * A TextureView-based RenderView. Like the surface version it measures through a MeasureHelper,
 * but it also keeps the SurfaceTexture and its last reported size. A callback added later is
 * therefore replayed the created and changed events at once. At or above
 * TaoLiveVideoView.SURFACE_REUSE_SDK_INT the first SurfaceTexture is kept across destroy and
 * re-availability: onSurfaceTextureDestroyed returns false, onSurfaceTextureAvailable reinstalls
 * the kept texture, the holder reuses one Surface, and release() frees that Surface. Below that
 * level each availability takes the new texture and each bind makes a new Surface. One
 * TextureRenderHolder is created lazily and shared by all events.
 */
package com.taobao.taobaoavsdk.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import tv.taobao.media.player.MediaPlayer;

public class TextureRenderView extends TextureView implements
    TextureView.SurfaceTextureListener, RenderView {

  private static String TAG = "TextureRenderView";
  private MeasureHelper measureHelper;
  /**
   * At or above the reuse level this stays the first texture received and is reinstalled on later
   * availability.
   */
  private SurfaceTexture surfaceTexture;
  private RenderCallback renderCallback;
  private TextureRenderHolder renderHolder;

  /**
   * Set only by onSurfaceTextureSizeChanged and cleared on available and destroyed. It decides
   * whether addRenderCallback replays onSurfaceChanged.
   */
  private boolean hasSurfaceSize;
  private int surfaceWidth;
  private int surfaceHeight;

  public TextureRenderView(Context context) {
    super(context);
    init(context);
  }

  public TextureRenderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public TextureRenderView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    measureHelper = new MeasureHelper();
    setSurfaceTextureListener(this);
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public void setVideoSize(int videoWidth, int videoHeight) {
    if (videoWidth > 0 && videoHeight > 0) {
      measureHelper.setVideoSize(videoWidth, videoHeight);
      requestLayout();
    }
  }

  @Override
  public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
    if (videoSarNum > 0 && videoSarDen > 0) {
      measureHelper.setVideoSampleAspectRatio(videoSarNum, videoSarDen);
      requestLayout();
    }
  }

  @Override
  public void setVideoRotation(int degree) {
    measureHelper.setVideoRotation(degree);
    setRotation(degree);
  }

  @Override
  public void setAspectRatio(int aspectRatio) {
    measureHelper.setAspectMode(aspectRatio);
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(measureHelper.getMeasuredWidth(),
        measureHelper.getMeasuredHeight());
  }

  /**
   * Replays the current state to the new callback. For example, after an available event and then
   * sizeChanged(1080, 607), the callback gets onSurfaceCreated(holder, 1080, 607) and then
   * onSurfaceChanged(holder, 0, 1080, 607). With no texture yet, nothing is replayed.
   */
  @Override
  public void addRenderCallback(RenderCallback callback) {
    renderCallback = callback;
    if (surfaceTexture != null) {
      if (renderHolder == null) {
        renderHolder = new TextureRenderHolder(this, surfaceTexture);
      }
      renderCallback.onSurfaceCreated(renderHolder, surfaceWidth, surfaceHeight);
    }

    if (hasSurfaceSize) {
      if (renderHolder == null) {
        renderHolder = new TextureRenderHolder(this, surfaceTexture);
      }
      callback.onSurfaceChanged(renderHolder,0,surfaceWidth, surfaceHeight);
    }
  }

  @Override
  public void removeRenderCallback(RenderCallback callback) {
    renderCallback = null;
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    // 达到指定版本时复用已有的SurfaceTexture
    if (Build.VERSION.SDK_INT >= TaoLiveVideoView.SURFACE_REUSE_SDK_INT) {
      if (surfaceTexture != null) {
        // Reattaches the kept texture to the view. The newly delivered surface argument is then
        // not stored.
        setSurfaceTexture(surfaceTexture);
      }

      if (surfaceTexture == null) {
        surfaceTexture = surface;
      }
    } else {
      surfaceTexture = surface;
    }

    // A fresh texture has no reported size until onSurfaceTextureSizeChanged.
    hasSurfaceSize = false;
    surfaceWidth = 0;
    surfaceHeight = 0;

    if (renderHolder == null) {
      renderHolder = new TextureRenderHolder(this, surfaceTexture);
    } else {
      // The existing holder is repointed rather than recreated, so its cached Surface survives for
      // reuse in bindToPlayer.
      renderHolder.setSurfaceTexture2(surfaceTexture);
    }

    if (renderCallback != null) {
      renderCallback.onSurfaceCreated(renderHolder, 0, 0);
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
      int height) {
    hasSurfaceSize = true;
    surfaceWidth = width;
    surfaceHeight = height;
    if (renderHolder == null) {
      renderHolder = new TextureRenderHolder(this, surface);
    }
    if (renderCallback != null) {
      renderCallback.onSurfaceChanged(renderHolder, 0, width, height);
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
    hasSurfaceSize = false;
    surfaceWidth = 0;
    surfaceHeight = 0;

    if (renderHolder == null) {
      renderHolder = new TextureRenderHolder(this, surface);
    }

    if (renderCallback != null) {
      renderCallback.onSurfaceDestroyed(renderHolder);
    }

    // Returning false tells TextureView not to release the SurfaceTexture, which keeps it for
    // reinstallation. Returning true below the reuse level lets the framework release it.
    if (Build.VERSION.SDK_INT >= TaoLiveVideoView.SURFACE_REUSE_SDK_INT) {
      return false;
    }

    return true;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surface) {

  }

  /**
   * Links the view's SurfaceTexture to a player. It caches the Surface it creates, and release()
   * reads and clears that Surface.
   */
  private static final class TextureRenderHolder implements RenderHolder {
    private TextureRenderView renderView;
    private Surface surface;
    private SurfaceTexture surfaceTexture;

    public TextureRenderHolder(TextureRenderView view,
        SurfaceTexture surfaceTexture) {
      renderView = view;
      this.surfaceTexture = surfaceTexture;
    }

    /**
     * Replaces the texture but keeps any cached Surface.
     */
    public void setSurfaceTexture2(SurfaceTexture surfaceTexture){
      this.surfaceTexture = surfaceTexture;
    }

    @Override
    public void bindToPlayer(MediaPlayer player) {
      if (player == null) {
        return;
      }
      // A null texture detaches the player's output with setSurface(null).
      if (surfaceTexture == null) {
        player.setSurface(null);
      } else {
        // At or above the reuse level the Surface is created once and reused. Below it, every bind
        // wraps the texture in a new Surface.
        if (surface == null
            || Build.VERSION.SDK_INT < TaoLiveVideoView.SURFACE_REUSE_SDK_INT) {
          surface = new Surface(surfaceTexture);
        }
        player.setSurface(surface);
      }
    }

    @Override
    public RenderView getRenderView() {
      return renderView;
    }

    @Override
    public Surface getSurface() {
      return surface;
    }
  }

  /**
   * 释放当前持有的Surface
   */
  public void release() {
    // This only does anything at or above the reuse level. It releases the cached Surface and
    // clears it, so the next bind creates a new Surface around the kept texture.
    if (Build.VERSION.SDK_INT < TaoLiveVideoView.SURFACE_REUSE_SDK_INT) {
      return;
    }

    if (renderHolder != null && renderHolder.surface != null) {
      renderHolder.surface.release();
      renderHolder.surface = null;
    }
  }
}
