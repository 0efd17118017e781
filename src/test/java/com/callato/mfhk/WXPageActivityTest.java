/*
 * Starts WXPageActivity under Robolectric as the launcher or an intent would, and checks where its
 * bundle URL comes from: the unpacked storage copy, assets, a bundleUrl extra or a view Uri's
 * _wx_tpl query. It also covers the tip shown for a missing bundle, back handling by activity
 * index, and the work each resume does with the path flag, the clipboard and the notification
 * state. start() and resumeAgain() are also used by the other page tests; both idle the main
 * looper so posted work has run before the asserts.
 */
package com.callato.mfhk;

import static com.callato.mfhk.WXImageModuleTest.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.callato.mfhk.util.ActivityManager;
import com.callato.mfhk.util.SharedUtil;

import org.apache.weex.WXSDKEngine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The main Weex screen, started as the launcher is, then resumed as the user comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class WXPageActivityTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The index is static and kept across tests in one JVM; zero makes the next started page
        // the first.
        ActivityManager.mActivityIndex = 0;
    }

    /**
     * setup() runs create, start and resume; idling then runs the render work the page posted.
     */
    static ActivityController<WXPageActivity> start(Intent intent) {
        ActivityController<WXPageActivity> controller = Robolectric.buildActivity(WXPageActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Pauses then resumes, as when the user leaves and comes back.
     */
    static void resumeAgain(ActivityController<WXPageActivity> controller) {
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rendered means progress, tip and refresh are hidden and the container holds exactly one
     * view.
     */
    private static void assertRendered(WXPageActivity activity) {
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.index_tip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.action_refresh).getVisibility());
        assertEquals(1, activity.mContainer.getChildCount());
    }

    @Test
    public void firstRunUnpacksMainZipAndRendersTheSdCopy() {
        // There is no zip flag yet, so this first start unpacks the main zip to SZMF/dist on
        // external storage.
        WXPageActivity activity = start(null).get();
        File index = new File(Environment.getExternalStorageDirectory(), "SZMF/dist/index.js");
        assertTrue(index.length() > 0);
        assertTrue(SharedUtil.getBooleanFlag("sd_card_permission"));
        assertEquals("file://" + index, activity.mUrl);
        assertRendered(activity);
    }

    @Test
    public void missingBundleShowsTipAndRefreshRendersTheIndex() {
        SharedUtil.setFlag("zip", true);
        WXPageActivity activity = start(new Intent().putExtra("bundleUrl", "/missing.js")).get();
        // Once the zip flag is set, bundleUrl is resolved against assets/dist.
        assertEquals("file://assets/dist/missing.js", activity.mUrl);
        TextView tip = activity.findViewById(R.id.index_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getString(R.string.index_tip), tip.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_refresh).getVisibility());

        // Refresh loads the index bundle rather than retrying the missing one.
        activity.findViewById(R.id.action_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file://assets/dist/index.js", activity.mUrl);
        assertRendered(activity);
    }

    @Test
    public void wxTplQueryOfAnHttpUriChoosesThePage() {
        SharedUtil.setFlag("zip", true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.example/x?_wx_tpl=file://assets/dist/index.js"));
        WXPageActivity activity = start(intent).get();
        assertEquals("file://assets/dist/index.js", activity.mUrl);
        assertRendered(activity);
    }

    @Test
    public void backOnTheFirstPageGoesHomeAndOnALaterPageCloses() {
        SharedUtil.setFlag("zip", true);
        WXPageActivity first = start(null).get();
        // mActivityIndex is 0 for the first page, where back starts the home screen and does not
        // finish the page.
        first.onBackPressed();
        Intent home = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(first.isFinishing());

        // A later page finishes on back, and mActivityIndex reads 1 with the first page still
        // open.
        WXPageActivity second = start(new Intent().putExtra("bundleUrl", "/index.js")).get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
        assertEquals(1, ActivityManager.mActivityIndex);
    }

    @Test
    public void resumeOpensThePathFlagInTheWebScreenOnceSignedIn() {
        SharedUtil.setFlag("zip", true);
        ActivityController<WXPageActivity> controller = start(null);
        // The flag is set after start so only the resume sees it; with no stored token nothing is
        // started.
        SharedUtil.setFlag("path", "mofang://goods/1");
        resumeAgain(controller);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // A token in the Weex storage adapter counts as signed in, so the next resume opens the
        // path in WebViewActivity.
        WXSDKEngine.getIWXStorageAdapter().setItem("token", "T1", null);
        resumeAgain(controller);
        Intent web = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The URL carries the token, and the path after the scheme, goods/1, becomes the fragment.
        assertEquals("https://front.shop.example/wechat/?sourceCode=APP_sample_app_null_android_1&token=T1"
                + "&code=187&account=app&platform=app#/goods/1", web.getDataString());
        // The flag is cleared to the empty string once the path is opened.
        assertEquals("", SharedUtil.getStringFlag("path"));
    }

    @Test
    public void resumeFromTheThirdOnSendsClipboardTextToTheReceiver() {
        SharedUtil.setFlag("zip", true);
        ActivityController<WXPageActivity> controller = start(null);
        Answers answers = new Answers();
        // initReceiver makes this Answers list the receiver of clipboard text.
        controller.get().mInstance.callModuleMethod("event", "initReceiver", answers);
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        // The spaces show that the text is trimmed before it is sent.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, " 好物分享 "));

        // The clipboard flag counts resumes: the one in start() was 1, this one is 2, and nothing
        // is sent before the third.
        resumeAgain(controller);
        // Advances the looper clock by 500 ms so delayed work posted on resume runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, SharedUtil.getIntFlag("clipboard"));
        assertTrue(answers.isEmpty());

        resumeAgain(controller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("好物分享"), answers);

        // Digits-only text and text with a web link are not forwarded, so the list keeps its one
        // answer.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "123456"));
        resumeAgain(controller);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "看 https://m.example/x"));
        resumeAgain(controller);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, answers.size());
    }

    @Test
    public void resumeSendsTheNotificationStateToCheckBroadcast() {
        SharedUtil.setFlag("zip", true);
        ActivityController<WXPageActivity> controller = start(null);
        Answers answers = new Answers();
        // The first answer, true, comes before notifications are disabled; the resume after that
        // answers false.
        controller.get().mInstance.callModuleMethod("event", "checkBroadcast", answers);
        NotificationManager notifications = controller.get().getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationsEnabled(false);
        resumeAgain(controller);
        assertEquals(List.of(true, false), answers);
    }

    /** The page is recreated while the camera app is in front: its photo still answers takePhoto. */
    @Test
    public void cameraResultAfterRecreateAnswersThePhoto() throws Exception {
        Jobs.forgetFileProviderRoots();
        SharedUtil.setFlag("zip", true);
        ActivityController<WXPageActivity> controller = start(null);
        Answers answers = new Answers();
        controller.get().mInstance.callModuleMethod("image", "takePhoto", answers);
        // Grants whatever takePhoto asked for; WXImageModuleTest checks the permission and the
        // request code.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStorageDirectory(), "SZMF/" + output.getLastPathSegment());
        writePng(new FileOutputStream(photo));

        // recreate() replaces the activity, so the result goes to the new one, yet the answer must
        // reach the list registered through the old instance.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Jobs.await(() -> !answers.isEmpty());
        assertEquals(List.of(Uri.fromFile(photo).toString()), answers);
    }
}
