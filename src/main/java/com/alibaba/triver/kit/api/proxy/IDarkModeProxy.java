/*
 * Reports whether dark mode is active and maps colors for it, choosing the handling by a type
 * constant.
 */
package com.alibaba.triver.kit.api.proxy;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface IDarkModeProxy extends Proxiable {

    int FOREGROUND_TEXT = 1; // 前景文字处理，标题，描述等等
    int FOREGROUND_DRAWABLE = 1 << 1; //前景图标处理
    /**
     * Equals FOREGROUND_TEXT | FOREGROUND_DRAWABLE (1 | 2 = 3), so a bitmask test on BACKGROUND
     * matches both flags.
     */
    int BACKGROUND = 3;

    boolean isDarkModeEnable(Context context);

    int transformColor(int color, int type);

    void disableForceDark(View targetView);

    void enableAutoDark(Dialog dialog);

}
