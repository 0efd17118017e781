/*
 * A Robolectric test of the login notification path. A listener registered in setUp records logins
 * and logouts in the same list as the callback's answers, so the assertions check the order of
 * events as well as their content. The test calls showLogin before any session exists, then sets a
 * session and calls showLogin and logout. Between steps it waits on the list's size. tearDown
 * unregisters the listener and clears the session, so no state carries into another test.
 */
package com.alibaba.alibclogin;

import static org.junit.Assert.assertEquals;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.LoginService;
import com.alibaba.alibclogin.listener.AlibcLoginNotifyManager;
import com.alibaba.alibclogin.listener.ILoginListener;
import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;
import com.renvoro.nb_trade.core.TradeTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlibcLoginTest {

    /**
     * Shared by the listeners and the callback, in arrival order.
     */
    private final List<String> events = new ArrayList<>();
    private final ILoginListener listener = new ILoginListener() {
        @Override
        public void onLoginSuccess(String userId, String nick, String topAccessToken) {
            events.add("login " + userId + "/" + nick);
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }
    };
    private final AlibcLoginCallback callback = new AlibcLoginCallback() {
        @Override
        public void onSuccess(String openId, String nick) {
            events.add("ok " + openId + "/" + nick);
        }

        @Override
        public void onFailure(int code, String msg) {
            events.add("fail " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        TradeTestSupport.start();
        AlibcLoginNotifyManager.registerListener(listener);
    }

    @After
    public void tearDown() {
        AlibcLoginNotifyManager.unRegisterListener(listener);
        // Clears the session this test set, so the next test starts signed out.
        MemberSDK.getService(LoginService.class).setSession(null);
        TradeTestSupport.stop();
    }

    /** The receiver the SDK's init registers passes login and logout broadcasts to the listeners. */
    @Test
    public void loginAndLogoutBroadcastsReachTheRegisteredListener() throws Exception {
        // init comes after setUp has registered the listener. The receiver that init registers is
        // what forwards the broadcasts.
        TradeTestSupport.init(TradeTestSupport.config());
        AlibcLogin.getInstance().showLogin(callback);
        TradeTestSupport.await(() -> true);
        // With no session, the callback fails with the login service's NOT_SIGNED_IN code, and no
        // listener hears anything.
        assertEquals("[fail " + LoginService.NOT_SIGNED_IN + "]", events.toString());

        events.clear();
        Session session = new Session();
        session.openId = "open1";
        session.nick = "nick1";
        // The next showLogin finds this session and succeeds with its openId and nick.
        MemberSDK.getService(LoginService.class).setSession(session);
        // a listener waiting for one login unregisters itself inside its callback
        AlibcLoginNotifyManager.registerListener(new ILoginListener() {
            @Override
            public void onLoginSuccess(String userId, String nick, String topAccessToken) {
                events.add("once " + userId);
                // Unregistering inside the callback must not disturb delivery to the others. The
                // expected list shows it heard exactly one login.
                AlibcLoginNotifyManager.unRegisterListener(this);
            }

            @Override
            public void onLogout() {
            }
        });
        AlibcLogin.getInstance().showLogin(callback);
        // Three events: the callback's ok, then the login heard by each of the two listeners.
        TradeTestSupport.await(() -> events.size() == 3);
        AlibcLogin.getInstance().logout(callback);
        // Two more events: logout answers ok with a null openId and nick, then the setUp listener
        // hears the logout.
        TradeTestSupport.await(() -> events.size() == 5);
        assertEquals("[ok open1/nick1, login open1/nick1, once open1, ok null/null, logout]", events.toString());
    }
}
