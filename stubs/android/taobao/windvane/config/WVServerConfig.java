// Stand-in for the hybrid web layer (android.taobao.windvane), not served: the trusted-URL rule.
// No server list is delivered, so a URL is trusted when it is an https URL.
package android.taobao.windvane.config;

import android.net.Uri;

public class WVServerConfig {

    public static boolean isTrustedUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null && !uri.getHost().isEmpty();
    }
}
