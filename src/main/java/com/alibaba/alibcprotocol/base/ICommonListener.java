package com.alibaba.alibcprotocol.base;

import java.util.Map;

/**
 * @Type ICommonListener
 * @Desc 统一回调监听
 */
public interface ICommonListener {
    /**
     * 回调事件信息
     * @param event 回调事件name
     * @param params 回调事件参数
     */
   void onCallback(String event, Map<String , Object> params);
}
