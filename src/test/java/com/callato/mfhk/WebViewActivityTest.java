/*
 * Tests WebViewActivity under Robolectric. A screen is opened either from the intent that a
 * WXPageActivity module call started or directly from a URL. The tests then drive the DWebView's
 * WebViewClient and WebChromeClient, taken from its shadow, the way a loaded page would. Codes the
 * screen reports go to mAnswers, which setUp registers with CallBackUtil's manager, so the
 * assertions read them in order. Dialogs are answered by clicking their buttons and then idling
 * the main looper, so the work they post runs before the checks.
 */
package com.callato.mfhk;

import static com.callato.mfhk.WXPageActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.callato.mfhk.ad.RewardVideoAd;
import com.callato.mfhk.receiver.CallBackUtil;
import com.callato.mfhk.util.ActivityManager;
import com.callato.mfhk.util.SharedUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

import wendu.dsbridge.DWebView;

/** The web screen: opened from the page's module calls, then driven as its page would drive it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list.
     */
    private final Answers mAnswers = new Answers();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A static field reset to 0, so a test does not see the value an earlier test left.
        ActivityManager.mActivityIndex = 0;
        // Makes mAnswers the target of the callback manager; openWebView replaces it with the
        // call's own callback.
        CallBackUtil.getManager().setCallBack(mAnswers);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and web view
     * clients exist.
     */
    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebViewActivity open(String url) {
        return open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).setData(Uri.parse(url)));
    }

    /**
     * Searches the view tree depth-first for the first DWebView and returns null if there is none.
     */
    private static DWebView webView(View view) {
        if (view instanceof DWebView) return (DWebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DWebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static DWebView webView(WebViewActivity activity) {
        return webView(activity.findViewById(R.id.container));
    }

    /**
     * Returns the client's answer: true means the screen handled the URL itself and the web view
     * does not load it.
     */
    private static boolean load(WebViewActivity activity, String url) {
        DWebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        return client.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Delivers a log line as if the page had printed it to the console, the channel the screen's
     * console commands arrive on.
     */
    private static void console(WebViewActivity activity, String message) {
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        chrome.onConsoleMessage(new ConsoleMessage(message, "", 1, ConsoleMessage.MessageLevel.LOG));
    }

    @Test
    public void openUrlShowsThePageAndItsTitle() {
        SharedUtil.setFlag("zip", true);
        WXPageActivity page = start(null).get();
        // openUrl starts the web screen; the test builds that screen from the started intent.
        page.mInstance.callModuleMethod("event", "openUrl", "https://h5.example/a?x=1", mAnswers);
        WebViewActivity web = open(shadowOf(page).getNextStartedActivity());
        DWebView view = webView(web);
        assertEquals("https://h5.example/a?x=1", shadowOf(view).getLastLoadedUrl());

        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // A title equal to the page URL is ignored, so the title bar keeps the real title.
        chrome.onReceivedTitle(view, "活动页");
        chrome.onReceivedTitle(view, "https://h5.example/a?x=1");
        assertEquals("活动页", ((TextView) web.findViewById(R.id.title_bar)).getText().toString());
    }

    @Test
    public void aPageRunsNoInsecureScriptsAndGetsTheLocationOnlyWhenTheUserAllows() {
        DWebView view = webView(open("https://h5.example/a"));
        // Mixed content is set to compatibility mode rather than always allowed.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, view.getSettings().getMixedContentMode());
        List<Boolean> allowed = new ArrayList<>();
        // The prompt answers nothing until the user chooses; the refusal then gives false exactly
        // once.
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://h5.example", (origin, allow, retain) -> allowed.add(allow));
        assertTrue(allowed.isEmpty());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), allowed);
    }

    @Test
    public void openWebViewShowsTheHtml() {
        SharedUtil.setFlag("zip", true);
        WXPageActivity page = start(null).get();
        Answers answers = new Answers();
        page.mInstance.callModuleMethod("event", "openWebView", "<p>活动规则</p>", answers);
        // openWebView makes the call's own callback the manager's current one, in place of
        // mAnswers.
        assertSame(answers, CallBackUtil.getManager().getCallBack());
        WebViewActivity web = open(shadowOf(page).getNextStartedActivity());
        // The HTML is wrapped in a body element before it is loaded with loadDataWithBaseURL.
        assertTrue(shadowOf(webView(web)).getLastLoadDataWithBaseURL().data.contains("<body><p>活动规则</p></body>"));
    }

    @Test
    public void backInInterceptModeAsksThenAnswers1000() {
        // Without isIntercept, back closes the screen at once.
        WebViewActivity plain = open("https://h5.example/apply");
        plain.onBackPressed();
        assertTrue(plain.isFinishing());

        WebViewActivity web = open("https://h5.example/apply?isIntercept=true");
        web.onBackPressed();
        assertFalse(web.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button keeps the screen open; the negative one after a second back answers
        // 1000 and closes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.isFinishing());
        web.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1000), mAnswers);
        assertTrue(web.isFinishing());
    }

    @Test
    public void urlProtocolAnswersTheCallbackAndOpensOtherApps() {
        WebViewActivity web = open("https://h5.example/apply");
        // A result code in the fragment is intercepted and answered as 301; the screen stays open.
        assertTrue(load(web, "https://h5.example/done#result:301"));
        assertFalse(web.isFinishing());
        // A type=native URL is answered as a JSON string built from the query: param and taskId
        // copied, type 2, and the other fields 0.
        assertTrue(load(web, "https://h5.example/index?type=native&param=p1&taskId=3"));
        assertEquals(JSON.parseObject("{\"param\":\"p1\",\"activityId\":0,\"taskId\":\"3\",\"touchMode\":0,\"msgType\":0,\"type\":2}"),
                JSON.parseObject((String) mAnswers.get(1)));
        // Any other URL is left for the web view to load.
        assertFalse(load(web, "https://h5.example/next"));

        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086"));
        // A tel: URL is always intercepted; while no app resolves it, nothing is started.
        assertTrue(load(web, "tel:10086"));
        assertNull(shadowOf(web).getNextStartedActivity());
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        // Once a dialer resolves the intent, an ACTION_VIEW with the same tel data is started.
        shadowOf(web.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        assertTrue(load(web, "tel:10086"));
        assertEquals(dial.getData(), shadowOf(web).getNextStartedActivity().getData());

        // result:200 answers 200 and closes the screen.
        assertTrue(load(web, "https://h5.example/done#result:200"));
        assertTrue(web.isFinishing());
        // The answers arrive in call order: 301, the native JSON, then 200.
        assertEquals(List.of(301, mAnswers.get(1), 200), mAnswers);

        WebViewActivity again = open("https://h5.example/apply");
        // logout:403 in the path, with no result prefix, answers 403 and closes the screen; it is
        // entry 3 because mAnswers keeps the earlier screen's answers.
        assertTrue(load(again, "https://h5.example/logout:403"));
        assertTrue(again.isFinishing());
        assertEquals(403, mAnswers.get(3));
    }

    /** result:201-203 play a reward video, then mark the task and reload; result:404 offers the luck draw. */
    @Test
    public void rewardAndLuckDrawResultsRunTheirPageScripts() {
        WebViewActivity web = open("https://h5.example/task");
        DWebView view = webView(web);
        // result:202 starts the reward video screen instead of loading the URL.
        assertTrue(load(web, "https://h5.example/task#result:202"));
        Intent ad = shadowOf(web).getNextStartedActivity();
        assertEquals(RewardVideoAd.class.getName(), ad.getComponent().getClassName());
        TTAdSdk.fillNextRewardVideo();
        Robolectric.buildActivity(RewardVideoAd.class, ad).setup();
        // Runs delayed tasks as well, so the work done when the reward ends reaches the web view.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertEquals("window.localStorage.setItem('202status','');", shadowOf(view).getLastEvaluatedJavascript());
        // Completes the script's callback with null, which triggers exactly one reload.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals(1, shadowOf(view).getReloadInvocations());

        // The 30 after 404 is the coin amount shown in the exchange text.
        assertTrue(load(web, "result:404:30"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView exchange = dialog.findViewById(R.id.record_exchange);
        assertEquals("消耗30魔方币，兑换一次抽奖机会", exchange.getText().toString());
        // The click marks 404status as 404status1 in the page's storage and closes the dialog.
        exchange.performClick();
        assertEquals("window.localStorage.setItem('404status','404status1');", shadowOf(view).getLastEvaluatedJavascript());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void consoleProtocolTogglesBackAndCloses() {
        WebViewActivity web = open("https://h5.example/apply");
        // After onPressBackListener, back is passed to the page as a pressBack script instead of
        // closing the screen; tryEnableBack restores normal back.
        console(web, "onPressBackListener");
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertTrue(shadowOf(webView(web)).getLastEvaluatedJavascript().contains("pressBack"));
        console(web, "tryEnableBack");
        web.onBackPressed();
        assertTrue(web.isFinishing());

        WebViewActivity other = open("https://h5.example/apply");
        // tryCloseWebView closes the screen straight away.
        console(other, "tryCloseWebView");
        assertTrue(other.isFinishing());
    }

    /** The page's shuzimofang.getLocation asks the permission; a refusal answers the page "". */
    @Test
    public void jsGetLocationAsksThePermissionAndARefusalAnswersEmpty() {
        WebViewActivity web = open("https://h5.example/map");
        List<Object> answers = new ArrayList<>();
        // Calls the native getLocation handler the way the page's script would; the answer is
        // collected when it arrives.
        assertTrue(webView(web).call("shuzimofang.getLocation", "{}", answers::add));
        ShadowActivity.PermissionsRequest request = shadowOf(web).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // With the location permission denied, the page is answered with "".
        web.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(""), answers);
    }
}
