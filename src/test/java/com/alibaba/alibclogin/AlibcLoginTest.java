package com.alibaba.alibclogin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.alibaba.fastjson.JSONObject;
import com.renvoro.nb_trade.auth.TopAuth;
import com.renvoro.nb_trade.callback.AuthCallback;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AlibcLoginTest {

    private final AtomicReference<String> result = new AtomicReference<>();
    private final AlibcLoginCallback callback = new AlibcLoginCallback() {
        @Override
        public void onSuccess(String openId, String nick) {
            result.set(openId + "/" + nick);
        }

        @Override
        public void onFailure(int code, String msg) {
            result.set("fail " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        TradeTestSupport.start();
    }

    @After
    public void tearDown() {
        MemberSDK.getService(LoginService.class).setSession(null);
        TradeTestSupport.stop();
    }

    @Test
    public void signInIsRefusedUntilASessionIsSetThenTopAuthGivesTheToken() throws Exception {
        AlibcLogin.getInstance().showLogin(callback);
        assertEquals("fail " + LoginService.NOT_SIGNED_IN, result.get());

        Session session = new Session();
        session.openId = "open1";
        session.nick = "nick1";
        MemberSDK.getService(LoginService.class).setSession(session);
        AlibcLogin.getInstance().showLogin(callback);
        assertEquals("open1/nick1", result.get());
        assertEquals("nick1", AlibcLogin.getInstance().getUserInfo().get("nick"));

        JSONObject token = new JSONObject();
        token.put("accessToken", "tok");
        token.put("expiresIn", "3600");
        TradeTestSupport.bodies.put("/gw/mtop.taobao.top.oauthtoken.generate/2.0/", TradeTestSupport.gatewayOk(token));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopAuth.showAuthDialog(activity, 0, "app", new AuthCallback() {
            @Override
            public void onSuccess(String accessToken, String expiresIn) {
                result.set(accessToken + " " + expiresIn);
            }

            @Override
            public void onError(String code, String msg) {
                result.set("error " + code);
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TradeTestSupport.await(() -> result.get().startsWith("tok"));
        assertEquals("tok 3600", result.get());
    }
}
