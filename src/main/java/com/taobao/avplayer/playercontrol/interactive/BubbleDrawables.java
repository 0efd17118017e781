/*
 * Returns the same bubble drawable from app resources, whatever resource name is passed.
 */
package com.taobao.avplayer.playercontrol.interactive;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.taobao.interactive.sdk.R;

public class BubbleDrawables {
    public static Drawable loadBubbleDrawable(String resName, Context context) {
        return context.getResources().getDrawable(R.drawable.dw_bubble_item);
    }
}
