// Stand-in for the mini-program kernel's debug console (com.alibaba.ariver.console), not served:
// what the host supplies to show the console.
package com.alibaba.ariver.console;

import android.app.Activity;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface RVDebugConsoleProxy extends Proxiable {
    void setToggleButtonVisible(String namespace, boolean isVisible);

    boolean getToggleButtonVisible(String namespace);

    int getDebugConsoleViewHeight(Activity activity);

    void initConsoleView(Activity activity, long consoleHostAppStartToken, ConsoleViewCallback callback);

    int getConsoleToggleButtonColor(Activity activity);
}
