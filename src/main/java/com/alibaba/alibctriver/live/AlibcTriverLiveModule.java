/*
 * Implements the live proxy hook by filling four static slots on c_2: a and d are cleared to null,
 * b receives an object whose two a methods always answer Integer.MAX_VALUE and false, and c
 * receives an Identity built from the current network state.
 */
package com.alibaba.alibctriver.live;

import android.text.TextUtils;

import com.alibaba.alibctriver.api.AlibcTriverLiveProxy;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.network.NetWorkUtils;
import com.taobao.adapter.Identity;
import com.taobao.media.c_2;
import com.taobao.mediaplay.MediaPlayControlContext;

public class AlibcTriverLiveModule implements AlibcTriverLiveProxy {

    @Override
    public void initTbLive() {
        c_2.a=null;
        c_2.b =
            new com.taobao.mediaplay.a.c_2() {
                @Override
                public int a() {
                    return Integer.MAX_VALUE;
                }

                @Override
                public boolean a(MediaPlayControlContext mediaPlayControlContext) {
                    return false;
                }
            };
        c_2.c=new Identity() {
            @Override
            public String getId() {
                String netWorkType=NetWorkUtils.getNetWorkType(AlibcTradeCommon.context);
                // TextUtils.isEmpty covers both null and "", so getId falls back to the literal
                // "4G" and never returns an empty id.
                return TextUtils.isEmpty(netWorkType)?"4G":netWorkType;
            }

            @Override
            public boolean isValid() {
                // Validity only reflects whether a network is reachable through the shared
                // AlibcTradeCommon.context.
                return NetWorkUtils.isNetWorkAvailable(AlibcTradeCommon.context);
            }
        };
        c_2.d=null;
    }
}
