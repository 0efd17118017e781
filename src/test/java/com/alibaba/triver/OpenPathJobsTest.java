/*
 * Robolectric tests that open a served mini-program's main screen from a plain activity and read
 * what it shows. They cover the title bar, the tab bar and tab taps, the loading view with the
 * app's name and logo, and the error view after a failed package download. Each test starts its
 * own ServedMiniApp under a fresh id, opens TriverMainActivity through open, waits for the App
 * with prepared, and idles the main looper before reading views. The helpers texts, find and tap
 * walk view trees by their visible text.
 */
package com.alibaba.triver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.alibctriver.R;
import com.alibaba.ariver.app.api.App;
import com.alibaba.triver.container.TriverMainActivity;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.trace.TraceLogger;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

/** A served mini-program opened through the trade SDK: its app config, tab bar, loading and error views. */
@RunWith(RobolectricTestRunner.class)
public class OpenPathJobsTest {

    private static final String INDEX = "<html><body>shop</body></html>";
    /**
     * Two pages, both of them tabs. The selectedColor here is what the tapped tab's text must
     * take.
     */
    private static final String TABS = "{\"pages\":[\"pages/index/index\",\"pages/mine/index\"],"
            + "\"tabBar\":{\"textColor\":\"#999999\",\"selectedColor\":\"#FF5000\",\"backgroundColor\":\"#FFFFFF\",\"items\":["
            + "{\"pagePath\":\"pages/index/index\",\"name\":\"Home\"},{\"pagePath\":\"pages/mine/index\",\"name\":\"Mine\"}]}}";

    /**
     * Set by served, so stop can end the server whichever test ran.
     */
    private ServedMiniApp served;
    private Activity from;

    @Before
    public void start() {
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        served.stop();
    }

    /** Each test its own app: the kernel keeps installed apps for the run. */
    private ServedMiniApp served(String appId) throws Exception {
        served = new ServedMiniApp(appId).start();
        return served;
    }

    @Test
    public void theWindowsDefaultTitleShowsInTheTitleBar() throws Exception {
        served("3000000087650001").serve("index.html", INDEX, "app.json", "{\"pages\":[\"pages/index/index\"],\"window\":{\"defaultTitle\":\"Deals\"}}");
        // The second argument adds start parameters; here there are none.
        ActivityController<TriverMainActivity> screen = served.open(from, "");
        ServedMiniApp.prepared(screen);
        shadowOf(Looper.getMainLooper()).idle();
        // texts joins shown, non-empty TextViews with '|', so "Deals|" means the title is the only
        // text shown in the bar.
        assertEquals("Deals|", texts(screen.get().findViewById(R.id.triver_title_bar_view)));
        // a title the start URL gives wins over the config's
        ActivityController<TriverMainActivity> again = served.open(from, "&defaultTitle=Sale");
        ServedMiniApp.prepared(again);
        assertEquals("Sale|", texts(again.get().findViewById(R.id.triver_title_bar_view)));
    }

    @Test
    public void theConfigsTabsShowAndATapShowsThatTabsPage() throws Exception {
        served("3000000087650002").serve("index.html", INDEX, "app.json", TABS);
        ActivityController<TriverMainActivity> screen = served.open(from, "");
        App app = ServedMiniApp.prepared(screen);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = screen.get().findViewById(R.id.trv_tab_container);
        assertEquals("Home|Mine|", texts(tabs));
        tap(tabs, "Mine");
        shadowOf(Looper.getMainLooper()).idle();
        // A tab tap replaces the page rather than pushing one: the Mine route becomes active and
        // still only one page is alive.
        assertEquals(served.vhost + "/index.html#pages/mine/index", app.getActivePage().getPageURI());
        assertEquals(1, app.getAlivePageCount());
        // 0xFFFF5000 is the selectedColor #FF5000 with full alpha.
        assertEquals(0xFFFF5000, ((TextView) find(tabs, "Mine")).getCurrentTextColor());
        // a page that is no tab hides the tab bar
        app.pushPage(served.vhost + "/index.html#pages/detail/index", null, null);
        // An empty string means no tab text is shown any more.
        assertEquals("", texts(tabs));
    }

    @Test
    public void theLoadingShowsTheAppsNameAndLogoUntilTheEntryPageHasLoaded() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, so the loading view has image bytes it can decode.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // serveFile returns the URL the bytes are served at, which becomes the app info's logo.
        served("3000000087650003").appInfo.put("logo", served.serveFile("/logo.png", png.toByteArray()));
        served.serve("index.html", INDEX);
        ActivityController<TriverMainActivity> screen = served.open(from, "");
        App app = ServedMiniApp.prepared(screen);
        ViewGroup loading = screen.get().findViewById(R.id.triver_loading_container);
        // The app's name as ServedMiniApp serves it, followed by the separator.
        assertEquals("Served shop|", texts(loading));
        // The logo is the loading view's second child. It is filled asynchronously, hence the
        // wait.
        ImageView logo = (ImageView) loading.getChildAt(1);
        TradeTestSupport.await(() -> logo.getDrawable() != null);
        // the entry page's render reports it loaded: the loading ends
        WebView core = ((WVUCWebView) app.getActivePage().getRender().getView()).getCoreView();
        // onPageFinished is called by hand on the core WebView's client, because Robolectric loads
        // no real page.
        shadowOf(core).getWebViewClient().onPageFinished(core, app.getActivePage().getPageURI());
        assertEquals(View.GONE, loading.getVisibility());
        // Ending the loading both hides the view and removes its children.
        assertEquals(0, loading.getChildCount());
    }

    @Test
    public void aFailedStartShowsTheErrorViewWhoseButtonLeavesTheAppForItsDowngrade() throws Exception {
        // Appending .gone points the package URL at a path that is not served, so the download
        // fails with PKG_REQ_ERROR.
        served("3000000087650004").appInfo.put("packageUrl", served.appInfo.getString("packageUrl") + ".gone");
        served.serve("index.html", INDEX);
        ActivityController<TriverMainActivity> screen = served.open(from, "");
        App app = ServedMiniApp.prepared(screen);
        ViewGroup loading = screen.get().findViewById(R.id.triver_loading_container);
        assertTrue(texts(loading), texts(loading).startsWith("PKG_REQ_ERROR"));
        // the failed launch is reported once (launch monitoring) and kept in the trace log
        assertTrue(app.getSceneParams().getBoolean(LaunchMonitorUtils.KEY_APP_MONITOR_DATA_REPORT_FINISH));
        assertTrue(TraceLogger.getLog().contains("APP_LOADING_SHOW_ERROR"));
        // the button downgrades the app's start URL (the trade SDK converts it) and closes the screen
        loading.findViewById(R.id.wml_errorButtonPos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        // Polls the recorded requests for the convert call whose text carries the app's start URL.
        TradeTestSupport.await(() -> TradeTestSupport.requests.stream().anyMatch(r -> r.startsWith("/gw/mtop.taobao.bcbs.mini.convert/")
                && r.contains(app.getStartUrl())));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Only shown, non-empty TextViews count, so a hidden tab bar contributes nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares characters only, so a styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on the text's clickable view. */
    private static void tap(View root, String text) {
        View view = find(root, text);
        // Climbs from the label to the nearest ancestor with a click listener, which is the view
        // that handles the tap.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
