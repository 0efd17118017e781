/*
 * Supplies a preset template AppModel for a given app id.
 */
package com.alibaba.triver.appinfo.channel;

import com.alibaba.ariver.resource.api.models.AppModel;

public interface PresetAppInfoProxy {
    AppModel getPresetTemplateAppInfo(String appId);
}
