/*
 * Hit-tests a point against rectangles listed in a JSON string, and converts coordinates between a
 * design size and a view size. findRectAt reads the "rect" array, parses each entry with
 * parseRect, and returns the first rectangle containing the point with its index. It returns null
 * on a null string, malformed JSON or no hit. The scale helpers fall back to a 1280x720 design
 * size when the given design dimension is not positive.
 */
package com.taobao.taobaoavsdk.widget.media;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoRectUtils {

  private static final String TAG = "e";

  public static RectHit findRectAt(int x, int y, String json) {
    if (json != null) {
      try {
        JSONObject jsonObject = new JSONObject(json);
        JSONArray rectJsonArray = jsonObject.optJSONArray("rect");
        if (rectJsonArray != null && rectJsonArray.length() > 0) {
          int len = rectJsonArray.length();
          for (int i = 0; i < len; i++) {
            String rectStr = rectJsonArray.optString(i);
            // Entries that fail to parse are skipped. Rect.contains includes left and top,
            // excludes right and bottom, and rejects empty rectangles.
            Rect rc = parseRect(rectStr);
            if (rc != null && rc.contains(x, y)) {
              return new RectHit(rc, i);
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Expects "left-top-width-height". For example, "10-20-100-50" becomes Rect(10, 20, 110, 70).
   * Parts that are not numbers count as 0, and any part count other than four gives null.
   */
  private static Rect parseRect(String rectStr) {
    if (!TextUtils.isEmpty(rectStr)) {
      String[] rectArr = rectStr.split("-");
      if (rectArr != null && rectArr.length == 4) {
        Rect rc = new Rect();
        rc.left = parseInt(rectArr[0]);
        rc.top = parseInt(rectArr[1]);
        rc.right = rc.left + parseInt(rectArr[2]);
        rc.bottom = rc.top + parseInt(rectArr[3]);
        Log.d(TAG, "rect = " + rc.toString());
        return rc;
      }
    }
    return null;
  }

  public static int parseInt(String string) {
    if (string == null) {
      return 0;
    }
    try {
      return Integer.parseInt(string);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  // 按设计尺寸（默认1280x720）换算坐标
  public static int scaleWidth(int left, int width, int w) {
    // Example: left 540, view width 1080, w 0 → 540 * 1280 / 1080 = 640. A non-positive view width
    // returns the input unchanged.
    return width > 0 ? (int) (left * (w > 0 ? w : 1280) * 1.0f / width) : left;
  }

  public static int scaleHeight(int top, int height, int h) {
    return height > 0 ? (int) (top * (h > 0 ? h : 720) * 1.0f / height) : top;
  }

  public static int unscaleWidth(int left, int width, int w) {
    int designWidth = w > 0 ? w : 1280;
    // Inverse of scaleWidth: 640 * 1080 / 1280 = 540.
    return (int) (width * left * 1.0f / designWidth);
  }

  public static int unscaleHeight(int top, int height, int h) {
    int designHeight = h > 0 ? h : 720;
    return (int) (height * top * 1.0f / designHeight);
  }

  public static class RectHit {
    public Rect rect;
    public int index;

    public RectHit(Rect rect, int index) {
      this.rect = rect;
      this.index = index;
    }
  }
}
