package com.alibaba.triver.kit.api.preload.tsr;

import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

/**
 * desc: tsr功能外部依赖接口
 */
public interface ITSRProxy extends Proxiable {
    /**
     * 获取TemplateSnapShot数据
     * @param startParams 启动参数
     * @param launchUrl 启动url
     * @return 页面快照数据
     */
    String getTemplateSnapshotData(Map<String, Object> startParams, String launchUrl);
}
