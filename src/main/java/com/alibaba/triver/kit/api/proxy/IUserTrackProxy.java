/*
 * User-tracking hooks: exposure tags on a View, control hits and a device id read from a Context.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.view.View;

import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

public interface IUserTrackProxy extends Proxiable {

    void setExposureTag(View itemView, String businessType, String userTrackToken, Map<String, String> args);

    void controlHit(String subModuleId, Map<String, String> args);

    String getUtdid(Context context);
}
