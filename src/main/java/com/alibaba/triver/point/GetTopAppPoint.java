/*
 * Single-method extension point whose implementers supply a set of strings on demand.
 */
package com.alibaba.triver.point;

import com.alibaba.ariver.kernel.api.extension.Extension;

import java.util.Set;

/**
 * 获取 topTinyApp的扩展点，可实现此扩展点从第三方服务中获取topApp列表.
 */
public interface GetTopAppPoint extends Extension {

    Set<String> getTopApp();
}
