// Stand-in for the JS engine binding's context (com.alibaba.jsi.standard), not served: there is no JS
// engine, so a context keeps the scripts given to it (by name) without running them.
package com.alibaba.jsi.standard;

import java.util.ArrayList;
import java.util.List;

public class b {
    private final String mName;
    private final List<String> mScriptNames = new ArrayList<>();
    private boolean mDisposed;

    public b(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** Takes a script; a disposed context takes none. */
    public synchronized void a(String script, String scriptName) {
        if (!mDisposed && script != null) {
            mScriptNames.add(scriptName);
        }
    }

    public synchronized List<String> getScriptNames() {
        return new ArrayList<>(mScriptNames);
    }

    public synchronized void dispose() {
        mDisposed = true;
    }
}
