/*
 * Handles SDK callbacks that ask the host to open a page. Only the "pushWindow" signal is acted
 * on. It switches the shared trade context to new-window mode and opens the second argument as the
 * target URL. It prefers the stored Context and falls back to the weakly held Activity.
 */
package com.renvoro.nb_trade.impl;

import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.base.CommonListener;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.renvoro.nb_trade.AlibcTrade;

/**
 * @功能描述: 通用通知服务实现
 */
public class AlibcCommonListenerImpl implements CommonListener {

    private static final String TAG = AlibcCommonListenerImpl.class.getSimpleName();

    @Override
    public void openUrl(String url, String method) {
        if ("pushWindow".equals(url)) {

            AlibcTradeContext context = AlibcTradeContext.getInstance();
            // This sets a flag on the singleton's shared show parameters, so every later open that
            // reads them also sees new-window mode.
            context.showParams.setNewWindow(true);

            AlibcLogger.i(TAG, "execute push window: url=" + method);
            if (context.context != null) {
                AlibcTrade.openByUrl(context.context, method, context.showParams, context.taokeParams, context.trackParams, null);
            } else if (context.mActivity != null && context.mActivity.get() != null){
                AlibcTrade.openByUrl(context.mActivity.get(), method, context.showParams, context.taokeParams, context.trackParams, null);
            }
        }
    }

}
