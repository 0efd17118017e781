/*
 * Reports the current network type, reducing every value other than the four recognized labels to
 * "2G".
 */
package com.taobao.avplayer.component;

import android.text.TextUtils;

import anet.channel.status.NetworkStatusHelper;

import com.taobao.adapter.NetworkAdapter;

public class NetworkInfoProvider implements NetworkAdapter {

    @Override
    public String getId() {
        try {
            // A recognized type is returned unchanged; an unrecognized type or any exception while
            // reading status yields "2G", so getId returns only one of four strings.
            String status = NetworkStatusHelper.getStatus().getType();
            if (TextUtils.equals(status, "WIFI")) {
                return status;
            } else if (TextUtils.equals(status, "4G")) {
                return status;
            } else if (TextUtils.equals(status, "3G")) {
                return status;
            } else if (TextUtils.equals(status, "2G")) {
                return status;
            } else {
                return "2G";
            }
        } catch (Exception e) {
            return "2G";
        }
    }

    @Override
    public boolean isValid() {
        // Validity depends on connectivity alone, whatever type getId reports.
        return NetworkStatusHelper.isConnected();
    }
}
