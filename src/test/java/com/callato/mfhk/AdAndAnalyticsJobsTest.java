/*
 * Tests the jobs that a WXPageActivity started by Jobs.startPage runs through Jobs.call. One test
 * opens the reward video ad screen and waits for the callback. Another sends trackEvent for a
 * login and a payment, then checks what each analytics SDK logged, read from ShadowLog by tag. The
 * last reads the device ids that getUtdid and getJPushId answer. Answers collects callback values
 * in call order.
 */
package com.callato.mfhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.ariver.commonability.file.MD5Util;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.callato.mfhk.ad.RewardVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdAndAnalyticsJobsTest {

    /** actionVideoAd opens the reward video screen; once the ad closes, the callback answers "" and the screen closes. */
    @Test
    public void actionVideoAdAnswersAfterTheAdScreen() {
        WXPageActivity page = Jobs.startPage();
        Answers answers = new Answers();
        Jobs.call(page, "actionVideoAd", answers);
        // The job starts the ad screen from the page, so its intent is read from the page's
        // shadow.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(RewardVideoAd.class.getName(), started.getComponent().getClassName());
        // The ad is filled before the screen is built from the intent that was started.
        TTAdSdk.fillNextRewardVideo();
        RewardVideoAd ad = Robolectric.buildActivity(RewardVideoAd.class, started).setup().get();
        // runToEndOfTasks also runs delayed tasks, so the ad can close and the callback can fire.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        Jobs.await(() -> !answers.isEmpty());
        assertEquals(Collections.singletonList(""), answers);
        assertTrue(ad.isFinishing());
    }

    /**
     * This returns the log messages for one tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** "login" signs the user in to Sensors by the uppercase MD5 of the uid and counts a Umeng register or login; "pay" a payment. */
    @Test
    public void trackEventReportsLoginAndPayment() {
        WXPageActivity page = Jobs.startPage();
        HashMap<String, String> login = new HashMap<>();
        login.put("uid", "10086");
        // With loginStatus "2", the test expects Umeng's __register event.
        login.put("loginStatus", "2");
        Jobs.call(page, "trackEvent", "login", login);
        HashMap<String, String> pay = new HashMap<>();
        pay.put("uid", "10086");
        pay.put("orderid", "o-9");
        pay.put("item", "vip");
        pay.put("amount", "19.9");
        Jobs.call(page, "trackEvent", "pay", pay);

        assertTrue(logs("HiAnalytics").stream().anyMatch(msg -> msg.startsWith("onEvent login") && msg.contains("uid=10086")));
        assertTrue(logs("SensorsDataAPI").contains("login " + MD5Util.getMD5String("10086").toUpperCase()));
        List<String> umeng = logs("MobclickAgent");
        // Exactly two Umeng events are expected: __register from the login and __finish_payment
        // from the payment.
        assertEquals(2, umeng.size());
        assertEquals("onEvent __register {userid=10086}", umeng.get(0));
        assertTrue(umeng.get(1).startsWith("onEvent __finish_payment"));
        assertTrue(umeng.get(1).contains("orderid=o-9") && umeng.get(1).contains("amount=19.9") && umeng.get(1).contains("item=vip"));
    }

    /** getUtdid: the device id is the Android id, utdid the trade SDK's; getJPushId: "" until JPush has registered the device. */
    @Test
    public void idsAnswerTheDevicesIds() {
        WXPageActivity page = Jobs.startPage();
        // The Android id is set before the call, so the job reads it.
        Settings.Secure.putString(page.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Answers answers = new Answers();
        Jobs.call(page, "getUtdid", answers);
        Jobs.call(page, "getJPushId", answers);

        // Answers follow the order of the calls: index 0 is from getUtdid and index 1 from
        // getJPushId.
        JSONObject ids = JSON.parseObject((String) answers.get(0));
        assertEquals("a1b2c3d4", ids.getString("deviceId"));
        assertEquals(AlibcTradeCommon.getUtdid(), ids.getString("utdid"));
        assertTrue(ids.containsKey("ua"));
        assertEquals("", JSON.parseObject((String) answers.get(1)).getString("jpushid"));
    }
}
