package com.taobao.windmill.analyzer;

/**
 * 日志数据接收者，由LogSession分发到注册的LogReceiver
 */
public interface LogReceiver {
    /**
     * 当有Log产生时回调此方法
     * @param priority log的等级
     * @param model 所有的log数据
     * @param toTlive 是否需要同步自动同步到tlive中
     */
    void onLog(int priority, LogModel model, boolean toTlive);
}
