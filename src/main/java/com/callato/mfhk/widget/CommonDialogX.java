/*
 * Wraps a caller-supplied view in a dialog through a Builder. create sets that view as the content
 * and makes the dialog cancelable by a back press or a tap outside it.
 */
package com.callato.mfhk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class CommonDialogX extends Dialog {

    private CommonDialogX(Context context) {
        super(context);
    }

    public static class Builder {

        private CommonDialogX mDialog;
        private CallBack mCallBack;

        public Builder(Context context) {
            mDialog = new CommonDialogX(context);
        }

        public Builder listen(CallBack callBack) {
            this.mCallBack = callBack;
            return this;
        }

        public CommonDialogX create(View view) {
            mDialog.setContentView(view);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(true);
            return mDialog;
        }

        public interface CallBack {
            void callBack(Object object);
        }
    }

}
