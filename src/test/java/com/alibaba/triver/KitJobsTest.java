/*
 * Exercises the mini-app container kit under Robolectric, against TradeTestSupport's local server.
 * openScreen opens a mini-app URL, builds TriverMainActivity from the intent that starts, and
 * pushes the first page. One test checks the title bar, loading view and error view from the view
 * factory. The other two drive the auth settings page and StatusUpdater, whose gateway calls are
 * answered from staged bodies and recorded in TradeTestSupport.requests. Scope state reaches the
 * code through the AppModel each test sets on the app and through KVStorageProxy.
 */
package com.alibaba.triver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.alibctriver.R;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.RVViewFactory;
import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.permission.api.proxy.AuthenticationProxy;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PermissionModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.container.TriverMainActivity;
import com.alibaba.triver.content.TriverTitleBar;
import com.alibaba.triver.open.widget.TRiverTitleView;
import com.alibaba.triver.support.ui.auth.settings.AuthStatusGetter;
import com.alibaba.triver.support.ui.auth.settings.AuthorizeSettingRender;
import com.alibaba.triver.support.ui.auth.settings.StatusItemEntity;
import com.alibaba.triver.support.ui.auth.settings.StatusUpdater;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The container kit: the views the container screen shows, the auth settings screen and its JS API. */
@RunWith(RobolectricTestRunner.class)
public class KitJobsTest {

    private static final String APP_ID = "3000000012345678";
    /**
     * The page param is URL-encoded, so the slashes of the page path arrive as %2F.
     */
    private static final String MINI_APP = "https://m.duanqu.com/?_ariver_appid=" + APP_ID + "&page=pages%2Findex%2Findex";

    @Before
    public void startServer() throws Exception {
        TradeTestSupport.start();
    }

    @After
    public void stopServer() {
        TradeTestSupport.stop();
    }

    /** The container screen as the program opens it, with its first page pushed. */
    private static TriverMainActivity openScreen() throws Exception {
        // initNecessary runs before openApp, so the container is set up by the time the app opens.
        Triver.initNecessary(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openApp only starts the container activity; the test builds that activity from the
        // intent itself.
        assertTrue(Triver.openApp(host, Uri.parse(MINI_APP), new Bundle()));
        TradeTestSupport.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        TriverMainActivity screen = Robolectric.buildActivity(TriverMainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The first page is pushed by hand, and the wait below ends once its title bar is in the
        // view tree.
        screen.activityHelper.getApp().pushPage(MINI_APP, new Bundle(), new Bundle());
        TradeTestSupport.await(() -> screen.findViewById(R.id.triver_title_bar_view) != null);
        return screen;
    }

    @Test
    public void theContainerScreenShowsTheTitleBarAndThePageLoadingAndErrorViews() throws Exception {
        TriverMainActivity screen = openScreen();
        App app = screen.activityHelper.getApp();
        Page page = app.getActivePage();
        View titleView = screen.findViewById(R.id.triver_title_bar_view);
        assertNotNull(titleView.findViewById(R.id.left_panel));
        assertTrue(page.getPageContext().getTitleBar() instanceof TriverTitleBar);
        // a colour given as an int reaches the bar as that colour, made opaque
        page.getPageContext().getTitleBar().setTitleColor(0x336699, false, false);
        assertEquals(0xFF336699, ((ColorDrawable) titleView.findViewById(R.id.titlebar).getBackground()).getColor());
        // the open title view shows a background colour set before any alpha opaque
        TRiverTitleView openTitle = new TRiverTitleView(screen);
        openTitle.setTitleBarBgColor(0xFF336699);
        // An alpha of 255 means the drawable kept the opaque colour set before any alpha change.
        assertEquals(255, openTitle.findViewById(R.id.titlebar).getBackground().getAlpha());

        RVViewFactory factory = RVProxy.get(RVViewFactory.class);
        // The loading view writes its message into triver_progressText.
        factory.createLoadingView(screen, page).show("loading", 0, true);
        TextView progress = screen.findViewById(R.id.triver_progressText);
        assertEquals("loading", progress.getText().toString());
        // the error view (its background colour parsed) covers the page with the code and message
        factory.createErrorView(screen).showErrorView(page, MINI_APP, 404, "not found", null);
        View error = screen.findViewById(R.id.previous_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The error code and message are joined in one text view with no separator, giving "404not
        // found".
        assertEquals("404not found", ((TextView) error.findViewById(R.id.wml_mapping_code)).getText().toString());
    }

    @Test
    public void theAuthSettingsScreenOpensAsAPageAndTheEntryApiAnswers() throws Exception {
        TriverMainActivity screen = openScreen();
        App app = screen.activityHelper.getApp();
        AppModel appModel = new AppModel();
        appModel.setAppInfoModel(new AppInfoModel());
        appModel.getAppInfoModel().setAppId(APP_ID);
        appModel.setPermissionModel(new PermissionModel());
        // Declares one native scope, whose display name comes from the permission model's scope
        // config.
        appModel.getPermissionModel().setNativeApiScopeConfig(JSONObject.parseObject("{\"location\":{\"name\":\"Where I am\"}}"));
        app.setData(AppModel.class, appModel);
        // Records the location scope as granted for the current user, so the settings page lists
        // it.
        RVProxy.get(AuthenticationProxy.class).setPermissionState(RVProxy.get(RVAccountService.class).getUserId(app), APP_ID, app, "location", app.getActivePage(), true);
        // the app's subscriptions come from the gateway's auth check
        TradeTestSupport.bodies.put("/gw/mtop.taobao.miniapp.auth.check/1.0/", TradeTestSupport.gatewayOk(JSONObject.parseObject(
                "{\"domainItems\":[{\"domainKey\":\"shop_news\",\"domainName\":\"Shop news\",\"status\":\"accept\"}]}")));
        TradeTestSupport.bodies.put("/gw/mtop.taobao.openlink.miniapp.resource.authChange/1.0/", TradeTestSupport.gatewayOk(new JSONObject()));
        // The trvNative URL makes the app push a native page rendered by AuthorizeSettingRender.
        Page settings = app.pushPage("trvNative://authorize/settings", new Bundle(), new Bundle());
        assertTrue(settings.getRender() instanceof AuthorizeSettingRender);
        settings.getRender().load(new LoadParams());
        ExpandableListView list = settings.getRender().getView().findViewById(R.id.trv_expand_list);
        // The groups appear only once the auth check's answer has come back, so the test waits
        // before counting.
        TradeTestSupport.await(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        // There are two groups: the granted native scope first, then the subscription from the
        // gateway.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        TextView name = list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.triver_scope_name);
        assertEquals("Where I am", name.getText().toString());
        TextView subscription = list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.triver_scope_name);
        assertEquals("Shop news", subscription.getText().toString());
        // switching the subscription off is saved through the gateway when the page pauses
        list.performItemClick(null, 1, 1);
        // The change is sent only when the page pauses, so onPause is what triggers the authChange
        // request.
        settings.getRender().onPause();
        TradeTestSupport.await(() -> TradeTestSupport.requests.stream().anyMatch(r -> r.startsWith("/gw/mtop.taobao.openlink.miniapp.resource.authChange/")));
        String saved = TradeTestSupport.requests.stream().filter(r -> r.contains("authChange")).findFirst().get();
        // The saved request carries the subscription key and its new "reject" status.
        assertTrue(saved, saved.contains("shop_news") && saved.contains("reject"));

        StringBuilder answer = new StringBuilder();
        // The callback appends the answer whichever of its three methods the bridge uses, so the
        // assertion sees one JSON text.
        NativeBridge.getInstance().dispatch(app, "needShowAuthSettingEntry", null, new com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback() {
            public void sendBridgeResponse(com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse r) {
                answer.append(r.get());
            }
            public void sendJSONResponse(com.alibaba.fastjson.JSONObject r) {
                answer.append(r);
            }
            public void sendJSONResponse(com.alibaba.fastjson.JSONObject r, boolean keep) {
                answer.append(r);
            }
        });
        TradeTestSupport.await(() -> answer.length() > 0);
        assertEquals("{\"needShow\":true}", answer.toString());
    }

    @Test
    public void scopesRevokedWhileNoTokenIsStoredAreMarkedOffWhenTheNewTokenComes() throws Exception {
        App app = openScreen().activityHelper.getApp();
        AppModel appModel = new AppModel();
        appModel.setAppInfoModel(new AppInfoModel());
        appModel.getAppInfoModel().setAppId(APP_ID);
        app.setData(AppModel.class, appModel);
        KVStorageProxy storage = RVProxy.get(KVStorageProxy.class);
        // Storage keys are built from the app id and the scope name with "scope" appended.
        String grantedKey = AuthStatusGetter.buildStorageKey(APP_ID, "shop_orders" + "scope");
        String revokedKey = AuthStatusGetter.buildStorageKey(APP_ID, "shop_news" + "scope");
        // The revoked scope starts out stored as granted, so the test can see it turned off.
        storage.putString(APP_ID, revokedKey, "true");
        // no token is stored: the change asks the gateway for a new one
        TradeTestSupport.bodies.put("/gw/mtop.taobao.openlink.miniapp.auth.token.get/1.0/", TradeTestSupport.gatewayOk(JSONObject.parseObject("{\"accessToken\":\"t1\"}")));
        StatusItemEntity granted = new StatusItemEntity();
        granted.scopeName = "shop_orders";
        granted.hasAccess = true;
        StatusItemEntity revoked = new StatusItemEntity();
        revoked.scopeName = "shop_news";
        // The revoked item never sets hasAccess, and its key ends up as "false". The callback's
        // result is not checked; only storage is.
        new StatusUpdater(app).updateSettings(java.util.Arrays.asList(granted, revoked), (success, error) -> { });
        // Both keys are written asynchronously after the token arrives, so the test waits for both
        // values.
        TradeTestSupport.await(() -> "true".equals(storage.getString(APP_ID, grantedKey)) && "false".equals(storage.getString(APP_ID, revokedKey)));
        assertEquals("true", storage.getString(APP_ID, grantedKey));
        assertEquals("false", storage.getString(APP_ID, revokedKey));
    }
}
