// Stand-in for the network library's status helper (anet.channel.status), not served: answers
// from Android's ConnectivityManager of the running application.
package anet.channel.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkStatusHelper {

    public enum NetworkStatus {
        NONE("NONE"), G2("2G"), G3("3G"), G4("4G"), WIFI("WIFI");

        private final String type;

        NetworkStatus(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public static NetworkStatus getStatus() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return NetworkStatus.NONE;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkStatus.WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE: return NetworkStatus.G4;
            case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN: return NetworkStatus.G2;
            default: return NetworkStatus.G3;
        }
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
