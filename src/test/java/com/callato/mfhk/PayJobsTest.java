package com.callato.mfhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.callato.mfhk.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    private static final String ORDER = "{\"appId\":\"YOUR_WECHAT_APP_ID\",\"partnerId\":\"1\",\"prepayId\":\"wx_prepay_1\","
            + "\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"packageExt\":\"Sign=WXPay\",\"paySign\":\"s\"}";

    /** The intent WeChat sends back to the app's pay screen with the payment's answer. */
    private static Intent fromWeChat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx_prepay_1";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        return new Intent().putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, 0)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, 0, "com.tencent.mm"));
    }

    /**
     * payByWX hands the order to the WeChat SDK (which finds no WeChat here and sends nothing); WeChat's answer comes
     * back through WXPayEntryActivity: errCode 0 is paid, any other code (-2: cancelled) is not.
     */
    @Test
    public void payByWXAnswersFromWeChatsResponse() {
        WXPageActivity page = Jobs.startPage();
        Answers answers = new Answers();
        Jobs.call(page, "payByWX", ORDER, answers);
        Jobs.await(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq")));

        WXPayEntryActivity paid = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(0)).create().get();
        WXPayEntryActivity cancelled = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(-2)).create().get();

        assertEquals(Arrays.asList(true, false), answers);
        assertTrue(paid.isFinishing() && cancelled.isFinishing());
    }

    /** payByTB: Alipay's PayTask runs off the main thread; its answer (unpaid here, not "9000") reaches the callback as false. */
    @Test
    public void payByTBAnswersFalseWhenUnpaid() {
        WXPageActivity page = Jobs.startPage();
        Answers answers = new Answers();
        Jobs.call(page, "payByTB", "app_id=1&method=alipay.trade.app.pay&sign=s", answers);
        Jobs.await(() -> !answers.isEmpty());
        assertEquals(Collections.singletonList(false), answers);
    }

    /** The pay SDK's two SHA-1 helpers answer the hex digest. */
    @Test
    public void sha1HexAnswersTheHexDigest() {
        String digest = "a9993e364706816aba3e25717850c26c9cd0d89d";
        assertEquals(digest, com.alipay.sdk.security.Sha1Util.sha1Hex("abc"));
        assertEquals(digest, com.alipay.sdk.util.CommonUtils.sha1Hex("abc"));
    }
}
