/*
 * Robolectric tests of a mini-program embedded in a host FragmentActivity. A ServedMiniApp serves
 * the app, render calls renderTriverApp with its URL, and the callback records every answer and,
 * on success, makes the holder's view the host's content. The first test follows that view down to
 * its WebView, checks the entry URL loaded, and checks that the web view is released after the
 * holder's onDestroy. The second test checks that a failure is heard exactly once, both for an app
 * with no files served and for a URL with no app id.
 */
package com.alibaba.triver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.container.callback.AlibcComponentViewHolder;
import com.alibaba.alibctriver.AlibcTRiver;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A mini-program rendered into a host's own view through AlibcTRiver.renderTriverApp. */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedRenderTest {
    /**
     * Every callback answer in order, either "success" or "failure" followed by the code.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private ServedMiniApp mini;
    private FragmentActivity host;
    /**
     * Set on success; the first test destroys it.
     */
    private AlibcComponentViewHolder holder;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the served app that the test started.
        mini.stop();
    }

    /** Renders the app's m.duanqu.com URL; the host shows the holder's view when it gets one. */
    private void render() throws Exception {
        // The page parameter is the URL-encoded entry path pages/index/index.
        render("https://m.duanqu.com/?_ariver_appid=" + mini.appId + "&page=pages%2Findex%2Findex");
    }

    private void render(String url) throws Exception {
        AlibcTRiver.getInstance().renderTriverApp(host, Uri.parse(url), new AlibcComponentReRenderCallback() {
            @Override
            public void onSuccess(AlibcComponentViewHolder viewHolder) {
                answers.add("success");
                holder = viewHolder;
                host.setContentView(viewHolder.getContentView());
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                answers.add("failure " + errorCode);
            }

            @Override
            public void onRefresh() {
            }

            @Override
            public Bundle getRestoreBundle() {
                return null;
            }

            @Override
            public int getHeight() {
                return 0;
            }

            @Override
            public int getWidth() {
                return 0;
            }
        });
        // Waits for the first answer, pauses so work started by the success can post to the main
        // looper, then idles the looper to run that work.
        TradeTestSupport.await(() -> !answers.isEmpty());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search for the first WebView at or below view. Returns null when there is
     * none.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theHoldersViewShowsTheEntryPageOnceTheAppIsPrepared() throws Exception {
        mini = new ServedMiniApp("3000000018100001").start();
        // serve takes name and content pairs: here the entry HTML and an app.json listing the one
        // page.
        mini.serve("index.html", "<html>page</html>", "app.json", "{\"pages\":[\"pages/index/index\"]}");
        render();
        assertEquals("[success]", answers.toString());
        WebView page = webViewIn(host.findViewById(R.id.trv_fragment_container));
        assertNotNull("the entry page's web view", page);
        String loaded = shadowOf(page).getLastLoadedUrl();
        // The page's route follows the # after the served index.html.
        assertTrue(loaded, loaded.startsWith(mini.vhost + "/index.html#pages/index/index"));
        // the host's destroy reaches the app: its page lets go of its web view (half a second on)
        holder.onDestroy();
        // Advances the main looper's clock by the half second the page waits before letting go of
        // its web view.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // A null parent means the web view has been removed from the view tree.
        assertNull(page.getParent());
    }

    @Test
    public void anAppWhoseInfoCantBeHadIsHeardOnceAsAFailure() throws Exception {
        // No files are served for this app, so its start fails.
        mini = new ServedMiniApp("3000000018100002").start();
        render();
        assertEquals(1, answers.size());
        assertTrue(answers.toString(), answers.get(0).startsWith("failure"));
        // an URL without an app id gives no holder
        answers.clear();
        // AC_UNKNOWN is the code answered for a URL that has no app id.
        render("https://m.duanqu.com/?page=index");
        assertEquals("[failure AC_UNKNOWN]", answers.toString());
    }
}
