package com.zendeza.app.customer;

import android.content.Intent;

import com.zendeza.app.customer.ui.SplashActivity;
import com.zendeza.app.customer.ui.account.AccountLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void withoutTokenSplashOpensLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
