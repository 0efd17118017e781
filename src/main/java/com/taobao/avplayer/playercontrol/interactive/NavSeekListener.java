/*
 * Callbacks a navigation seek bar makes on view updates and touches.
 */
package com.taobao.avplayer.playercontrol.interactive;

import android.view.MotionEvent;
import android.view.View;

public interface NavSeekListener {
    void onViewUpdate(View view);

    void onTouchEvent(MotionEvent motionEvent);
}
