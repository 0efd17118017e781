/*
 * Holds the fields of one log event and turns them into a JSON string for the text log. LogSession
 * and WmlLogger fill in the public fields. TLogReceiver reads them directly for page reports and
 * calls toString to build the log line.
 */
package com.taobao.windmill.analyzer;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志模型
 */
public class LogModel implements Serializable{
    /**
     * stage 标识日志阶段，如app生命周期、执行结构周期
     */
    public String stage;

    /**
     * label 运行日志标签
     */
    public String label;
    /**
     * 附加数据，原样写入日志
     */
    public Serializable info;
    /**
     * 进程信息，取自session的options
     */
    public String subProcess;

    /**
     * 产生事件的App类型
     */
    public String appType;

    /**
     * wmlVersion : WML包的版本
     */
    public String wmlVersion;

    /**
     * 触发WML中页面ID
     */
    public String wmlId;

    /**
     * 触发WML事件的页面ID
     */
    public String templateId;

    /**
     *  迭代版本号
     */
    public String templateVersion;
    /**
     * 一个id，通过透出给前端，可以快速查询问题
     */
    public String traceId;

    /**
     * rpcRequestId
     */
    public String requestId;
    /**
     * Must be set before toString runs, because toString converts it with toString()
     * unconditionally.
     */
    public LogStatus status;
    public String tag;

    /**
     * 记录是否预渲染相关数据
     */
    public String preRender;
    /**
     * 若error日志，打印相关的错误码
     */
    public String errorCode;
    /**
     * 若error日志，打印相关的错误描述
     */
    public String errorMsg;

    /**
     * Only traceId, requestId, wmlId, stage, tag, status and info go into the string. The label,
     * appType, version, template, subProcess and preRender fields are left out.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("traceId", traceId);
        // requestId is added only when it is non-empty. traceId, wmlId, stage and tag are put even
        // when they are null.
        if (!TextUtils.isEmpty(requestId)) {
            jsonObject.put("requestId",requestId);
        }
        jsonObject.put("wmlId", wmlId);
        jsonObject.put("stage", stage);
        jsonObject.put("tag", tag);
        jsonObject.put("status", status.toString());
        // When an error code or message exists, it is merged into info and the info field itself
        // is reassigned. A second toString call therefore sees the wrapped map, not the original
        // value.
        if (!TextUtils.isEmpty(errorCode) || !TextUtils.isEmpty(errorMsg)) {
            if (info == null) {
                Map<String, Object> map = new HashMap<>();
                map.put("errorCode", errorCode);
                map.put("errorMsg", errorMsg);
                info = (Serializable) map;
            } else if (info instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) info;
                map.put("errorCode", errorCode);
                map.put("errorMsg", errorMsg);
            } else {
                // Any other value is nested under "data". For example, info "timeout" with
                // errorCode "E1" becomes a map holding errorCode E1, errorMsg and data "timeout".
                Map<String, Object> map = new HashMap<>();
                map.put("errorCode", errorCode);
                map.put("errorMsg", errorMsg);
                map.put("data", info);
                info = (Serializable) map;
            }

        }
        jsonObject.put("info", info);

        return jsonObject.toJSONString();
    }
}
