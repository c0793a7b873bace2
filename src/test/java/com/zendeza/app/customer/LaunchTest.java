/*
 * Starts SplashActivity under Robolectric in each token situation and checks which screen it opens
 * next.
 */
package com.zendeza.app.customer;

import android.content.Intent;

import com.makeapp.android.util.PreferencesUtil;
import com.zendeza.app.customer.ui.MainActivity;
import com.zendeza.app.customer.ui.SplashActivity;
import com.zendeza.app.customer.ui.account.AccountLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static String launch() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Polls the main looper for up to 20 seconds until the splash has started an activity.
        Intent next = TestSupport.nextStarted(splash);
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutTokenSplashOpensLogin() throws Exception {
        assertEquals(AccountLoginActivity.class.getName(), launch());
    }

    @Test
    public void storedValidTokenOpensMain() throws Exception {
        // Logs in for real and stores the token the way the app does.
        TestSupport.login("13800000101");
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void failedChatReloginOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.LoginJustalk("U1", ""); // the re-login branch with no stored chat password
        // The result is read without waiting, so this branch must start the login screen
        // synchronously.
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedInvalidTokenOpensLogin() throws Exception {
        // Stores a token that is not one the server issued.
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "token", "expired");
        assertEquals(AccountLoginActivity.class.getName(), launch());
    }
}
