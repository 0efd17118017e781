/*
 * Static helpers used by the trade layer. They build a JS result map from an enum, and they
 * assemble and check a channel string made only of ASCII letters and digits. They pick a route's
 * target URL, or swap it for the H5 URL depending on the degrade type. They build a wake-up id
 * from the device id, the time, a random number and the app key. They find the current process
 * name through the API-level path or through the running-process list and /proc. None of the
 * methods share any mutable state.
 */
package com.renvoro.nb_trade.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.base.AlibcJsEnum;
import com.alibaba.alibcprotocol.base.AlibcProtocolConstant;
import com.alibaba.alibcprotocol.param.AlibcDegradeType;
import com.alibaba.alibcprotocol.route.RouteRequest;
import com.alibaba.alibcprotocol.route.model.ActionDO;
import com.alibaba.alibcprotocol.route.model.ParamDO;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.ta.utdid2.device.UTDevice;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * @功能描述: sdk业务使用工具类
 */
public class AlibcBizUtils {
    private static final String TAG = AlibcBizUtils.class.getSimpleName();

    /**
     * 构建返回结果
     */
    public static Map<String, Object> buildResult(AlibcJsEnum result) {
        Map<String, Object> jsDic = new HashMap<String, Object>(16);

        // The map carries exactly these two keys, built from the enum's code and message.
        jsDic.put("errorCode", result.getCode());
        jsDic.put("errorMsg", result.getMsg());

        return jsDic;
    }

    /**
     * 获取自定义渠道
     */
    public static String getChannel(String uniqueStr, String userDefinedStr) {
        if (TextUtils.isEmpty(userDefinedStr)) {
            userDefinedStr = "";
        }
        if (TextUtils.isEmpty(uniqueStr)) {
            uniqueStr = "0";
        }

        // Example: unique "" and user "ab" gives "0ab". Unique "12" and user "a-b" gives "12a-b",
        // which fails validation and becomes "0".
        String channel = uniqueStr + userDefinedStr;
        if (!isValidChannel(channel)) {
            AlibcLogger.e(TAG, "channel chars must be in [0-9][a-z][A-Z]: " + channel);
            channel = "0";
        }

        return channel;
    }

    /**
     * 校验渠道合法性
     */
    private static boolean isValidChannel(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }

        int len = channel.length();

        // A character passes if it falls in any one of the ranges 0-9, a-z or A-Z. Anything else,
        // including non-ASCII letters, rejects the whole string.
        for (int i = 0; i < len; i++) {
            char charAt = channel.charAt(i);
            if (charAt < '0' || charAt > '9') {
                if (charAt < 'a' || charAt > 'z') {
                    if (charAt < 'A' || charAt > 'Z') {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * 获取目标地址
     */
    public static String getTargetUrl(RouteRequest request) {
        String targetUrl;

        List<ActionDO> actions = request.getActionList();
        if (actions != null && actions.size() > 0) {
            // The first "native" action in list order that has a non-empty target path wins. Later
            // native actions are ignored.
            for(ActionDO actionDO : actions) {
                if ("native".equals(actionDO.getOpenType())) {
                    ParamDO param = actionDO.getParam();
                    if (param != null) {
                        targetUrl = param.getTargetPath();
                        if (!TextUtils.isEmpty(targetUrl)) {
                            return targetUrl;
                        }
                    }
                }
            }
        }

        // When no action qualifies, including a null or empty list, the raw URL is returned and
        // may itself be null.
        targetUrl = request.getRawUrl();

        return targetUrl;
    }

    /**
     * 根据降级方式选择地址
     */
    public static String setUrlByDegradeType(AlibcDegradeType degradeType, String url, String defaultUrl) {
        // The default is replaced only when the degrade type is H5 and the given URL is non-empty.
        // For every other type the default is kept.
        if (!TextUtils.isEmpty(url) && AlibcDegradeType.H5.equals(degradeType)) {
            defaultUrl = url;
        }
        return defaultUrl;
    }

    /**
     * 生成唤醒id
     */
    public static String generateRecoverId() {
        StringBuilder recoverId = new StringBuilder(50);
        long nowTime = System.currentTimeMillis();
        // A '+' in the device id is changed to '.', which keeps '_' as the only separator. The
        // result looks like utdid_1700000000000_12345_appkey.
        String utdid = UTDevice.getUtdid(AlibcTradeCommon.context).replace("+", ".");
        Random r = new Random(System.nanoTime());
        // The generator is seeded from nanoTime, and the draw lies in [0, Integer.MAX_VALUE).
        int random = r.nextInt(Integer.MAX_VALUE);
        recoverId = recoverId.append(utdid).append("_").append(nowTime).append("_").append(random).append("_")
                .append(AlibcTradeCommon.getAppKey());
        return recoverId.toString();
    }

    /**
     * 获取当前运行进程名称
     */
    public static String getProcessName(Context context) {
        String processName = null;

        if (context == null) {
            return null;
        }

        try {
            // On API 28 and above the platform call gives the name directly. Older versions fall
            // through to the two lookups below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                ActivityManager am = ((ActivityManager) context.getSystemService("activity"));
                List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
                if (processInfoList != null) {
                    for(ActivityManager.RunningAppProcessInfo info : processInfoList) {
                        // The process whose pid equals ours is returned at once, before the /proc
                        // file is read.
                        if (info != null && info.pid == android.os.Process.myPid()) {
                            return info.processName;
                        }
                    }
                }

                processName = readProcessCmdline(android.os.Process.myPid());
                // The cmdline value is accepted only if it contains the package name. Otherwise it
                // is discarded and null is returned.
                if (!TextUtils.isEmpty(processName) && processName.contains(context.getPackageName())) {
                    return processName;
                }

                processName = null;
            }
        } catch (Exception e) {
            processName = null;
            AlibcLogger.e(TAG, "get running app processes exception: " + e.getMessage());
        }

        return processName;
    }

    private static String readProcessCmdline(int pid) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline holds NUL-separated arguments, so readLine normally returns them all on one
            // line. trim() strips any leading or trailing NULs, since it removes every char up to
            // U+0020.
            String value = reader.readLine();
            if (!TextUtils.isEmpty(value)) {
                value = value.trim();
            }
            return value;
        } catch (Exception e) {
            AlibcLogger.e(TAG, "read kernel for process name exception: " + e.getMessage());
        } catch (Throwable e) {
            AlibcLogger.e(TAG, "catch oom exception");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                AlibcLogger.e(TAG, "close reader exception: " + e.getMessage());
            }
        }

        return null;
    }

    public static boolean assertInComponents(String name) {
        for (String item : AlibcProtocolConstant.COMPONENT_LIST) {
            // The match is exact and case-sensitive. The name must be non-null, because equals is
            // called on it.
            if (name.equals(item)) {
                return true;
            }
        }

        return false;
    }

}
