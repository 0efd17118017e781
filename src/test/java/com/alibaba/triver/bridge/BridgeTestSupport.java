package com.alibaba.triver.bridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.ariver.app.DefaultPageContext;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.proxy.RVPageFactory;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.Triver;
import com.alibaba.triver.container.TriverMainActivity;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Opens a mini-program in the container screen and calls its JS APIs as a page would. */
final class BridgeTestSupport {
    static final String APP_ID = "3000000012345678";

    private BridgeTestSupport() {
    }

    /** The running app of a mini-program opened through Triver.openApp in its screen. */
    static TriverMainActivity open(String query, Bundle params) throws InterruptedException {
        // Done on every open, because each Robolectric test gets a fresh application and the
        // container must be set up on it before openApp.
        Triver.initNecessary(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The query is appended after the page parameter, so it must be empty or start with "&";
        // the page path pages/index/index is URL-encoded.
        Triver.openApp(host, Uri.parse("https://m.duanqu.com/?_ariver_appid=" + APP_ID + "&page=pages%2Findex%2Findex" + query), params);
        // The container screen may be started later than openApp returns, so this waits until the
        // host's shadow has recorded it; peek leaves the intent in place for the next line.
        TradeTestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent page = shadowOf(host).getNextStartedActivity();
        // Built from the recorded intent, so the screen reads the same app id and params the
        // container put there.
        return Robolectric.buildActivity(TriverMainActivity.class, page).setup().get();
    }

    /** The app's info, as the container's app-info step puts it on the app (app key k1; official: no permission model). */
    static AppModel appModel() {
        AppInfoModel info = new AppInfoModel();
        info.setAppId(APP_ID);
        info.setAppKey("k1");
        info.setVersion("1.0.0");
        AppModel model = new AppModel();
        model.setAppInfoModel(info);
        return model;
    }

    /** The app's first page, made by the container's page factory (its title bar's layout is not in this build). */
    static Page firstPage(App app, Activity screen) {
        // Set on the app before the page is made. Tests later change this model in place, for
        // example through isvApp.
        app.setData(AppModel.class, appModel());
        Page page = RVProxy.get(RVPageFactory.class).createPage(app, app.getStartUrl(), app.getStartParams(), new Bundle());
        // After this the app has one alive page, which the settings test counts from.
        app.pushChild(page);
        // Only the screen is bound, so APIs that need an Activity reach the container screen.
        page.bindContext(new DefaultPageContext(screen, null, null));
        return page;
    }

    /** The answers of one call, in order. */
    static final class Answers implements BridgeCallback {
        /**
         * Answers can be added on another thread while one() polls, so a copy-on-write list is
         * used.
         */
        final List<JSONObject> all = new CopyOnWriteArrayList<>();

        @Override
        public void sendBridgeResponse(BridgeResponse response) {
            all.add(response.get());
        }

        @Override
        public void sendJSONResponse(JSONObject response) {
            all.add(response);
        }

        @Override
        public void sendJSONResponse(JSONObject response, boolean keepCallback) {
            // keepCallback is ignored; every answer is recorded.
            all.add(response);
        }

        /** The single answer, once it came (the main looper runs meanwhile). */
        JSONObject one() throws InterruptedException {
            TradeTestSupport.await(() -> !all.isEmpty());
            // Only answers that arrived by the time the first is seen are counted, so a later
            // extra answer goes unnoticed.
            if (all.size() != 1) {
                throw new AssertionError("answers: " + all);
            }
            return all.get(0);
        }
    }

    /** Calls the API by name from the node, as a page's call reaches the kernel's bridge. */
    static Answers send(Node node, String api, String params) {
        Answers answers = new Answers();
        // A null params becomes an empty object. Params with no double quote have their single
        // quotes swapped, so {'appId':'1'} becomes {"appId":"1"}. One double quote anywhere makes
        // the text parse as it is, and a value holding an apostrophe gets mangled by the swap.
        NativeBridge.getInstance().dispatch(node, api, params == null ? new JSONObject() : JSONObject.parseObject(params.indexOf('"') >= 0 ? params : params.replace('\'', '"')), answers);
        return answers;
    }

    /** The call's single answer (params in single quotes for short literals). */
    static JSONObject call(Node node, String api, String params) throws InterruptedException {
        return send(node, api, params).one();
    }
}
