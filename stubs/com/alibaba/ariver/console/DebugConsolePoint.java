// Stand-in for the mini-program kernel's debug console (com.alibaba.ariver.console), not served:
// the extension point that removes the console view.
package com.alibaba.ariver.console;

import com.alibaba.ariver.kernel.api.extension.Extension;

public interface DebugConsolePoint extends Extension {
    void removeConsoleView();
}
