/*
 * Checks the module's sign-in calls against the one-pass login and captcha classes, whose outcomes
 * the tests set through static setters. setToken gives the carrier token and setVerified the
 * captcha result. Both hold their value statically, so the After method resets them to null.
 * Without that reset, one test's sign-in would carry into the next.
 */
package com.callato.mfhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.tencent.captchasdk.TCaptchaDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @After
    public void signOut() {
        OneKeyLoginManager.getInstance().setToken(null);
        TCaptchaDialog.setVerified(null, null);
    }

    /** authOnePass answers {status,error_code,error_message,token}: refused by the carrier, then with a session. */
    @Test
    public void authOnePassAnswersStatusAndToken() {
        WXPageActivity page = Jobs.startPage();
        Answers refused = new Answers();
        // With no token set, the answer is already there when the call returns: the size is
        // checked at once, with no looper run.
        Jobs.call(page, "authOnePass", refused);
        assertEquals(1, refused.size());
        JSONObject answer = JSON.parseObject((String) refused.get(0));
        assertEquals(0, answer.getIntValue("status"));
        assertEquals(1023, answer.getIntValue("error_code"));
        assertEquals("", answer.getString("token"));

        OneKeyLoginManager.getInstance().setToken("carrier-token-1");
        Answers signedIn = new Answers();
        Jobs.call(page, "authOnePass", signedIn);
        // closeOnePass comes before the size check, and the list still holds one entry: closing
        // added no second answer.
        Jobs.call(page, "closeOnePass");
        assertEquals(1, signedIn.size());
        answer = JSON.parseObject((String) signedIn.get(0));
        assertEquals(1, answer.getIntValue("status"));
        assertEquals(1000, answer.getIntValue("error_code"));
        assertEquals("carrier-token-1", answer.getString("token"));
    }

    /** openWebCode: a refused captcha answers nothing; a passed one answers the captcha's result. */
    @Test
    public void openWebCodeAnswersOnlyWhenVerified() {
        WXPageActivity page = Jobs.startPage();
        Answers answers = new Answers();
        Jobs.call(page, "openWebCode", answers);
        // Not verified means no answer at all, neither an empty value nor a failure value.
        assertTrue(answers.isEmpty());

        TCaptchaDialog.setVerified("ticket-1", "rand-1");
        // The same list is reused, so a size of 1 shows the refused call added nothing and the
        // verified call added exactly one JSONObject.
        Jobs.call(page, "openWebCode", answers);
        assertEquals(1, answers.size());
        JSONObject result = (JSONObject) answers.get(0);
        assertEquals(0, result.getIntValue("ret"));
        assertEquals("ticket-1", result.getString("ticket"));
        assertEquals("rand-1", result.getString("randstr"));
    }
}
