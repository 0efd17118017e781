/*
 * Checks the kernel's built-in JS APIs for resources, permission config and settings,
 * authorization and session info, and Wi-Fi. It also checks how the gateway proxy answers an
 * invalid request, both synchronously and asynchronously. setUp opens the mini-program with empty
 * params and gives its first page the app model from BridgeTestSupport, which has app key k1 and
 * no permission model, so the app is official. isvApp adds a permission model to that same
 * AppModel, so every later call in the test sees an ISV app. Assertions before isvApp expect
 * official behaviour, and those after it expect ISV behaviour.
 */
package com.alibaba.triver.bridge;

import static com.alibaba.triver.bridge.BridgeTestSupport.APP_ID;
import static com.alibaba.triver.bridge.BridgeTestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.permission.extension.auth.AuthKeyHelper;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PermissionModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.container.TriverMainActivity;
import com.alibaba.triver.support.ui.auth.settings.AuthorizeSettingRender;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The kernel's built-in JS APIs the manifest registers (resource, settings, authorization, Wi-Fi) and the gateway proxy. */
@RunWith(RobolectricTestRunner.class)
public class KernelBridgesTest {
    /**
     * Set by setUp: the running app, whose AppModel isvApp changes, and the page from which calls
     * are made.
     */
    private App app;
    private Page page;

    @Before
    public void setUp() throws Exception {
        TradeTestSupport.start();
        TriverMainActivity screen = BridgeTestSupport.open("", new Bundle());
        app = screen.getApp();
        page = BridgeTestSupport.firstPage(app, screen);
    }

    @After
    public void tearDown() {
        TradeTestSupport.stop();
    }

    /** Makes the app an ISV one: a permission model listing its JS APIs. */
    private void isvApp() {
        PermissionModel permission = new PermissionModel();
        permission.setJsapiList(Collections.singleton("getLocation"));
        // Changes the model in place on the app's data, so later calls in the same test see the
        // permission model.
        app.getData(AppModel.class).setPermissionModel(permission);
    }

    @Test
    public void resourceApisReadTheInstalledAppInfo() throws Exception {
        // No model for this appId is saved yet, so checkApp answers an error message.
        assertEquals("could not find appModel!", call(page, "checkApp", "{'appId':'2000000000000001'}").get("error"));
        AppModel model = BridgeTestSupport.appModel();
        model.getAppInfoModel().setAppId("2000000000000001");
        // A template config is set on the model before it is saved.
        model.getAppInfoModel().setTemplateConfig(new TemplateConfigModel());
        // Saves the model through the app-info manager that checkApp reads.
        RVProxy.get(RVAppInfoManager.class).saveAppModelList(Collections.singletonList(model));
        JSONObject status = call(page, "checkApp", "{'appId':'2000000000000001'}");
        assertEquals("1.0.0", status.get("version"));
        // The model is saved but no package is present, so pkgstatus is uninstall.
        assertEquals("uninstall", status.get("pkgstatus"));
        // Installing an app with no saved model answers error 5.
        assertEquals(5, call(page, "installApp", "{'appId':'2000000000000002'}").get("error"));
    }

    @Test
    public void permissionConfigAndSettingsFollowTheAppsPermission() throws Exception {
        // No permission model means an inner app.
        assertEquals(true, call(page, "getPermissionConfig", null).get("isInnerApp"));
        assertTrue(call(page, "getSetting", null).getJSONObject("authSetting").isEmpty());
        // an official app's openSetting answers the setting without a settings page
        assertTrue(call(page, "openSetting", null).getJSONObject("authSetting").isEmpty());
        // Still only the first page, so no settings page was pushed.
        assertEquals(1, app.getAlivePageCount());
        isvApp();
        JSONObject config = call(page, "getPermissionConfig", null);
        assertEquals(false, config.get("isInnerApp"));
        assertEquals("getLocation", config.getJSONArray("jsapiConfig").getString(0));
        // an ISV app's openSetting answers the setting and pushes the settings page
        assertTrue(call(page, "openSetting", null).getJSONObject("authSetting").isEmpty());
        // A second page is alive and active, rendered by AuthorizeSettingRender.
        assertEquals(2, app.getAlivePageCount());
        assertTrue(app.getActivePage().getRender() instanceof AuthorizeSettingRender);
    }

    @Test
    public void authorizationAndSessionInfoNeedTheUsersGrant() throws Exception {
        // an official app needs no grant; an ISV app's request is refused (no auth server)
        assertEquals(true, call(page, "authorize", "{'scopeNicks':'userInfo'}").get("success"));
        isvApp();
        // After isvApp the same request answers error 4.
        assertEquals(4, call(page, "authorize", "{'scopeNicks':'userInfo'}").get("error"));
        // a request naming no scope is answered as invalid
        assertEquals(2, call(page, "authorize", "{'scopeNicks':''}").get("error"));
        assertEquals(2, call(page, "authorize", "{}").get("error"));
        // No sessionInfo answers error 2.
        assertEquals(2, call(page, "setTBSessionInfo", "{}").get("error"));
        JSONObject session = new JSONObject();
        // sessionInfo is a JSON string inside the params. Because the text contains double quotes,
        // BridgeTestSupport passes it through without swapping quotes.
        session.put("sessionInfo", "{\"sid\":\"s1\"}");
        // success comes back as the string true, not a boolean.
        assertEquals("true", call(page, "setTBSessionInfo", session.toJSONString()).get("success"));
        // kept only while the app's token is valid
        assertNull(call(page, "getTBSessionInfo", null).get("sid"));
        JSONObject token = new JSONObject();
        token.put("accessToken", "a1");
        token.put("expirationTime", System.currentTimeMillis() + 60000);
        // The token is stored in the app's storage under the key AuthKeyHelper builds from the app
        // and k1token, where k1 is the app key from appModel. It expires a minute from now, so it
        // is still valid for the next call.
        RVProxy.get(KVStorageProxy.class).putString(APP_ID, AuthKeyHelper.buildKey(app, "k1token"), token.toJSONString());
        assertEquals("s1", call(page, "getTBSessionInfo", null).get("sid"));
    }

    @Test
    public void wifiApisNeedStartWifiFirst() throws Exception {
        // Before startWifi, a scan answers error 12000.
        assertEquals(12000, call(page, "getWifiList", null).get("error"));
        assertEquals(true, call(page, "startWifi", null).get("success"));
        // a scan needs the location permission; a connect needs a network name
        assertEquals(12010, call(page, "getWifiList", null).get("error"));
        assertEquals(2, call(page, "connectWifi", "{}").get("error"));
        // The connected-network answer has a wifi object with an SSID key.
        assertTrue(call(page, "getConnectedWifi", null).getJSONObject("wifi").containsKey("SSID"));
        assertEquals(true, call(page, "stopWifi", null).get("success"));
    }

    @Test
    public void theGatewayProxyAnswersAnInvalidRequestWithCodeAndMessage() {
        // Params with only an app id and an empty bundle, which the proxy answers as invalid.
        SendMtopParams params = new SendMtopParams(APP_ID, new Bundle());
        SendMtopResponse sync = RVProxy.get(IMtopProxy.class).requestSync(app, params);
        assertEquals("2", sync.errorCode);
        assertEquals("invalid parameter!", sync.errorMsg);
        SendMtopResponse[] async = new SendMtopResponse[1];
        // No app is passed. The array holds the callback's answer, and the assertion reads it
        // right after the call, so the test expects the callback to run before requestAsync
        // returns.
        RVProxy.get(IMtopProxy.class).requestAsync(null, params, response -> async[0] = response);
        assertEquals("2", async[0].errorCode);
    }
}
