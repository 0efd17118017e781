package com.alibaba.triver.point;

import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Extension point that receives an app's preload entries together with its launch timestamp.
 */
public interface DataPreloadPoint extends Extension {

    /**
     * 插入接口
     *
     * @param appId     应用的id
     * @param startTime 打开应用的时间戳
     * @param preloads  预加载数据集合
     * @return 是否消耗掉preload事件
     */
    boolean onPreload(String appId, long startTime, List<JSONObject> preloads);
}
