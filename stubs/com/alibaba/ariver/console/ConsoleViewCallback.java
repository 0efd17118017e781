// Stand-in for the mini-program kernel's debug console (com.alibaba.ariver.console), not served.
package com.alibaba.ariver.console;

import com.alibaba.ariver.console.a.c_2;

public interface ConsoleViewCallback {
    void onConsoleViewReady(c_2 consoleView);
}
