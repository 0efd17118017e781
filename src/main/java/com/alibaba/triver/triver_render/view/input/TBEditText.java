/*
 * An EditText that reports a Back key release, seen before the input method handles it, to one
 * optional listener, then lets the event continue. InputEmbedView uses this to clear focus when
 * the user dismisses the keyboard with Back.
 */
package com.alibaba.triver.triver_render.view.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TBEditText extends EditText {
    private OnKeyBoardHideListener listener;

    public TBEditText(Context context) {
        super(context);
    }

    public TBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TBEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TBEditText(Context context, AttributeSet attrs, int defStyleAttr,
                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public interface OnKeyBoardHideListener {
        void onHide();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // super still runs and false is returned, so Back is not consumed here and still closes
        // the keyboard; key-down and all other keys take the normal path.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            super.onKeyPreIme(keyCode, event);
            if (listener != null) {
                listener.onHide();
            }
            return false;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }

    public void setKeyBordHideListener(OnKeyBoardHideListener listener) {
        this.listener = listener;
    }
}
