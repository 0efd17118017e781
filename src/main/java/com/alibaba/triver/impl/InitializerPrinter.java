/*
 * Forwards initializer messages to TLog when that class is on the classpath, and collects the
 * messages that look like problems so callers can read them later through getHint.
 */
package com.alibaba.triver.impl;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.baichuan.log.TLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints initializer messages to TLog and keeps those that report problems.
 */
public class InitializerPrinter implements RVProxy.Printer {

    /**
     * Set once by the static block. When false, print skips logging but still collects hints.
     */
    private static boolean tlogAvailable = false;
    private ArrayList<String> hints = new ArrayList<>();

    static {
        try {
            Class.forName("com.alibaba.baichuan.log.TLog");
            tlogAvailable = true;
        } catch (ClassNotFoundException e) {
            tlogAvailable = false;
        }
    }

    @Override
    public void print(String msg) {
        if (tlogAvailable) {
            TLog.logd("Ariver:RVInitializer", msg);
        }
        // The match is case-sensitive substring search, so "load error" is kept but "Error: x" is
        // not.
        if (msg.contains("exception") || msg.contains("error") || msg.contains("duplicate")) {
            hints.add(msg);
        }
    }

    /**
     * Returns the live list, not a copy, so later print calls show up in a list already handed
     * out.
     */
    public List<String> getHint() {
        return hints;
    }
}
