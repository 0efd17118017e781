/*
 * User info with empty user id and nick. getUtdid asks UTDevice using the stored application,
 * returns empty before any builder stored one, and falls back to Build.ID if the lookup throws.
 */
package com.taobao.avplayer;

import android.os.Build;

import com.ta.utdid2.device.UTDevice;
import com.taobao.avplayer.common.UserInfoProvider;
import com.taobao.avplayer.utils.DWSystemUtils;

public class UserInfoAdapter implements UserInfoProvider {

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getUserNick() {
        return "";
    }

    @Override
    public String getUtdid() {
        if (DWSystemUtils.sApplication == null) {
            return "";
        }
        try {
            return UTDevice.getUtdid(DWSystemUtils.sApplication);
        } catch (Throwable e) {
            return Build.ID;
        }
    }
}
