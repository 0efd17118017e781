/*
 * Drives the app's JPush receiver with broadcasts shaped as the SDK sends them and checks what
 * reaches the page. A custom message reaches the callback registered through initJPushMessage as
 * JSON with a message field. A tapped notification starts WXPageActivity. That page is then built
 * from the started intent. By the link type in its url, it either answers initJPush with the
 * parsed target or starts the web screen.
 */
package com.callato.mfhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.callato.mfhk.util.SharedUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /** What the JPush SDK broadcasts to the app's receiver. */
    private static void fromJPush(String action, String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        // Addresses the broadcast to the app's own package, with the package name also as its
        // category, and puts the payload under the given extra key.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName()).putExtra(key, value));
        // The always-true condition makes a single pass: the main looper is idled once, so the
        // receiver's work posted there runs before the asserts.
        Jobs.await(() -> true);
    }

    /** A custom message goes to the callback the page set with initJPushMessage. */
    @Test
    public void messageReachesTheJsCallback() {
        WXPageActivity page = Jobs.startPage();
        Answers answers = new Answers();
        Jobs.call(page, "initJPushMessage", answers);
        fromJPush("cn.jpush.android.intent.MESSAGE_RECEIVED", "cn.jpush.android.MESSAGE", "hello");
        assertEquals(1, answers.size());
        assertEquals("hello", JSON.parseObject((String) answers.get(0)).getString("message"));
    }

    /** A tapped notification opens the page with the notification's extra; what the page started from it, by type. */
    private static ActivityController<WXPageActivity> tapped(String url) {
        fromJPush("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{\"url\":\"" + url + "\"}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPageActivity.class.getName(), opened.getComponent().getClassName());
        // Starts the page as after a first run, so its setup skips unpacking the bundles.
        SharedUtil.setFlag("zip", true);
        ActivityController<WXPageActivity> controller = Robolectric.buildActivity(WXPageActivity.class, opened).setup();
        Jobs.await(() -> true);
        return controller;
    }

    @Test
    public void tappedNativeNotificationAnswersInitJPush() {
        // The url is percent-encoded once and its param twice (%252F). One decode of the link
        // leaves the param as %2Fgoods%2F1, so the expected /goods/1 shows the param is decoded
        // again; type=native is expected back as type 2.
        ActivityController<WXPageActivity> controller = tapped("szmf%3A%2F%2Fpush%3Ftype%3Dnative%26param%3D%252Fgoods%252F1%26activityId%3D7");
        WXPageActivity page = controller.get();
        Answers answers = new Answers();
        Jobs.call(page, "initJPush", answers);
        // Pause and resume run the page's resume path again now that initJPush has registered its
        // callback; the single answer is checked after that.
        controller.pause().resume();
        Jobs.await(() -> true);
        assertEquals(1, answers.size());
        JSONObject json = JSON.parseObject((String) answers.get(0));
        assertEquals(2, json.getIntValue("type"));
        assertEquals("/goods/1", json.getString("param"));
        assertEquals("7", json.getString("activityId"));
        assertEquals(0, json.getIntValue("taskId"));
        // The page is expected to have removed the notification extra from its intent after
        // answering, so its intent no longer carries the target.
        assertNull(page.getIntent().getStringExtra("cn.jpush.android.EXTRA"));
    }

    @Test
    public void tappedWebNotificationOpensTheWebScreen() {
        // Here only the https param is percent-encoded, not the whole url; the web screen is
        // expected to get it decoded, as its data.
        WXPageActivity page = tapped("szmf://push?type=web&param=https%3A%2F%2Fm.example%2Fa").get();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Uri.parse("https://m.example/a"), web.getData());
    }
}
