// Stand-in for the hybrid web layer (android.taobao.windvane), not served: the shared JS bridge
// switch.
package android.taobao.windvane.jsbridge;

public class WVJsBridge {

    private static final WVJsBridge INSTANCE = new WVJsBridge();

    private volatile boolean enabled = true;

    public static WVJsBridge getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
