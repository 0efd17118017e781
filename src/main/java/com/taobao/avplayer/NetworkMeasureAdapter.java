/*
 * Network speed provider reading the shared bandwidth sampler; isMeasurable always reports false.
 */
package com.taobao.avplayer;

import android.util.Log;

import anet.channel.monitor.BandWidthSampler;
import com.taobao.avplayer.common.NetworkSpeedProvider;

public class NetworkMeasureAdapter implements NetworkSpeedProvider {

    private int cachedSpeed = -1;
    private long lastMeasureTime;

    @Override
    public boolean isMeasurable(DWContext context) {
        return false;
    }

    @Override
    public int getNetSpeed() {
        int ret = Integer.MAX_VALUE;
        try {
            // The cast binds before the multiply, so any fraction is dropped before scaling by 8;
            // if the sampler throws, Integer.MAX_VALUE is returned.
            ret = (int) BandWidthSampler.getInstance().getNetSpeedValue() * 8;
        } catch (Exception error) {
            Log.d("DWVideoMeasureAdapter", " DWVideoMeasureAdapter getNetSpeedValue error:" + error.getMessage());
        }
        return ret;
    }
}
