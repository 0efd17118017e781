// Stand-in for the analytics SDK (com.taobao.statistic), which is not served: events go to the log.
package com.taobao.statistic;

import android.util.Log;

import java.util.Arrays;

public class TBS {
    public static class Ext {
        public static void commitEvent(String page, int eventId, Object arg1, Object arg2, Object arg3, String... args) {
            Log.v("TBS", page + " " + eventId + " " + arg1 + " " + arg2 + " " + arg3 + " " + Arrays.toString(args));
        }
    }
}
