// Stand-in for Meituan Walle's channel reader (com.meituan.android.walle.WalleChannelReader): no channel is written into
// this build's package, so it answers the default channel.
package com.meituan.android.walle;

import android.content.Context;

public class WalleChannelReader {

    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
