/*
 * Decides monitor sampling from the user tracker. Only the launch point (page Page_TRVMonitor,
 * module Triver, access Launch) uses the key-point hit. Every other point uses the normal hit, and
 * errCode never affects the choice.
 */
package com.alibaba.alibctriver.proxy;

import android.text.TextUtils;

import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.triver.open.proxy.IMonitorProxy;

/**
 *  triver监控中添加对百川采样的支持
 */
public class AlibcMonitorProxy implements IMonitorProxy {
    @Override
    public boolean hitSampling(String page, String module, String access, String errCode) {
        if(TextUtils.equals(page,"Page_TRVMonitor")&&TextUtils.equals(module,"Triver")&&TextUtils.equals(access,"Launch")){
            return AlibcUserTracker.getInstance().keyPointHit();
        }else{
            return AlibcUserTracker.getInstance().normalPointHit();
        }

    }
}
