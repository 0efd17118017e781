/*
 * Uploads a named feedback log file of a given type under an upload business id.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface ILogProxy extends Proxiable {

    void uploadFeedBackLog(Context context, String fileType, String logName, String uploadBizId);
}
