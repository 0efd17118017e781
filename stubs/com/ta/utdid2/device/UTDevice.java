// Stand-in for the device-id library utdid (com.ta.utdid2), which is not served: the same id as
// com.ut.device.UTDevice.
package com.ta.utdid2.device;

import android.content.Context;

public class UTDevice {
    public static String getUtdid(Context context) {
        return com.ut.device.UTDevice.getUtdid(context);
    }
}
