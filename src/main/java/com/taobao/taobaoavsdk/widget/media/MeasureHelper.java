/*
 * Works out the size a video view should measure to. It uses the parent's MeasureSpecs, the
 * video's pixel size, its sample aspect ratio (SAR), its rotation and an ASPECT_* mode. The
 * setters only store state. doMeasure reads that state and writes measuredWidth and
 * measuredHeight, which the getters and getAspectRatio return. Values must therefore be set before
 * the measure pass that should use them. For rotation 90 or 270 the two specs are swapped first,
 * so every later step works in the video's unrotated frame.
 */
package com.taobao.taobaoavsdk.widget.media;

import android.view.View;

public final class MeasureHelper {
  private int videoWidth;
  private int videoHeight;
  /**
   * SAR numerator and denominator; they are applied only when both are positive.
   */
  private int sarNum;
  private int sarDen;
  /**
   * Rotation in degrees; only 90 and 270 change the measurement.
   */
  private int videoRotation;

  private int measuredWidth;
  private int measuredHeight;
  /**
   * Defaults to ASPECT_FIT_NONE, which scales the video to fit inside the spec without cropping.
   */
  private int aspectMode = RenderView.ASPECT_FIT_NONE;

  public void setVideoSize(int videoWidth, int videoHeight) {
    this.videoWidth = videoWidth;
    this.videoHeight = videoHeight;
  }

  public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
    this.sarNum = videoSarNum;
    this.sarDen = videoSarDen;
  }

  public void setVideoRotation(int degree){
    this.videoRotation = degree;
  }

  public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (videoRotation == 90 || videoRotation == 270) {
      int tempSpec = widthMeasureSpec;
      widthMeasureSpec = heightMeasureSpec;
      heightMeasureSpec = tempSpec;
    }

    // getDefaultSize returns the spec size for AT_MOST and EXACTLY and the video size for
    // UNSPECIFIED. These defaults are the result when the video size is still unknown (0).
    int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
    int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
    if (aspectMode == RenderView.ASPECT_MATCH_PARENT){
      // 直接沿用传入的MeasureSpec
      measuredWidth = widthMeasureSpec;
      measuredHeight = heightMeasureSpec;
      return;
    }

    if (videoWidth > 0 && videoHeight > 0) {
      int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
      int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
      int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
      int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

      // This branch is taken only when both modes are AT_MOST or both are EXACTLY. Mixed modes
      // fall through to the branches below.
      if ((widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST)
          || (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY)) {
        // This is float division, so a zero height spec gives Infinity or NaN rather than
        // throwing.
        float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
        float displayAspectRatio;
        switch (aspectMode) {
          case RenderView.ASPECT_16_9:
            // For a rotated video the fixed ratio is inverted to match the swapped specs.
            if (videoRotation == 90 || videoRotation == 270) {
              displayAspectRatio = (float) (9.0 / 16.0);
            }else {
              displayAspectRatio = (float) (16.0 / 9.0);
            }
            break;
          case RenderView.ASPECT_4_3:
            if (videoRotation == 90 || videoRotation == 270) {
              displayAspectRatio = (float) (3.0 / 4.0);
            }else{
              displayAspectRatio = (float) (4.0 / 3.0);
            }
            break;
          case RenderView.ASPECT_FIT_NONE:
          case RenderView.ASPECT_FILL_PARENT:
          default:
            // The display ratio is the pixel ratio corrected by SAR. For example, 720x576 with SAR
            // 16:15 gives 1.25 * 16 / 15 ≈ 1.333.
            displayAspectRatio = (float) videoWidth / (float) videoHeight;
            if (sarNum > 0 && sarDen > 0) {
              displayAspectRatio = displayAspectRatio * sarNum / sarDen;
            }
            break;
        }
        // Example: a 1920x1080 video in an EXACTLY 1080x1920 spec gives 1.778 > 0.5625, so this is
        // true. Fit mode then gives 1080x607, and fill mode gives 3413x1920, which overflows the
        // width.
        boolean shouldBeWider = displayAspectRatio > specAspectRatio;

        switch (aspectMode) {
          case RenderView.ASPECT_FIT_NONE:
          case RenderView.ASPECT_16_9:
          case RenderView.ASPECT_4_3:
            if (shouldBeWider) {
              // too wide, fix width
              width = widthSpecSize;
              height = (int) (width / displayAspectRatio);
            } else {
              // too high, fix height
              height = heightSpecSize;
              width = (int) (height * displayAspectRatio);
            }
            break;
          case RenderView.ASPECT_FILL_PARENT:
            if (shouldBeWider) {
              // fill height, overflow width
              height = heightSpecSize;
              width = (int) (height * displayAspectRatio);
            } else {
              // fill width, overflow height
              width = widthSpecSize;
              height = (int) (width / displayAspectRatio);
            }
            break;
          case RenderView.ASPECT_MATCH_PARENT:
            width = widthSpecSize;
            height = heightSpecSize;
            break;
          case RenderView.ASPECT_WRAP_CONTENT:
          default:
            // Wrap mode never grows past the video's own size. For example, a 640x360 video in a
            // 1080x1920 spec measures 640x360.
            if (shouldBeWider) {
              // too wide, fix width
              width = Math.min(videoWidth, widthSpecSize);
              height = (int) (width / displayAspectRatio);
            } else {
              // too high, fix height
              height = Math.min(videoHeight, heightSpecSize);
              width = (int) (height * displayAspectRatio);
            }
            break;
        }
      } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
        width = widthSpecSize;
        height = width * videoHeight / videoWidth;
        if (sarNum > 0 && sarDen > 0) {
          height = height * sarDen / sarNum;
        }
        if (heightSpecMode == View.MeasureSpec.AT_MOST
            && height > heightSpecSize) {
          height = heightSpecSize;
        }
      } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
        height = heightSpecSize;
        width = height * videoWidth / videoHeight;
        if (sarNum > 0 && sarDen > 0) {
          width = width * sarNum / sarDen;
        }
        if (widthSpecMode == View.MeasureSpec.AT_MOST
            && width > widthSpecSize) {
          width = widthSpecSize;
        }
      } else {
        // no exact size given, use the video size within the limits
        width = videoWidth;
        height = videoHeight;
        if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
          height = heightSpecSize;
          width = height * videoWidth / videoHeight;
        }
        if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
          width = widthSpecSize;
          height = width * videoHeight / videoWidth;
        }
      }
    }

    measuredWidth = width;
    measuredHeight = height;
  }

  public void setAspectMode(int mode) {
    this.aspectMode = mode;
  }

  public int getMeasuredWidth() {
    return measuredWidth;
  }

  /**
   * Overwrites the last result directly; the next doMeasure replaces it again.
   */
  public void setMeasuredWidth(int measuredWidth) {
    this.measuredWidth = measuredWidth;
  }

  public int getMeasuredHeight() {
    return measuredHeight;
  }

  public void setMeasuredHeight(int measuredHeight) {
    this.measuredHeight = measuredHeight;
  }

  /**
   * Ratio of the last measured size, or 0 when either side is not positive.
   */
  public float getAspectRatio() {
    if (measuredWidth > 0 && measuredHeight > 0) {
      return (float) measuredWidth / measuredHeight;
    } else {
      return 0;
    }
  }
}
