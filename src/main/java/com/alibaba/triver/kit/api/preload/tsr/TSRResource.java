/*
 * Holds the snapshot string built by TSRPreloadJob; with no setter, it cannot change after
 * construction.
 */
package com.alibaba.triver.kit.api.preload.tsr;

/**
 * desc: tsr预加载数据对象
 */
public class TSRResource {
    private String tsrData;

    public TSRResource(String tsrData) {
        this.tsrData = tsrData;
    }

    public String getTsrData() {
        return tsrData;
    }
}
