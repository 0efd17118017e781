// Stand-in for the JPush SDK's vendor-channel hook (cn.jpush.android.api.JPluginPlatformInterface): no vendor push
// channel is connected here, so the activity's start/stop reach nothing.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

public class JPluginPlatformInterface {

    public JPluginPlatformInterface(Context context) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
