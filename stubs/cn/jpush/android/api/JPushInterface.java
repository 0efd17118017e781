// Stand-in for the JPush SDK's entry (cn.jpush.android.api.JPushInterface): this device is never registered with the
// push service, so the registration id is "" and an alias goes nowhere; the broadcast names are the ones the SDK
// sends to the app's receiver.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static String getRegistrationID(Context context) {
        // Always empty; real JPush returns its assigned id.
        return "";
    }
}
