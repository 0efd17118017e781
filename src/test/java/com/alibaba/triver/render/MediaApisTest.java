package com.alibaba.triver.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.renvoro.nb_trade.core.TradeTestSupport;
import com.taobao.android.miniimage.R;
import com.taobao.android.miniimage.ui.SimpleImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** The image and video APIs of an opened mini-program's page, called by name through the kernel's bridge. */
@RunWith(RobolectricTestRunner.class)
public class MediaApisTest {

    static JSONObject dispatch(Page page, String api, String params) throws Exception {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        NativeBridge.getInstance().dispatch(page, api, JSONObject.parseObject(params), new BridgeCallback() {
            public void sendBridgeResponse(BridgeResponse response) {
                answer.set(response.get());
            }

            public void sendJSONResponse(JSONObject response) {
                answer.set(response);
            }

            public void sendJSONResponse(JSONObject response, boolean keepCallback) {
                answer.set(response);
            }
        });
        TradeTestSupport.await(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void theImageApisAnswer() throws Exception {
        App app = RenderJobsTest.openWithPackage("index.html", "<html/>");
        Page page = RenderJobsTest.pageOf(app, RenderJobsTest.VHOST + "/index.html");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String apUrl = FileUtils.filePathToApUrl(png.getAbsolutePath(), "image");

        JSONObject info = dispatch(page, "getImageInfo", "{\"src\":\"" + apUrl + "\"}");
        assertEquals(3, info.getIntValue("width"));
        assertEquals(2, info.getIntValue("height"));
        // the picker is cancelled: error 11
        assertEquals(1, dispatch(page, "chooseImage", "{\"sourceType\":[\"album\"],\"count\":1}").getIntValue("error"));
        assertEquals("sourceType is wrong, neither of camera or album is detected",
                dispatch(page, "chooseImage", "{\"sourceType\":[\"nowhere\"]}").getString("msg"));

        assertEquals("true", dispatch(page, "imageViewer", "{\"images\":[\"" + apUrl + "\"],\"init\":0}").getString("success"));
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SimpleImagePreviewActivity screen = Robolectric.buildActivity(SimpleImagePreviewActivity.class, preview).setup().get();
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.rate_indicator_textView)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JSONObject saved = dispatch(page, "saveImageToPhotosAlbum", "{\"filePath\":\"" + apUrl + "\"}");
        assertEquals(saved.toJSONString(), "true", saved.getString("success"));
        assertEquals(1, dispatch(page, "saveImageToPhotosAlbum", "{\"filePath\":\"/none/none.png\"}").getIntValue("error"));
    }
}
