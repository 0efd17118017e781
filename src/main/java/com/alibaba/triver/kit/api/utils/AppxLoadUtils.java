package com.alibaba.triver.kit.api.utils;

import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.content.AppxResourcePackage;
import com.alibaba.ariver.resource.content.GlobalPackagePool;

/**
 * The appx framework package.
 */
public class AppxLoadUtils {

    /** The appx package already read into memory (the global packages), or null. */
    public static ResourcePackage getAppxPackageFromRAM() {
        for (ResourcePackage resourcePackage : GlobalPackagePool.getInstance().getPackages()) {
            // A package that is present but not ready is skipped; the first ready appx package
            // found is returned.
            if (resourcePackage instanceof AppxResourcePackage && resourcePackage.isReady()) {
                return resourcePackage;
            }
        }
        return null;
    }
}
