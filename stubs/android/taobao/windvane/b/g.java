// Stand-in for the hybrid web layer (android.taobao.windvane), not served: the web-core readiness
// notifier (obfuscated name kept, as its callers use it). The stand-in core is the platform
// WebView, always ready, so a listener is told at once.
package android.taobao.windvane.b;

public class g {

    private static final g INSTANCE = new g();

    public static g a() {
        return INSTANCE;
    }

    public void a(b listener) {
        if (listener != null) {
            listener.a();
        }
    }
}
