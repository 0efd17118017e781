/*
 * Tests the APIs that a served mini-program's page calls through its render. Every test opens a
 * page with openPage, which keeps the ServedMiniApp in a field so that the @After hook can stop
 * it. The page's JS bridge calls are simulated with RenderJobsTest.prompt and call. Results are
 * read from the last JavaScript evaluated on the page's core WebView, matched by client id. The
 * calls covered are a multi-level select dialog, an embedded video, chooseImage with a camera
 * permission prompt, and the image viewer.
 */
package com.alibaba.triver.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.alibctriver.R;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.triver.ServedMiniApp;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** APIs the page of a served mini-program, opened through the trade SDK, calls through its render. */
@RunWith(RobolectricTestRunner.class)
public class PageApisTest {

    /**
     * This stays null until openPage runs, and stop() skips it while it is null.
     */
    private ServedMiniApp served;

    private Page openPage() throws Exception {
        served = new ServedMiniApp("3000000019191919").start().serve("index.html", "<html>page</html>");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // prepared turns the result of open into the App, and its active page is the one under
        // test.
        return ServedMiniApp.prepared(served.open(from, "")).getActivePage();
    }

    /** What the page is sent back for an earlier prompt. */
    private static String answerTo(Page page, String clientId) throws Exception {
        // This is the same wait that RenderJobsTest.call does, used here for prompts that were
        // already sent. It polls until the last evaluated JS mentions the client id.
        WebView core = RenderJobsTest.coreOf(page);
        TradeTestSupport.await(() -> String.valueOf(shadowOf(core).getLastEvaluatedJavascript()).contains(clientId));
        String answer = shadowOf(core).getLastEvaluatedJavascript();
        // The assertion repeats the wait's condition so that a failure prints the JS that was
        // actually evaluated.
        assertTrue(answer, answer.contains(clientId));
        return answer;
    }

    @After
    public void stop() {
        if (served != null) {
            served.stop();
        }
    }

    @Test
    public void aMultiLevelSelectWalksDownToALeafAndAnswersThePath() throws Exception {
        Page page = openPage();
        // The list has a branch "A" with one child "B", followed by a leaf "C".
        String clientId = RenderJobsTest.prompt(page, "beehiveMultilevelSelect",
                "{\"title\":\"Area\",\"list\":[{\"name\":\"A\",\"subList\":[{\"name\":\"B\"}]},{\"name\":\"C\"}]}");
        // The dialog is looked up by a fragment tag equal to the API name.
        DialogFragment dialog = (DialogFragment) page.getPageContext().getActivity().getFragmentManager().findFragmentByTag("beehiveMultilevelSelect");
        RecyclerView list = dialog.getView().findViewById(R.id.multilSelectData);
        // The first row is "A", which has a subList, so the list is rebuilt to show the next
        // level.
        list.getChildAt(0).performClick();
        // One child means the list now shows only "B", the single entry of A's subList.
        TradeTestSupport.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        String answer = answerTo(page, clientId);
        // The quotes are escaped because the JSON result is embedded inside the JavaScript string
        // sent to the page.
        assertTrue(answer, answer.contains("\\\"result\\\":[{\\\"name\\\":\\\"A\\\"},{\\\"name\\\":\\\"B\\\"}],\\\"success\\\":true"));
    }

    @Test
    public void aVideoInThePageRendersAndPlays() throws Exception {
        Page page = openPage();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The shadow player is driven by the registered media info, not by the file's content, so
        // 16 zero bytes are enough.
        Files.write(clip.toPath(), new byte[16]);
        // the device's player knows the clip: prepared a second after it is asked to
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 1000));
        String rendered = RenderJobsTest.call(page, "NBComponent.render",
                "{\"element\":\"v1\",\"type\":\"video\",\"props\":{\"width\":100,\"height\":40,\"src\":\"" + clip.getAbsolutePath() + "\"}}");
        assertTrue(rendered, rendered.contains("\\\"success\\\":\\\"true\\\""));
        String played = RenderJobsTest.call(page, "NBComponent.sendMessage", "{\"element\":\"v1\",\"actionType\":\"play\",\"data\":{}}");
        assertTrue(played, played.contains("\\\"success\\\":\\\"true\\\""));
        // Moving the looper's clock forward one second lets the delayed prepare complete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String event = shadowOf(RenderJobsTest.coreOf(page)).getLastEvaluatedJavascript();
        // The last JS sent to the page must be the video's state-change event carrying state 13.
        assertTrue(event, event.contains("nbcomponent.video.onChangeState") && event.contains("\\\"state\\\":13"));
    }

    @Test
    public void chooseImageFromTheCameraAsksThePagesScreenAndGoesOnWhenGranted() throws Exception {
        Page page = openPage();
        Activity screen = page.getPageContext().getActivity();
        String clientId = RenderJobsTest.prompt(page, "chooseImage", "{\"sourceType\":[\"camera\"],\"count\":1}");
        // This is the permission request that chooseImage made on the page's own activity.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        String before = shadowOf(RenderJobsTest.coreOf(page)).getLastEvaluatedJavascript();
        // No answer may reach the page before the user decides. String.valueOf covers the case
        // where nothing has been evaluated yet.
        assertFalse(before, String.valueOf(before).contains(clientId));
        // the user allows: the screen hears it, and the picker (which the user leaves) opens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The test calls the activity's permission callback directly, with a grant, just as the
        // system would.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        String answer = answerTo(page, clientId);
        // After the picker is left, the answer carries error 1.
        assertTrue(answer, answer.contains("\\\"error\\\":1"));
    }

    @Test
    public void theImageViewerShowsHttpImagesByTheirUrls() throws Exception {
        Page page = openPage();
        // "init":1 becomes "imgIndex":1 in the extra of the preview screen.
        String answer = RenderJobsTest.call(page, "imageViewer", "{\"images\":[\"https://img.example/a.png\",\"http://img.example/b.png\"],\"init\":1}");
        assertTrue(answer, answer.contains("\\\"success\\\":\\\"true\\\""));
        // The preview is started through the application context, so its intent is read from
        // there.
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("{\"imgIndex\":1,\"imgPath\":[\"https://img.example/a.png\",\"http://img.example/b.png\"]}", preview.getStringExtra("imageData"));
    }
}
