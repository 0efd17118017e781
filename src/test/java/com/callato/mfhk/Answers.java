package com.callato.mfhk;

import org.apache.weex.bridge.JSCallback;

import java.util.ArrayList;

/** A JSCallback that keeps what native code answers, in order, as the JS side would receive it. */
public class Answers extends ArrayList<Object> implements JSCallback {

    /**
     * synchronized, because callbacks may answer from other threads while the test reads the list.
     */
    @Override
    public synchronized void invoke(Object data) {
        add(data);
    }

    @Override
    public synchronized void invokeAndKeepAlive(Object data) {
        add(data);
    }
}
