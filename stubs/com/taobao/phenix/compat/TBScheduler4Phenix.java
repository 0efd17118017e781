// Stand-in for the image library's scheduler set-up (com.taobao.phenix), not served: loads run on
// their own thread, so there is nothing to set up.
package com.taobao.phenix.compat;

public class TBScheduler4Phenix {

    public static void setupScheduler(boolean useCustomScheduler, boolean forceDecodeOnBackground) {
    }
}
