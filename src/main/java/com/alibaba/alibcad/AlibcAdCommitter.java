/*
 * Decides whether a conversion report is sent and with which parameters, then hands it to the
 * registered ad proxy. URLs matching the union patterns are always reported. Other URLs are
 * reported only for the detail, shop and taobaolite protocol types, and get a recoveryId only on
 * miniapp pages.
 */
package com.alibaba.alibcad;

import android.text.TextUtils;

import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.base.AlibcUrlCheck;
import com.alibaba.alibcprotocol.callback.CpsCommitCallback;
import com.alibaba.alibcprotocol.route.proxy.IAlibcAdProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;

import java.util.HashMap;
import java.util.Map;

public class AlibcAdCommitter {

    private static final String LOG_TAG = "";

    static void commitTaokeInfo(String url, String protocolType, String pageType,
                                String recoveryId, CpsCommitCallback callBack) {

        // Both branches fill the same base entries: the shared taoke params, sourceType and
        // appkey.
        Map<String, String> taokeParam = new HashMap<>(16);

        // url must be non-null. The trimmed copy is used only for the pattern check, while the
        // untrimmed url is what gets committed.
        String trimmedUrl = url.trim();
        if (AlibcUrlCheck.regularCheck(AlibcProtocolConstant.TUNION_URL_PATTERNS, trimmedUrl)) {
            AlibcProtocolUtils.addTaokeParams(taokeParam, AlibcTradeContext.getInstance().taokeParams);
            taokeParam.put("sourceType", pageType);
            taokeParam.put("appkey", AlibcTradeCommon.getAppKey());
        } else {
            AlibcProtocolUtils.addTaokeParams(taokeParam, AlibcTradeContext.getInstance().taokeParams);
            taokeParam.put("sourceType", pageType);
            taokeParam.put("appkey", AlibcTradeCommon.getAppKey());

            // 其他业务类型不提交
            if (!"detail".equals(protocolType) && !"shop".equals(protocolType) && !"taobaolite".equals(protocolType)) {
                // Returning here means the callback is never called; for example, protocolType
                // "cart" ends with no commit and no reply.
                return;
            }
            if ("miniapp".equals(pageType) && !TextUtils.isEmpty(recoveryId)) {
                taokeParam.put("recoveryId", String.valueOf(recoveryId));
            }
        }
        AlibcProxy.get(IAlibcAdProxy.class).commitTaokeInfo(url, taokeParam, callBack);
    }
}
