/*
 * Builds the address of one remote config document, fetches it on a worker thread and returns it
 * through a ConfigCallback. The address depends on the current environment (TEST, PRE, or any
 * other value as release) and on the config name. "suiteConfig" text is parsed into a PageDO and
 * "baseConfig" text into a ConfigDO. Each parsed object is checked by passing its sign field and
 * the raw response text to AlibcProtocolUtils.verifySignValid. Results, failures and exceptions
 * reach the caller only through the callback, and always on the executor's thread rather than the
 * caller's.
 */
package com.alibaba.alibcprotocol.route.config;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.alibcprotocol.route.proxy.IAlibcLoginProxy;
import com.alibaba.alibcprotocol.route.proxy.impl.AlibcProxy;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.constants.AlibcCommonConstant;
import com.alibaba.baichuan.trade.common.executor.ExecutorManager;
import com.alibaba.baichuan.trade.common.executor.ExecutorType;
import com.alibaba.baichuan.trade.common.network.DefaultRetryPolicy;
import com.alibaba.baichuan.trade.common.network.HttpRequest;
import com.alibaba.baichuan.trade.common.network.NetWorkUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class ConfigLoader {

    private static final String TAG = "a";
    private Context context;

    /**
     * Package-private, so only code in this package can create a loader.
     */
    ConfigLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns at once and never blocks. For a name other than "suiteConfig" or "baseConfig",
     * neither the formatting step nor a parse branch runs, so the callback is reached only if the
     * request throws.
     */
    public final void loadConfig(final String configName, final ConfigCallback callback) {
        // Fetch the config from the network on a worker thread
        ExecutorManager.getTaskExecutor(ExecutorType.NORMAL).execute(new Thread() {
            @Override
            public final void run() {
                String configUrl;
                switch (AlibcTradeCommon.getEnvironment()) {
                    case TEST:
                        // As in PRE, "suiteConfig" takes the one-slot codes template; any other name
                        // takes the four-slot rule template.
                        if ("suiteConfig".equals(configName)) {
                            configUrl = "https://test-baichuan-sdk.alibaba.net/%s/android/codes.htm";
                        } else {
                            configUrl = "https://test-baichuan-sdk.alibaba.net/%s/%s/%s/%s/fg_rule.htm";
                        }
                        break;
                    // Unlike TEST, PRE and release map an unknown name to an empty address.
                    case PRE:
                        if ("suiteConfig".equals(configName)) {
                            configUrl = "https://pre-baichuan-sdk.taobao.com/%s/android/codes.htm";
                        } else if ("baseConfig".equals(configName)) {
                            configUrl = "https://pre-baichuan-sdk.taobao.com/%s/%s/%s/%s/fg_rule.htm";
                        } else {
                            configUrl = "";
                        }
                        break;
                    default:
                        if ("suiteConfig".equals(configName)) {
                            configUrl = "https://baichuan-sdk.taobao.com/%s/android/codes.htm";
                        } else if ("baseConfig".equals(configName)) {
                            configUrl = "https://baichuan-sdk.alicdn.com/%s/%s/%s/%s/fg_rule.htm";
                        } else {
                            configUrl = "";
                        }
                        break;
                }
                if ("suiteConfig".equals(configName)){
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(String.format(configUrl, "5.0.1.9"));
                    stringBuilder.append("?").append("appKey").append("=").append(AlibcTradeCommon.getAppKey());
                    stringBuilder.append("&").append("appVersion").append("=").append("1.0.0");
                    stringBuilder.append("&").append("utdid").append("=").append(AlibcTradeCommon.getUtdid());

                    // When the login proxy returns user info, an openid parameter is added.
                    // StringBuilder.append(Object) writes the text "null" if the map has no
                    // userId.
                    Map<String, Object> userInfo = AlibcProxy.get(IAlibcLoginProxy.class).getUserInfo();
                    if (userInfo !=null) {
                        Object openid = userInfo.get("userId");
                        stringBuilder.append("&").append("openid").append("=").append(openid);
                    }
                    configUrl = stringBuilder.toString();
                }else if ("baseConfig".equals(configName)){
                    configUrl = String.format(configUrl, "5.0.1.9", AlibcTradeCommon.getAppKey(), "1.0.0", "android");
                }

                try {
                    // The timer covers only the request and reading of the body, not URL building
                    // or JSON parsing.
                    long startTime = System.currentTimeMillis();
                    String stream = NetWorkUtils.streamToString(NetWorkUtils.get(new HttpRequest(new DefaultRetryPolicy(1), configUrl, null)).getInputStream(), "UTF-8");
                    // Passed to the callback as a decimal string of milliseconds, for example
                    // "240".
                    long costTime = System.currentTimeMillis() - startTime;
                    if("baseConfig".equals(configName) && !TextUtils.isEmpty(stream)) {
                        ConfigDO configDO = JSONObject.parseObject(stream, ConfigDO.class);
                        // The flag is set as soon as parsing returns, before the null check and
                        // sign verification. So it means a non-empty body was parsed, not that it
                        // verified.
                        AlibcCommonConstant.BASE_CONFIG_REQUEST_SUCCESS = true;
                        if(configDO != null) {
                            // The sign is checked against the complete raw text, so the object is
                            // only delivered if that check passes.
                            boolean verify = AlibcProtocolUtils.verifySignValid(configDO.getSign(), stream);
                            if (verify) {
                                // Delivered as Object; the caller must cast it to ConfigDO for
                                // "baseConfig" and to PageDO for "suiteConfig".
                                callback.onSuccess(configDO, String.valueOf(costTime));
                            } else {
                                callback.onFailure(AlibcProtocolConstant.DATA_VERIFY_FAIL_CODE, "数据校验失败", String.valueOf(costTime));
                            }
                        } else {
                            callback.onFailure(AlibcProtocolConstant.DATA_PULL_IS_NULL_CODE, "数据拉取为空", String.valueOf(costTime));
                        }
                    } else if("suiteConfig".equals(configName) && !TextUtils.isEmpty(stream)) {
                        PageDO pageDO = JSONObject.parseObject(stream, PageDO.class);
                        AlibcCommonConstant.SUITE_CONFIG_REQUEST_SUCCESS = true;
                        if(pageDO != null) {
                            boolean verify = AlibcProtocolUtils.verifySignValid(pageDO.getSign(), stream);
                            if (verify) {
                                callback.onSuccess(pageDO, String.valueOf(costTime));
                            } else {
                                callback.onFailure(AlibcProtocolConstant.DATA_VERIFY_FAIL_CODE, "数据校验失败", String.valueOf(costTime));
                            }
                        } else {
                            callback.onFailure(AlibcProtocolConstant.DATA_PULL_IS_NULL_CODE, "数据拉取为空", String.valueOf(costTime));
                        }
                    }
                } catch (Exception e) {
                    callback.onFailure(-1, e.getMessage(), "");
                }

            }
        });

    }

    /**
     * onFailure codes come from AlibcProtocolConstant, or are -1 for an exception.
     */
    public interface ConfigCallback {
        void onSuccess(Object object, String costTime);

        void onFailure(int code, String msg, String costTime);
    }
}
