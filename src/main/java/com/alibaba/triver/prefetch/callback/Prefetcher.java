package com.alibaba.triver.prefetch.callback;

/**
 * 预处理器接口
 */
public interface Prefetcher {

    /**
     * 预下载接口
     */
    void preload(PrefetchRequest option, PrefetchCallback callback);

    /**
     * 数据获取接口, 从本地数据 或者 http 加载其他数据
     */
    void fetch(PrefetchRequest option, PrefetchCallback callback);

}
