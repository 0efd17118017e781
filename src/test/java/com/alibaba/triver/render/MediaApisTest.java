/*
 * Opens a mini-program page with RenderJobsTest.openWithPackage and sends image and video API
 * calls to it through NativeBridge, the same path the page's JS uses, then checks the JSON replies
 * and the screens those calls start. answers gathers every reply the bridge callback receives, and
 * dispatch takes the first of them. Robolectric shadows stand in for the system: tests grant
 * permissions, read the intents the APIs started, build those activities and feed their results
 * back. tearDown calls RenderJobsTest.stopServed after each test.
 */
package com.alibaba.triver.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PermissionModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.embed.video.video.RecordVideoActivity;
import com.renvoro.nb_trade.core.TradeTestSupport;
import com.taobao.android.miniimage.R;
import com.taobao.android.miniimage.ui.SimpleImagePreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The image and video APIs of an opened mini-program's page, called by name through the kernel's bridge. */
@RunWith(RobolectricTestRunner.class)
public class MediaApisTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        RenderJobsTest.stopServed();
    }

    /**
     * Shorthand for answers with a count of 1 that returns only the first reply; any later replies
     * are dropped.
     */
    static JSONObject dispatch(Page page, String api, String params) throws Exception {
        return answers(page, api, params, 1).get(0);
    }

    /** Calls the API by name as the page's JS does and waits for its first count answers. */
    static List<JSONObject> answers(Page page, String api, String params, int count) throws Exception {
        // A CopyOnWriteArrayList, so the wait condition can read the size while the callback adds
        // replies from whichever thread answers.
        List<JSONObject> answer = new CopyOnWriteArrayList<>();
        // All three callback forms feed the same list, so the reply is caught however the API
        // answers; a BridgeResponse is unwrapped with get(). keepCallback is ignored, so a kept
        // callback's later replies are simply appended.
        NativeBridge.getInstance().dispatch(page, api, JSONObject.parseObject(params), new BridgeCallback() {
            public void sendBridgeResponse(BridgeResponse response) {
                answer.add(response.get());
            }

            public void sendJSONResponse(JSONObject response) {
                answer.add(response);
            }

            public void sendJSONResponse(JSONObject response, boolean keepCallback) {
                answer.add(response);
            }
        });
        TradeTestSupport.await(() -> answer.size() >= count);
        // If fewer than count replies came, the failure message names the API and shows whatever
        // did arrive.
        assertTrue(api + " answered " + answer, answer.size() >= count);
        return answer;
    }

    @Test
    public void theImageApisAnswer() throws Exception {
        // Opens an app whose index.html is an empty html element; every call in this test goes to
        // its active page.
        Page page = RenderJobsTest.openWithPackage("", "index.html", "<html/>").getActivePage();
        // Writes a real 3x2 PNG into the cache directory so getImageInfo has a decodable file; the
        // width 3 and height 2 are what the asserts below read back.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The APIs take the ap URL form of a path rather than the file path itself, here typed
        // "image".
        String apUrl = FileUtils.filePathToApUrl(png.getAbsolutePath(), "image");

        JSONObject info = dispatch(page, "getImageInfo", "{\"src\":\"" + apUrl + "\"}");
        assertEquals(3, info.getIntValue("width"));
        assertEquals(2, info.getIntValue("height"));
        // the picker is cancelled: error 11
        assertEquals(1, dispatch(page, "chooseImage", "{\"sourceType\":[\"album\"],\"count\":1}").getIntValue("error"));
        // An unknown sourceType is rejected, and the msg text is compared word for word.
        assertEquals("sourceType is wrong, neither of camera or album is detected",
                dispatch(page, "chooseImage", "{\"sourceType\":[\"nowhere\"]}").getString("msg"));

        // imageViewer reports success as the string "true", not a boolean, and starts the preview
        // screen.
        assertEquals("true", dispatch(page, "imageViewer", "{\"images\":[\"" + apUrl + "\"],\"init\":0}").getString("success"));
        // Reads the intent imageViewer started from the application's list; setup() then takes the
        // preview activity through create, start and resume so its views exist.
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SimpleImagePreviewActivity screen = Robolectric.buildActivity(SimpleImagePreviewActivity.class, preview).setup().get();
        // One image opened at index 0 gives the indicator "1/1".
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.rate_indicator_textView)).getText().toString());

        // The write permission is granted first so the save can proceed; the second call's path
        // does not exist and must answer error 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject saved = dispatch(page, "saveImageToPhotosAlbum", "{\"filePath\":\"" + apUrl + "\"}");
        assertEquals(saved.toJSONString(), "true", saved.getString("success"));
        assertEquals(1, dispatch(page, "saveImageToPhotosAlbum", "{\"filePath\":\"/none/none.png\"}").getIntValue("error"));
    }

    @Test
    public void theVideoApisAnswerOnTheChannelTheExtensionListensTo() throws Exception {
        Page page = RenderJobsTest.openWithPackage("", "index.html", "<html/>").getActivePage();
        // Every permission the recording flow might check is granted up front, so the test has no
        // permission-result step to drive.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 2048 zero bytes: the reply's size of 2.0 checked below is 2048 / 1024.
        File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(mp4)) {
            out.write(new byte[2048]);
        }
        // Collected by hand instead of through answers, because the test has to drive the recorder
        // between the dispatch and the wait.
        List<JSONObject> chosen = new CopyOnWriteArrayList<>();
        NativeBridge.getInstance().dispatch(page, "chooseVideo", JSONObject.parseObject("{\"sourceType\":[\"camera\"],\"maxDuration\":30}"), new BridgeCallback() {
            public void sendBridgeResponse(BridgeResponse response) {
                chosen.add(response.get());
            }

            public void sendJSONResponse(JSONObject response) {
                chosen.add(response);
            }

            public void sendJSONResponse(JSONObject response, boolean keepCallback) {
                chosen.add(response);
            }
        });
        // Runs the main-thread work chooseVideo posted, which starts RecordVideoActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent record = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecordVideoActivity.class.getName(), record.getComponent().getClassName());
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class, record).setup().get();
        // The recorder in turn asks the system for ACTION_VIDEO_CAPTURE through
        // startActivityForResult.
        Intent capture = shadowOf(recorder).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // Returns RESULT_OK with the mp4's file URI, as a camera app would.
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4)));
        // Two replies are expected: the first carries tempFilePath and size, the second has the
        // "complete" key.
        TradeTestSupport.await(() -> chosen.size() >= 2);
        assertTrue(chosen.toString(), chosen.get(0).getString("tempFilePath").startsWith(FileUtils.AP_URL_PREFIX));
        assertEquals(2.0, chosen.get(0).getDoubleValue("size"), 0.01);
        assertTrue(chosen.get(1).containsKey("complete"));
        assertTrue(recorder.isFinishing());

        String src = FileUtils.filePathToApUrl(mp4.getAbsolutePath(), "video");
        // saveVideoToPhotosAlbum sends at least two replies; only the first carries success.
        assertEquals(Boolean.TRUE, answers(page, "saveVideoToPhotosAlbum", "{\"src\":\"" + src + "\"}", 2).get(0).getBoolean("success"));
    }

    @Test
    public void theEmbeddedVideoTakesASourceOnlyFromADomainOfTheApp() throws Exception {
        // The App is kept as well as its page, because the permission model is set on its
        // AppModel.
        App app = RenderJobsTest.openWithPackage("", "index.html", "<html/>");
        Page page = app.getActivePage();
        // an app with a permission model has its video sources checked against its domains
        app.getData(AppModel.class).setPermissionModel(JSONObject.parseObject("{\"validDomain\":[\"cdn\\\\.shop\\\\.example\"]}", PermissionModel.class));
        // Renders the video element v1 with no props; the calls below change only its src.
        RenderJobsTest.prompt(page, "NBComponent.render", "{\"element\":\"v1\",\"type\":\"video\",\"props\":{}}");
        // The embedded view is looked up by element id; its private videoUrl field is read by
        // reflection.
        Object video = page.getPageContext().getEmbedViewManager().findViewById("v1");
        // The hosts are the exact domain, the domain with a prefix, and the domain with a suffix.
        // Only the exact one keeps its src; for the other two videoUrl stays "".
        for (String host : new String[]{"cdn.shop.example", "evil-cdn.shop.example", "cdn.shop.example.evil.example"}) {
            String src = "https://" + host + "/a.mp4";
            RenderJobsTest.call(page, "NBComponent.render", "{\"element\":\"v1\",\"props\":{\"src\":\"" + src + "\"}}");
            assertEquals(host, host.equals("cdn.shop.example") ? src : "", ReflectionHelpers.getField(video, "videoUrl"));
        }
        // a plain local resource URL needs no domain: the view plays its file
        String local = FileUtils.filePathToApUrl("/data/clip.mp4", "video");
        // For a local ap URL the view stores the plain path, /data/clip.mp4, not the URL.
        RenderJobsTest.call(page, "NBComponent.render", "{\"element\":\"v1\",\"props\":{\"src\":\"" + local + "\"}}");
        assertEquals("/data/clip.mp4", ReflectionHelpers.getField(video, "videoUrl"));
    }
}
