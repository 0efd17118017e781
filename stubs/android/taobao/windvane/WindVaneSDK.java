// Stand-in for the hybrid web layer (android.taobao.windvane), not served: its web views are the
// platform WebView, which needs no set-up, so the layer counts as initialized.
package android.taobao.windvane;

public class WindVaneSDK {

    public static boolean isInitialized() {
        return true;
    }
}
