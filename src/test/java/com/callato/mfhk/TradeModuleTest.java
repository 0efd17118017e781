/*
 * Calls the event module's trade methods on a fresh WXPageActivity and checks them through
 * TradeTestSupport, which is started before each test and stopped after it. The tests fill its
 * bodies and read its requests. One test installs a fake shop app with a gateway activity and
 * expects openTaoBaoByCode to convert the item link and launch that app with the result. The other
 * walks initUserReceiver through three states: no session, a session with the dialog refused, and
 * a session with the dialog accepted and a token answer queued.
 */
package com.callato.mfhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.apache.weex.bridge.JSCallback;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The trade calls of the app's "event" module, made as the JS bundle makes them. */
@RunWith(RobolectricTestRunner.class)
public class TradeModuleTest {

    /**
     * Last value the callback received; null means nothing has answered yet. Both invoke methods
     * overwrite it, so only the latest answer is kept.
     */
    private final AtomicReference<Object> answer = new AtomicReference<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answer.set(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answer.set(data);
        }
    };
    private WXPageActivity activity;

    @Before
    public void setUp() throws Exception {
        // Support is started before the activity is built, so it is already running while the page
        // sets up.
        TradeTestSupport.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(WXPageActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The session lives in a shared login service, so it is cleared after each test before
        // support is stopped.
        MemberSDK.getService(LoginService.class).setSession(null);
        TradeTestSupport.stop();
    }

    @Test
    public void openTaoBaoByCodeLaunchesTheShopAppWithTheConvertedLink() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.taobao.taobao";
        // Registers the package, a gateway activity and its intent filter (GETWAY action, default
        // category, https scheme), so that an intent with that action and an https link resolves
        // to the fake shop app.
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName gateway = new ComponentName("com.taobao.taobao", "com.taobao.Gateway");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(gateway);
        IntentFilter filter = new IntentFilter("com.taobao.open.intent.action.GETWAY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(gateway, filter);
        TradeTestSupport.init(TradeTestSupport.config());
        Map<String, Object> item = new HashMap<>();
        item.put("id", "123");
        item.put("pid", "mm_1_2_3");
        item.put("relationId", "77");
        activity.mInstance.callModuleMethod("event", "openTaoBaoByCode", item);
        // Waits with peek, which leaves the intent in place for getNextStartedActivity to take on
        // the next line.
        TradeTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.taobao.taobao", launched.getPackage());
        assertEquals("https://s.click.taobao.com/t?e=1", launched.getDataString());
        // The recorded requests must contain the item link built from id 123, plus the pid and
        // relationId values; the whole dump is the failure message.
        String convert = TradeTestSupport.requests.toString();
        assertTrue(convert, convert.contains("item.taobao.com/item.htm?id=123") && convert.contains("mm_1_2_3") && convert.contains("77"));
    }

    @Test
    public void initUserReceiverGivesTheTokenAndUserOnlyWhenSignedInAndAuthorized() throws Exception {
        activity.mInstance.callModuleMethod("event", "initUserReceiver", callback);
        // Signed out, so no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());

        Session session = new Session();
        session.openId = "open1";
        session.nick = "nick1";
        MemberSDK.getService(LoginService.class).setSession(session);
        // Signed in, so a dialog appears; pressing its negative button leaves the answer null.
        activity.mInstance.callModuleMethod("event", "initUserReceiver", callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(answer.get());

        JSONObject token = new JSONObject();
        token.put("accessToken", "tok");
        token.put("expiresIn", "3600");
        // Queues a successful gateway body for the token endpoint before the accepted attempt,
        // carrying accessToken tok and expiresIn 3600.
        TradeTestSupport.bodies.put("/gw/mtop.taobao.top.oauthtoken.generate/2.0/", TradeTestSupport.gatewayOk(token));
        activity.mInstance.callModuleMethod("event", "initUserReceiver", callback);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer comes only after the token request, so it is awaited rather than read at
        // once.
        TradeTestSupport.await(() -> answer.get() != null);
        JSONObject user = JSONObject.parseObject((String) answer.get());
        // The answer joins the queued token's fields with the session's nick and openId, giving
        // tok/3600/nick1/open1.
        assertEquals("tok/3600/nick1/open1", user.getString("accessToken") + "/" + user.getString("expiresIn")
                + "/" + user.getString("nick") + "/" + user.getString("openId"));
    }
}
