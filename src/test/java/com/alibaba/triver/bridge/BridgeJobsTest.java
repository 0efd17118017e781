/*
 * Calls the container's own JS APIs by name from the first page, or from the app, of a
 * mini-program opened with an ori_url start param. These cover storage, audio, device and log,
 * picker, biz, brand zone, pull refresh, live floating window and auth settings. When the answer
 * comes only after an outside event, such as a permission result, a trim-memory callback or a
 * picker click, send is used first and the event is driven afterwards. Answers.one() then waits
 * while the main looper runs. Robolectric shadows provide the media player, granted permissions,
 * started activities and registered receivers.
 */
package com.alibaba.triver.bridge;

import static com.alibaba.triver.bridge.BridgeTestSupport.call;
import static com.alibaba.triver.bridge.BridgeTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.alibctriver.AlibcNavigateCenter;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.activity.StartClientBundle;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.audio.AudioRecorderBridgeExtension;
import com.alibaba.triver.basic.picker.PickerFragment;
import com.alibaba.triver.container.TriverMainActivity;
import com.alibaba.triver.tblive.TLiveMiniBridgeExtension;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The container's own JS APIs, called by name on the first page of an opened mini-program. */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    /**
     * The screen is kept because tests deliver permission results to it and look up the picker in
     * its fragment manager.
     */
    private TriverMainActivity screen;
    private App app;
    private Page page;

    @Before
    public void setUp() throws Exception {
        TradeTestSupport.start();
        Bundle params = new Bundle();
        // ori_url is read back by originalRouteUrl in deviceAndLogApisAnswer.
        params.putString("ori_url", "https://m.example/origin");
        screen = BridgeTestSupport.open("", params);
        app = screen.getApp();
        page = BridgeTestSupport.firstPage(app, screen);
    }

    @After
    public void tearDown() {
        TradeTestSupport.stop();
    }

    /** The application the kernel was started with (the first test's, kept by its registry). */
    private static Application kernelApp() {
        // Local broadcasts have to use this application, the one the kernel was started with,
        // because it may differ from the current test's RuntimeEnvironment application.
        return RVProxy.get(RVEnvironmentService.class).getApplicationContext();
    }

    @Test
    public void storageKeepsValuesPerAppAndPluginAndSharedDataAnswersOnce() throws Exception {
        // set, get and info all act on the app's own storage, so the info's first key is the one
        // just set.
        assertEquals(true, call(page, "setTinyLocalStorage", "{'key':'k','data':'v1'}").get("success"));
        assertEquals("v1", call(page, "getTinyLocalStorage", "{'key':'k'}").get("data"));
        assertEquals("k", call(page, "getTinyLocalStorageInfo", null).getJSONArray("keys").getString(0));
        // a plugin's own space, not the app's; a page's own call is refused
        assertEquals(true, call(page, "setPluginStorage", "{'key':'k','data':'p1','__appxDomain':'2000'}").get("success"));
        // Reading with the same __appxDomain returns the plugin's value p1, not the app's v1 under
        // the same key.
        assertEquals("p1", call(page, "getPluginStorage", "{'key':'k','__appxDomain':'2000'}").get("data"));
        // Without __appxDomain the call is a page's own and is refused with error 2.
        assertEquals(2, call(page, "getPluginStorage", "{'key':'k'}").get("error"));
        // one answer for all keys; an empty value stops with an error
        assertEquals(true, call(page, "setSharedData", "{'data':{'a':'1','b':'2'}}").get("success"));
        assertEquals(11, call(page, "setSharedData", "{'data':{'a':'','b':'2'}}").get("error"));
    }

    @Test
    public void audioOptionsPlayersAndTheRecorderAnswer() throws Exception {
        // The option's title set here is read back by optionName.
        assertEquals(true, call(page, "setBackgroundAudioOption", "{'option':{'title':'song'}}").get("success"));
        assertEquals("song", call(page, "getBackgroundAudioOption", "{'optionName':'title'}").get("title"));
        // No audio has been downloaded, so downloadPercent is 0.
        assertEquals(0, call(page, "getBackgroundAudioPlayerState", null).getIntValue("downloadPercent"));
        // Monitoring creates player p1, which getForegroundAudioOption then reports as paused.
        assertEquals("p1", call(page, "startMonitorForegroundAudio", "{'audioPlayerID':'p1'}").get("audioPlayerID"));
        assertEquals(true, call(page, "getForegroundAudioOption", "{'audioPlayerID':'p1','optionName':'paused'}").get("paused"));
        // a player given a second source takes that one too (the device's player refuses calls in a wrong state, as a phone's does)
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        for (String song : new String[]{"https://cdn.example/a.mp3", "https://cdn.example/b.mp3"}) {
            // Each source is registered with the shadow before use: a 1000 ms duration and no
            // preparation delay, so the player can be prepared for that source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
            // The same player id p2 is given two sources in turn; both calls must succeed even
            // though the shadow emulates invalid-state errors.
            assertEquals(true, call(page, "setForegroundAudioOption", "{'audioPlayerID':'p2','option':{'src':'" + song + "'}}").get("success"));
        }
        // After both calls the player reports the second source.
        assertEquals("https://cdn.example/b.mp3", call(page, "getForegroundAudioOption", "{'audioPlayerID':'p2','optionName':'src'}").get("src"));
        // without the permissions the recorder asks for them and answers the user's refusal
        BridgeTestSupport.Answers refused = send(page, "startAudioRecord", null);
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        // -1 is Android's PERMISSION_DENIED, given for all three requested permissions under the
        // recorder's request code.
        screen.onRequestPermissionsResult(AudioRecorderBridgeExtension.REQUEST_AUDIO_RECORD_PERMISSION_CODE, asked, new int[]{-1, -1, -1});
        // The refusal is answered once, with error 4.
        assertEquals(4, refused.one().get("error"));
        // With all three permissions granted, the next start records right away, without asking.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(true, call(page, "startAudioRecord", null).get("success"));
        // a second start while recording is refused, once
        assertEquals(3, call(page, "startAudioRecord", null).get("error"));
        // Stopping answers the recording's temporary file, which is an .m4a.
        assertTrue(call(page, "stopAudioRecord", null).getString("tempFilePath").endsWith(".m4a"));
    }

    @Test
    public void deviceAndLogApisAnswer() throws Exception {
        // The monitor is started on the app node, not on the page.
        BridgeTestSupport.Answers warnings = send(app, "startMonitorMemoryWarning", null);
        // Level 5 is TRIM_MEMORY_RUNNING_MODERATE and 15 is TRIM_MEMORY_RUNNING_CRITICAL. one()
        // fails on more than one answer, so level 5 must produce none.
        RuntimeEnvironment.getApplication().onTrimMemory(5);
        RuntimeEnvironment.getApplication().onTrimMemory(15);
        assertEquals(15, warnings.one().get("level"));
        // The URL is the ori_url the app was launched with in setUp.
        assertEquals("https://m.example/origin", call(page, "originalRouteUrl", null).get("url"));
        assertTrue(call(page, "getServerTime", null).getLongValue("time") > 0);
        // no app takes sms: here
        assertEquals(3, call(page, "sendSMS", "{'mobile':'10086','content':'a&b'}").get("error"));
        // remoteLog with a biz type, a level and a message answers success.
        assertEquals(true, call(page, "remoteLog", "{'bizType':'b','logLevel':'info','message':'m'}").get("success"));
    }

    @Test
    public void thePickerAnswersTheChosenOptionOnce() throws Exception {
        // Index 1 is preselected, so confirming without changing it should choose the second
        // option.
        BridgeTestSupport.Answers answers = send(page, "beehiveOptionsPicker", "{'title':'t','optionsOne':['a','b'],'selectedOneIndex':1}");
        // The picker fragment is added only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found by its Picker tag in the screen's fragment manager.
        PickerFragment picker = (PickerFragment) screen.getFragmentManager().findFragmentByTag("Picker");
        // Pressing confirm in the dialog sends the single answer.
        picker.getDialog().findViewById(com.alibaba.alibctriver.R.id.picker_confirm).performClick();
        JSONObject chosen = answers.one();
        assertEquals(1, chosen.getIntValue("selectedOneIndex"));
        assertEquals("b", chosen.get("selectedOneOption"));
    }

    @Test
    public void bizAndMiniProgramApisAnswer() throws Exception {
        JSONObject id = call(page, "tb.getDeviceId", null);
        // A 32-character id.
        assertEquals(32, id.getString("deviceId").length());
        // The tb. name and the plain name answer an equal JSON object.
        assertEquals(id, call(page, "getDeviceId", null));
        assertEquals(true, call(page, "setActionSheet", "{'menuList':[{'name':'a'}],'menuTitle':'t'}").get("success"));
        assertEquals("release", call(page, "getRunScene", null).get("envVersion"));
        // Preloading a plugin batch answers error -1.
        assertEquals(-1, call(page, "preloadPluginBatch", "{'plugins':['2000@1.0.0']}").get("error"));
        // the program's push-page point hands a mini-program outside the trade config to the host's navigators
        List<String> opened = new ArrayList<>();
        // List.add returns true, so this navigator takes every link it is given and records it.
        AlibcNavigateCenter.registerNavigateUrl((context, url) -> opened.add(url));
        assertEquals(true, call(page, "navigateToMiniProgram", "{'appId':'3000000099999999'}").get("success"));
        // The last recorded link carries the target's _ariver_appid; the assertion message lists
        // every recorded link if it fails.
        assertTrue(opened.toString(), opened.get(opened.size() - 1).contains("_ariver_appid=3000000099999999"));
    }

    @Test
    public void aBrandZoneAskedForItsStatusIsHeardUntilItsScreenCloses() throws Exception {
        assertEquals(true, call(page, "openBrandZone", "{'appId':'3000000077777777','needTargetAppStatus':true}").get("success"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // needTargetAppStatus is passed on in the started app's start params.
        assertTrue(next.getParcelableExtra("ariverStartBundle", StartClientBundle.class).startParams.getBoolean("needTargetAppStatus"));
        // Asking for the status registers exactly one status receiver on the application.
        assertEquals(1, statusReceivers());
        // the target's screen tells its status as it closes, and the bridge stops listening
        Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().destroy();
        // Idling the main looper delivers the broadcast, after which the receiver unregisters
        // itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, statusReceivers());
    }

    private static long statusReceivers() {
        // Counts the application's registered receivers that are
        // MiniProgramBridge.TargetAppStatusReceiver instances.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof MiniProgramBridge.TargetAppStatusReceiver).count();
    }

    @Test
    public void pullRefreshLiveAndAuthSettingApisAnswer() throws Exception {
        // a page started without pullRefresh can't be pulled (no NPE on the absent key)
        assertEquals(5, call(page, "startPullDownRefresh", null).get("error"));
        // No floating window has been shown yet.
        assertEquals(false, call(page, "isShowingFloatingWindow", null).get("isShow"));
        List<Intent> shown = new ArrayList<>();
        // The listener is on the kernel's application, where the bridge sends its local broadcast.
        LocalBroadcastManager.getInstance(kernelApp()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown.add(intent);
            }
        }, new IntentFilter(TLiveMiniBridgeExtension.TAOBAO_SHOW_FLOATING_WINDOW));
        assertEquals(true, call(page, "showFloatingWindow", "{'isShow':true}").get("success"));
        // The broadcast carries isShow true as given in the call.
        assertTrue(shown.get(0).getBooleanExtra("isShow", false));
        // an official app has no scopes to list
        assertEquals(false, call(page, "needShowAuthSettingEntry", null).get("needShow"));
    }
}
