/*
 * Host-supplied lookup that returns the value of one variable of an A/B experiment, obtained
 * through the proxy mechanism.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;

/**
 * 用于获取AB测试结果值
 */
public interface IABTestProxy extends Proxiable {

    String getABTestValue(String userFeatures, String experimentCode, String variableName, String value);
}
