/*
 * Error panel inflated from triver_error into this FrameLayout, showing an error code line and one
 * left button. setButton sets the button's text and listener and shows or hides it by whether a
 * listener is given; setError shows code and message together, or hides the line when there is no
 * code.
 */
package com.alibaba.triver.open.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.alibctriver.R;
import com.alibaba.triver.kit.api.model.ErrorInfo;

public class TBErrorView extends FrameLayout {

    private TextView errorCodeView;

    private Button leftButton;

    public enum ButtonType {
        BUTTON_LEFT
    }

    public TBErrorView(Context context) {
        this(context, null);
    }

    public TBErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TBErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.triver_error, this, true);
        bindViews(view);
    }

    private void bindViews(View root) {
        // Lookups run on this view because inflate attached the layout to it.
        leftButton = (Button) findViewById(R.id.wml_errorButtonPos);
        errorCodeView = (TextView) findViewById(R.id.wml_mapping_code);

    }

    public void setButton(ButtonType type, CharSequence text, View.OnClickListener listener) {
        Button theButton = null;
        switch (type) {
            case BUTTON_LEFT:
                theButton = leftButton;
                break;
        }
        // A button missing from the layout makes setButton return without effect.
        if (theButton != null) {
            theButton.setText(text);
            theButton.setOnClickListener(listener);
        } else {
            return;
        }
        // A null listener hides the button, so it never shows without a handler.
        if (listener == null) {
            theButton.setVisibility(GONE);

        } else {
            theButton.setVisibility(VISIBLE);

        }
    }

    public void setError(ErrorInfo errorInfo) {
        if (errorInfo == null) {
            return;
        }
        if (errorInfo != null) {
            if (!TextUtils.isEmpty(errorInfo.errorCode)) {
                errorCodeView.setVisibility(VISIBLE);
                // Code and message are joined with no separator, e.g. code "E1" and message "fail"
                // show as "E1fail".
                String mappingCodeTextString = errorInfo.errorCode + errorInfo.errorMsg;
                errorCodeView.setText(mappingCodeTextString);
            } else {
                // INVISIBLE keeps the line's space in the layout, so the rest of the panel does
                // not shift.
                errorCodeView.setVisibility(INVISIBLE);
            }

        }

    }

}
