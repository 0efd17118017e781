/*
 * Contract shared by the surface-based and texture-based video views. The player side pushes video
 * size, SAR, rotation and an ASPECT_* mode into the view. It receives the drawing target through
 * RenderCallback events carrying a RenderHolder, which attaches that target to a MediaPlayer.
 */
package com.taobao.taobaoavsdk.widget.media;

import android.view.Surface;
import android.view.View;

import tv.taobao.media.player.MediaPlayer;

public interface RenderView {
  static final int ASPECT_FIT_NONE = 0;
  static final int ASPECT_FILL_PARENT = 1;
  static final int ASPECT_WRAP_CONTENT = 2;
  static final int ASPECT_MATCH_PARENT = 3;
  static final int ASPECT_16_9 = 4;
  static final int ASPECT_4_3 = 5;

  View getView();
  void setVideoSize(int videoWidth, int videoHeight);
  void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);
  void setVideoRotation(int degree);
  void setAspectRatio(int aspectRatio);
  void addRenderCallback(RenderCallback callback);
  void removeRenderCallback(RenderCallback callback);

  static interface RenderCallback{
    void onSurfaceCreated(RenderHolder holder, int width, int height);
    void onSurfaceChanged(RenderHolder holder, int format, int width, int height);
    void onSurfaceDestroyed(RenderHolder holder);
  }

  /**
   * Wraps one drawing target for a view; bindToPlayer hands it to the player.
   */
  static interface RenderHolder{
    Surface getSurface();
    void bindToPlayer(MediaPlayer player);
    RenderView getRenderView();
  }
}
