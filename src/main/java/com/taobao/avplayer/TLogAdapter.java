/*
 * Logger writing every level through DWLogUtils under one tag. Each line is prefixed with a marker
 * built from this instance's creation time, so one player's lines can be grouped.
 */
package com.taobao.avplayer;

import com.taobao.adapter.Logger;
import com.taobao.avplayer.utils.DWLogUtils;

public class TLogAdapter implements Logger {

    private String prefix = "";

    public TLogAdapter() {
        prefix = "##" + System.currentTimeMillis() + "##";
    }

    @Override
    public void debug(String log) {
        DWLogUtils.d("TBDWInstance", prefix + log);
    }

    @Override
    public void info(String log) {
        DWLogUtils.i("TBDWInstance", prefix + log);
    }

    @Override
    public void warn(String log) {
        DWLogUtils.w("TBDWInstance", prefix + log);
    }

    @Override
    public void error(String log) {
        DWLogUtils.e("TBDWInstance", prefix + log);
    }

}
