/*
 * Turns one task description into the matching prefetch task: the "type" field picks mtop, http or
 * image, and fastjson binds the whole object to that type's context class. Any other type, a null
 * context, or any exception while reading or binding yields null, so callers must check the result
 * before calling execute.
 */
package com.alibaba.triver.open.prefetch.task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.open.prefetch.PrefectchCallback;
import com.alibaba.triver.open.prefetch.context.HttpPrefetchContext;
import com.alibaba.triver.open.prefetch.context.ImagePrefetchContext;
import com.alibaba.triver.open.prefetch.context.MtopPrefetchContext;

public class PrefetchTaskFactory {

    public static BasePrefetchTask create(String type, JSONObject taskObject, PrefectchCallback callback) {
        try {
            String taskType = taskObject.getString("type");
            // A missing type makes this switch throw, which the catch turns into a null result.
            switch (taskType) {
                case "mtop":
                    MtopPrefetchContext mtopContext = JSON.toJavaObject(taskObject, MtopPrefetchContext.class);
                    return mtopContext != null ? new MtopPrefetchTask(mtopContext, callback) : null;
                case "http":
                    HttpPrefetchContext httpContext = JSON.toJavaObject(taskObject, HttpPrefetchContext.class);
                    return httpContext != null ? new HttpPrefetchTask(httpContext, callback) : null;
                case "image":
                    ImagePrefetchContext imageContext = JSON.toJavaObject(taskObject, ImagePrefetchContext.class);
                    return imageContext != null ? new ImagePrefetchTask(imageContext, callback) : null;
                default:
                    break;
            }
        } catch (Throwable t) {
            //ignore
        }
        return null;
    }
}
