package com.callato.mfhk;

import org.apache.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

/** A JSCallback that keeps what native code answers, as the JS side would receive it. */
public class Answers implements JSCallback {
    public final List<Object> values = new ArrayList<>();

    @Override
    public void invoke(Object data) {
        values.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        values.add(data);
    }
}
