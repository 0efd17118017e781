// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: the data a
// canvas session was opened with.
package com.alibaba.mobile.tinycanvas.session;

import java.util.HashMap;
import java.util.Map;

public class TinyCanvasSession {
    private final String sessionId;
    private final Map<String, Object> sessionData;

    public TinyCanvasSession(String sessionId, Map<String, Object> sessionData) {
        this.sessionId = sessionId;
        this.sessionData = sessionData == null ? new HashMap<String, Object>() : sessionData;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Map<String, Object> getSessionData() {
        return sessionData;
    }
}
