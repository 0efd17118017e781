/*
 * Keeps the basic resource manager's behaviour but makes deleting a downloaded package a no-op, so
 * packages are never removed through this call.
 */
package com.alibaba.triver.open.impl;

import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.resource.BasicResourceManager;

public class ResourceManager extends BasicResourceManager {

    @Override
    public void deleteDownloadPackage(AppModel appModel) {

    }

}
