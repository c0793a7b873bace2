/*
 * Robolectric tests of the phone-and-code login screen. Each test starts from a cleared static
 * token and a freshly built activity, then drives it by typing into fields and clicking views by
 * id. Results are read from the latest toast, from the next activity it starts, and from values it
 * saves with PreferencesUtil. A successful login is judged the same way everywhere, by
 * assertLoggedIn.
 */
package com.zendeza.app.customer.ui.account;

import android.content.Intent;
import android.widget.EditText;

import com.makeapp.android.util.PreferencesUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.ui.MainActivity;
import com.zendeza.app.customer.ui.home.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginActivityTest {
    /**
     * Rebuilt before every test by open(), so no test sees another's typed text or started
     * intents.
     */
    private AccountLoginActivity login;

    @Before
    public void open() {
        // Without this reset, a token left by an earlier test in the same JVM would let
        // assertNotNull in assertLoggedIn pass even if this login set nothing.
        DoctorApplication.token = null;
        // setup() runs the activity through create, start and resume, so its views exist before
        // the helpers look them up.
        login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    /**
     * Sending a code finishes asynchronously, so the latest toast is polled through
     * TestSupport.waitFor. The text must match exactly, so a later, different toast keeps it
     * waiting.
     */
    private static void waitForToast(final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void assertLoggedIn() throws Exception {
        // The started intent must target MainActivity with curIndex "home", and the token must be
        // both set in memory and saved under "token".
        Intent next = TestSupport.nextStarted(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home", next.getStringExtra("curIndex"));
        assertNotNull(DoctorApplication.token);
        assertEquals(DoctorApplication.token, PreferencesUtil.getString(login, "token"));
        assertTrue(PreferencesUtil.getString(login, "mUserName").startsWith("U"));
        assertTrue(PreferencesUtil.getString(login, "mPassword").length() > 0);
    }

    @Test
    public void codeAskedTypedAndAcceptedLogsIn() throws Exception {
        // The agree button is clicked before login because, as checksToast shows, the terms check
        // runs before any other input check.
        type(R.id.et_user_phone, "13800000102");
        click(R.id.click_get_verify_code);
        waitForToast("验证码发送成功");
        // The real code is fetched with TestSupport.smsCode for the same number the code was
        // requested for.
        type(R.id.et_verify_code, TestSupport.smsCode("13800000102"));
        click(R.id.agree_btn);
        click(R.id.btn_login);
        assertLoggedIn();
    }

    @Test
    public void testLoginButtonLogsIn() throws Exception {
        // The test login button needs no phone or code; the stored user name comes out as exactly
        // "U1".
        click(R.id.btn_login_test);
        assertLoggedIn();
        assertEquals("U1", PreferencesUtil.getString(login, "mUserName"));
        // a code asked for another phone afterwards waits for the user to type it
        type(R.id.et_user_phone, "13800000104");
        click(R.id.click_get_verify_code);
        waitForToast("验证码发送成功");
        // Requesting a code must not log in or open any other screen by itself.
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void checksToast() throws Exception {
        // The checks run in a fixed order: terms agreement, empty phone, phone format ("1234"
        // fails), then a code that is not 6 digits ("123" fails).
        click(R.id.btn_login);
        assertEquals("需要同意服务条款!", ShadowToast.getTextOfLatestToast());
        click(R.id.agree_btn);
        click(R.id.btn_login);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(R.id.et_user_phone, "1234");
        click(R.id.btn_login);
        assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
        type(R.id.et_user_phone, "13800000103");
        type(R.id.et_verify_code, "123");
        click(R.id.btn_login);
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast());
        click(R.id.click_get_verify_code);
        waitForToast("验证码发送成功");
        // A 6-digit code that surely differs from the sent one: "999999" if the real code is
        // "000000", otherwise "000000".
        String wrong = "000000".equals(TestSupport.smsCode("13800000103")) ? "999999" : "000000";
        type(R.id.et_verify_code, wrong);
        click(R.id.btn_login);
        waitForToast("登陆失败"); // the server checks the code: the app never gets it
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void termsLinkOpensPolicy() {
        click(R.id.policy_text);
        Intent next = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // toUri(0) turns the intent's data and extras into one string, so the check finds the page
        // name wherever the intent carries it.
        assertTrue(next.toUri(0).contains("policy.html"));
    }
}
