/*
 * Exercises the event module's methods on real WXPageActivity instances started through
 * WXPageActivityTest.start. Effects are checked through Robolectric shadows: started intents,
 * finishing state, the app's ActivityManager stack, CallBackUtil's stored callback, the media
 * player and the vibrator. Every test begins from the same reset state: storage mounted, the
 * activity index at zero, no stored callback, the unzip flag set, and one root page. Further pages
 * are built from the intents the module starts, so a chain of push calls yields a real stack for
 * pop and popToRoot to act on.
 */
package com.callato.mfhk;

import static com.callato.mfhk.WXPageActivityTest.resumeAgain;
import static com.callato.mfhk.WXPageActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.callato.mfhk.ad.RewardVideoAd;
import com.callato.mfhk.receiver.CallBackUtil;
import com.callato.mfhk.util.ActivityManager;
import com.callato.mfhk.util.SharedUtil;
import com.callato.mfhk.widget.RecordView;
import com.callato.mfhk.widget.RecordViewX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** WXEventModule's navigation, system and callback-registration methods, called through the registry as the page's JS does. */
@RunWith(RobolectricTestRunner.class)
public class WXEventModuleTest {

    /**
     * The root page every test starts from; the stack tests check it is never the one finished.
     */
    private WXPageActivity mFirst;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ActivityManager's index and CallBackUtil's callback are static and outlive a test, so
        // they are reset before the root page starts.
        ActivityManager.mActivityIndex = 0;
        CallBackUtil.getManager().setCallBack(null);
        // Marks the bundles as unpacked, so setup skips the unzip.
        SharedUtil.setFlag("zip", true);
        mFirst = start(null).get();
    }

    private Object call(WXPageActivity page, String method, Object... args) {
        return page.mInstance.callModuleMethod("event", method, args);
    }

    private WXPageActivity push(WXPageActivity from, String path) {
        // The push argument is a JSON string with the bundle path and a param object whose id is
        // 7.
        call(from, "push", "{\"path\":\"" + path + "\",\"param\":{\"id\":7}}");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WXPageActivity.class.getName(), intent.getComponent().getClassName());
        // The next page is built from the very intent the module started, so the extras the module
        // put there reach it.
        return start(intent).get();
    }

    @Test
    public void pushOpensThePageOfItsPathAndPopClosesIt() {
        WXPageActivity second = push(mFirst, "/index.js");
        assertEquals("/index.js", second.getIntent().getStringExtra("bundleUrl"));
        assertEquals("file://assets/dist/index.js", second.mUrl);
        // param is round-tripped through JSON so its id can be read whatever map or object type
        // holds it.
        assertEquals(7, JSON.parseObject(JSON.toJSONString(second.mParam.get("param"))).getIntValue("id"));

        call(second, "pop");
        assertTrue(second.isFinishing());
        assertFalse(mFirst.isFinishing());
        // After pop, the root is again the current activity in the app's own stack.
        assertSame(mFirst, ActivityManager.getManager().currentActivity());
    }

    @Test
    public void popToRootClosesEveryPageAboveTheFirst() {
        WXPageActivity second = push(mFirst, "/index.js");
        WXPageActivity third = push(second, "/index.js");
        call(third, "popToRoot");
        assertTrue(third.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(mFirst.isFinishing());
        // Two pushed pages were closed, leaving the index at 1: only the root still counts.
        assertEquals(1, ActivityManager.mActivityIndex);
    }

    /** A web screen's native link pushes a page over it; going back to the root from there keeps the root open. */
    @Test
    public void popToRootOverAWebScreenKeepsTheFirstPage() {
        call(mFirst, "openUrl", "https://h5.example/a", new Answers());
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(mFirst).getNextStartedActivity()).setup();
        // Starts a native page from the web screen directly, the way a native link inside it
        // would.
        web.get().startActivity(new Intent(web.get(), WXPageActivity.class).putExtra("bundleUrl", "/index.js"));
        WXPageActivity third = start(shadowOf(web.get()).getNextStartedActivity()).get();
        call(third, "popToRoot");
        assertTrue(web.get().isFinishing());
        // Destroying the web screen runs its teardown before the root is checked to stay open and
        // current.
        web.destroy();
        assertFalse(mFirst.isFinishing());
        assertSame(mFirst, ActivityManager.getManager().currentActivity());
    }

    @Test
    public void disableGestureKeepsBackFromLeavingThePage() {
        call(mFirst, "disableGesture", true);
        mFirst.onBackPressed();
        // With gestures disabled, back starts no other screen.
        assertNull(shadowOf(mFirst).getNextStartedActivity());
    }

    @Test
    public void openUrlOpensWebPagesOnlyAndKeepsTheCallback() {
        Answers answers = new Answers();
        // A non-web scheme starts nothing and leaves the stored callback empty.
        call(mFirst, "openUrl", "tel:10086", answers);
        assertNull(shadowOf(mFirst).getNextStartedActivity());
        assertNull(CallBackUtil.getManager().getCallBack());

        call(mFirst, "openUrl", "https://h5.example/a?x=1", answers);
        Intent web = shadowOf(mFirst).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.example/a?x=1", web.getDataString());
        // For an https url, CallBackUtil holds the very Answers object passed in.
        assertSame(answers, CallBackUtil.getManager().getCallBack());
    }

    /** The page's JS registers its receivers while a web screen it opened is on top: they go to that page. */
    @Test
    public void receiversRegisterWithTheirPageWhileAWebScreenIsOnTop() {
        call(mFirst, "openUrl", "https://h5.example/a", new Answers());
        // The web screen is set up on top of the root before the root's receivers register.
        Robolectric.buildActivity(WebViewActivity.class, shadowOf(mFirst).getNextStartedActivity()).setup();
        Answers broadcast = new Answers();
        call(mFirst, "checkBroadcast", broadcast);
        call(mFirst, "initReceiver", new Answers());
        // checkBroadcast answers a single true into its own list.
        assertEquals(List.of(true), broadcast);
    }

    @Test
    public void openSettingOpensTheAppsNotificationSettings() {
        call(mFirst, "openSetting");
        Intent settings = shadowOf(mFirst).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.callato.mfhk", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void playAndShakePlaysTheTipSoundAndVibrates() {
        Uri sound = Uri.parse("android.resource://com.callato.mfhk/" + R.raw.notify_invest);
        // Gives the shadow player media info (1000 ms long) for the tip sound's data source, so it
        // can prepare and play that sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mFirst, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, to check that exactly one is made and left playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        call(mFirst, "playAndShake");
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        Vibrator vibrator = mFirst.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void versionLogAndWebCacheCalls() {
        Answers answers = new Answers();
        call(mFirst, "getVersionName", answers);
        assertEquals(List.of("2.9.3"), answers);
        call(mFirst, "log", "page shown");
        // The logged message appears under this tag.
        assertTrue(ShadowLog.getLogsForTag("【substring】").stream().anyMatch(l -> l.msg.equals("page shown")));
        // cleanWebViewCache is only expected to return without throwing.
        call(mFirst, "cleanWebViewCache");
    }

    /** A notification opened the app: the page's JPush receiver gets the target once it registers. */
    @Test
    public void initJPushReceivesTheOpenedNotificationsTarget() throws Exception {
        // The link is percent-encoded, as it sits in the notification extra's JSON url; the page
        // decodes it to read type, param and taskId.
        String url = URLEncoder.encode("szmf://open?type=native&param=p1&taskId=3", "utf-8");
        ActivityController<WXPageActivity> controller = start(new Intent().putExtra("cn.jpush.android.EXTRA", "{\"url\":\"" + url + "\"}"));
        Answers answers = new Answers();
        call(controller.get(), "initJPush", answers);
        // Two more resumes after initJPush, yet one answer: the target is delivered only once.
        resumeAgain(controller);
        resumeAgain(controller);
        assertEquals(1, answers.size());
        // Expected: type native comes back as 2, taskId stays the string 3, and activityId,
        // touchMode and msgType are 0.
        assertEquals(JSON.parseObject("{\"param\":\"p1\",\"activityId\":0,\"taskId\":\"3\",\"touchMode\":0,\"msgType\":0,\"type\":2}"),
                JSON.parseObject((String) answers.get(0)));
    }

    /** The sign-in views' buttons answer the callback the page registered; on a first sign-in the play button goes through the reward video. */
    @Test
    public void initRecordReceivesTheSignInViewsButtons() {
        Answers answers = new Answers();
        call(mFirst, "initRecord", answers);
        // Creates the components by their registered names to reach their host views without a
        // rendered bundle.
        RecordViewX recordX = (RecordViewX) mFirst.mInstance.createComponent("record-view-x", null, null).getHostView();
        recordX.findViewById(R.id.record_play).performClick();
        RecordView record = (RecordView) mFirst.mInstance.createComponent("record-view", null, null).getHostView();
        record.findViewById(R.id.record_play).performClick();
        // Without the first flag, each play button answers close.
        assertEquals(List.of("close", "close"), answers);

        // With the first flag at 1, RecordView's play goes through the reward video.
        SharedUtil.setFlag("first", 1);
        record = (RecordView) mFirst.mInstance.createComponent("record-view", null, null).getHostView();
        // Close answers close at once; play then starts RewardVideoAd instead of answering.
        record.findViewById(R.id.record_close).performClick();
        record.findViewById(R.id.record_play).performClick();
        Intent ad = shadowOf(mFirst).getNextStartedActivity();
        assertEquals(RewardVideoAd.class.getName(), ad.getComponent().getClassName());
        // Has the ad SDK supply a video for the next request, so the ad screen can show it.
        TTAdSdk.fillNextRewardVideo();
        Robolectric.buildActivity(RewardVideoAd.class, ad).setup();
        // Runs every queued main-looper task, so the ad screen's result reaches the callback as
        // finish after the three closes.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertEquals(List.of("close", "close", "close", "finish"), answers);
    }
}
