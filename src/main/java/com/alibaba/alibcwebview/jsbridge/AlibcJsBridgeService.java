/*
 * Holds a process-wide synchronized list of JS API authorization checks that callers fill and read
 * through getAuthChecks; each check returns a boolean.
 */
package com.alibaba.alibcwebview.jsbridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AlibcJsBridgeService {

    private static List<AlibcJSAPIAuthCheck> authChecks = Collections.synchronizedList(new ArrayList<AlibcJSAPIAuthCheck>());

    public static List<AlibcJSAPIAuthCheck> getAuthChecks() {
        return authChecks;
    }

    public interface AlibcJSAPIAuthCheck {
        boolean check();
    }
}
