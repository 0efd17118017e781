/*
 * Keeps at most one shared blank web view, and only when the app config's ucMultiPolicy is
 * positive. The public create and destroy calls post their work to the main looper, so the field
 * is only ever changed on the main thread. Creation loads a fixed blank URL and then attaches a
 * client built on the application context.
 */
package android.taobao.windvane.extra.uc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.base.ServiceRegistry;
import android.taobao.windvane.base.AppConfigService;
import android.taobao.windvane.util.TaoLog;

public class WVUCStaticWebView extends WVUCWebView {
    private static final String STATIC_WEBVIEW_URL = "about:blank?static";
    /**
     * Set on creation and cleared on destroy, so null means no view exists and the next create
     * will build a new one.
     */
    private static WVUCStaticWebView sStaticUCWebView;

    private WVUCStaticWebView(Context context) {
        super(context);
    }

    public static void createStaticWebViewIfNeeded(final Context context) {
        if (!isWebViewMultiProcessEnabled()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                WVUCStaticWebView.createStaticWebViewOnMainThread(context);
            }
        });
    }

    private static void createStaticWebViewOnMainThread(Context context) {
        TaoLog.i("sandbox", "createStaticWebViewOnMainThread");
        if (sStaticUCWebView == null) {
            synchronized (WVUCStaticWebView.class) {
                if (sStaticUCWebView == null) {
                    // The application context keeps this long-lived static reference from holding
                    // on to an Activity.
                    sStaticUCWebView = new WVUCStaticWebView(context.getApplicationContext());
                    sStaticUCWebView.loadUrl(STATIC_WEBVIEW_URL);
                    sStaticUCWebView.setWebViewClient(new WVUCWebViewClient(context.getApplicationContext()));
                }
            }
        }
    }

    public static void destroyStaticWebViewIfNeeded() {
        if (!isWebViewMultiProcessEnabled()) {
            return;
        }
        // The 10 ms delay places the destroy behind main-thread work that is already queued, such
        // as a create posted just before it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                WVUCStaticWebView.destroyStaticWebViewOnMainThread();
            }
        }, 10);
    }

    private static void destroyStaticWebViewOnMainThread() {
        TaoLog.i("sandbox", "destroyStaticWebViewOnMainThread");
        if (sStaticUCWebView != null) {
            sStaticUCWebView.destroy();
            sStaticUCWebView = null;
        }
    }

    public static boolean isWebViewMultiProcessEnabled() {
        AppConfigService service = ServiceRegistry.getInstance().getService(AppConfigService.class);
        // A missing service, or a policy of zero or below, counts as disabled.
        return service != null && service.getConfig().ucMultiPolicy > 0;
    }
}
