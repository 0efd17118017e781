/*
 * Extension point through which a mini version and a template ID are handed over.
 */
package com.alibaba.triver.point;

import com.alibaba.ariver.kernel.api.extension.Extension;

public interface CrashInfoPoint extends Extension {

    void setMiniVersion(String miniVersion);

    void setTemplateId(String templateId);
}
