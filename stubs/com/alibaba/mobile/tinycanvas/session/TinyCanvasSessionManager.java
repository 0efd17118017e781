// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: the open canvas
// sessions by id.
package com.alibaba.mobile.tinycanvas.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TinyCanvasSessionManager {

    private static final TinyCanvasSessionManager INSTANCE = new TinyCanvasSessionManager();

    private final Map<String, TinyCanvasSession> sessions = new ConcurrentHashMap<>();

    public static TinyCanvasSessionManager getInstance() {
        return INSTANCE;
    }

    public void putCanvasSession(TinyCanvasSession session) {
        if (session != null && session.getSessionId() != null) {
            sessions.put(session.getSessionId(), session);
        }
    }

    public TinyCanvasSession getCanvasSession(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    public void removeCanvasSession(String sessionId) {
        if (sessionId != null) {
            sessions.remove(sessionId);
        }
    }
}
