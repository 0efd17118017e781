/*
 * Robolectric tests drive the mini-program container through three entry routes: the trade SDK's
 * openByUrl into TriverMainActivity, Triver.openApp into a sub-process screen that release closes,
 * and Triver.createFragment into a host activity. setUp starts TradeTestSupport and builds a plain
 * Activity as the launching screen, and tearDown stops the support again. A launch is caught by
 * nextScreen, which takes the started Intent from either the activity's or the application's
 * shadow. Each test then builds the target screen from that Intent with Robolectric and checks its
 * views, its app and its params.
 */
package com.alibaba.triver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.alibctriver.AlibcTRiver;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.container.AppInstanceRegistry;
import com.alibaba.triver.container.TriverFragment;
import com.alibaba.triver.container.TriverMainActivity;
import com.alibaba.triver.container.TriverSubActivity;
import com.alibaba.triver.ipc.client.IpcMsgClientService;
import com.renvoro.nb_trade.AlibcTrade;
import com.renvoro.nb_trade.callback.AlibcTradeCallback;
import com.alibaba.alibcprotocol.param.AlibcShowParams;
import com.alibaba.alibcprotocol.param.OpenType;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The mini-program container: init and open from the trade SDK, its screens, release, the fragment. */
@RunWith(RobolectricTestRunner.class)
public class TriverContainerTest {

    /**
     * The same id goes into the URL's _ariver_appid and is what the tests expect back as the app's
     * id, the released app and the fragment's record_id.
     */
    private static final String APP_ID = "3000000012345678";
    /**
     * The host matches the urlTypeConfig pattern the first test sets, so the trade SDK routes this
     * URL as a miniapp; the page param is URL-encoded, and %2F decodes to "/".
     */
    private static final String MINI_APP = "https://m.duanqu.com/?_ariver_appid=" + APP_ID + "&page=pages%2Findex%2Findex";
    /**
     * Filled by the trade callback as "ok <code>" or "fail <code>", and read only after the new
     * screen's Intent has shown up.
     */
    private final AtomicReference<String> result = new AtomicReference<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TradeTestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TradeTestSupport.stop();
    }

    /**
     * Peeking in the wait leaves the Intent queued, and get then removes it, so a later call sees
     * the next launch; the launch may be started from the activity or from the application
     * context, so both shadows are checked.
     */
    private Intent nextScreen() throws InterruptedException {
        TradeTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        return page != null ? page : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theTradeSdkInitsTheContainerAndOpensAMiniProgramInItsScreen() throws Exception {
        JSONObject config = TradeTestSupport.config();
        config.put("urlTypeConfig", JSONObject.parseArray("[{\"type\":\"miniapp\",\"pattern\":[\"^https://m\\\\.duanqu\\\\.com/(.*)\"]}]"));
        // The urlTypeConfig must be in the config before init, or the duanqu URL is not taken as a
        // mini-program.
        TradeTestSupport.init(config);
        assertEquals(2, AlibcTRiver.getInstance().init().status);
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Auto);
        // The callback records its outcome instead of failing at once, so the assert below reports
        // it.
        AlibcTrade.openByUrl(activity, MINI_APP, showParams, null, null, new AlibcTradeCallback() {
            @Override
            public void onSuccess(int code) {
                result.set("ok " + code);
            }

            @Override
            public void onFailure(int code, String msg) {
                result.set("fail " + code);
            }
        });
        Intent page = nextScreen();
        assertEquals("ok 4000", result.get());
        assertEquals(TriverMainActivity.class.getName(), page.getComponent().getClassName());
        // setup() runs create, start and resume, so the layout with the fragment container is
        // inflated before findViewById.
        TriverMainActivity screen = Robolectric.buildActivity(TriverMainActivity.class, page).setup().get();
        assertNotNull(screen.findViewById(R.id.trv_fragment_container));
        App app = screen.activityHelper.getApp();
        assertEquals(APP_ID, app.getAppId());
        // the trade SDK's params reach the app under triverOverParams, where its readers look
        assertNotNull(app.getStartParams().getBundle("triverOverParams").getString("sessionId"));
    }

    @Test
    public void openAppStartsASubProcessScreenAndReleaseClosesIt() throws Exception {
        Triver.initNecessary(RuntimeEnvironment.getApplication());
        // a sub-process slot is used once a pre-launch has made it ready
        AppInstanceRegistry.getInstance().preLaunchProcess(RuntimeEnvironment.getApplication());
        // Blocks until the registry reports an idle entry, so that openApp below finds a prepared
        // slot.
        TradeTestSupport.await(() -> AppInstanceRegistry.getInstance().findIdleEntry() != null);
        Bundle params = new Bundle();
        // This start param asks for the sub-process route; the screen expected below is
        // TriverSubActivity1, not TriverMainActivity.
        params.putString("_sub_process", "true");
        assertTrue(Triver.openApp(activity, Uri.parse(MINI_APP), params));
        Intent page = nextScreen();
        assertEquals(TriverSubActivity.TriverSubActivity1.class.getName(), page.getComponent().getClassName());
        TriverSubActivity screen = Robolectric.buildActivity(TriverSubActivity.TriverSubActivity1.class, page).setup().get();
        // Building the sub-process screen starts the IPC client service whose class has the same
        // numeric suffix as the screen.
        assertEquals(IpcMsgClientService.IpcMsgClientService1.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertTrue(Triver.releaseApp(APP_ID));
        assertTrue(screen.isFinishing());
        // After the first release, nothing is left open under APP_ID, so a second release answers
        // false.
        assertFalse(Triver.releaseApp(APP_ID));
    }

    @Test
    public void aMiniProgramIsEmbeddedAsAFragment() throws Exception {
        Triver.initNecessary(RuntimeEnvironment.getApplication());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AtomicReference<Fragment> created = new AtomicReference<>();
        // The fragment comes back through the callback; it is read right after the call, so the
        // test expects the callback to have run by then.
        Triver.createFragment(host, Uri.parse(MINI_APP), new Bundle(), android.R.id.content, created::set);
        // commitNow adds the fragment synchronously, so its view exists before getView is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, created.get()).commitNow();
        TriverFragment fragment = (TriverFragment) created.get();
        assertNotNull(fragment.getView().findViewById(R.id.trv_fragment_container));
        assertEquals(APP_ID, fragment.getArguments().getString("record_id"));
    }
}
