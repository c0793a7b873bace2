/*
 * Robolectric tests of the main screen. start logs a phone number in through TestSupport, then
 * builds MainActivity. tab clicks a tab button and applies the fragment change at once, and
 * waitToast polls until the latest toast matches. The tests cover tab switching over fragments
 * tagged "0" to "3", the service button opening an assistant chat, back twice leaving the app, the
 * video login broadcast, a disease filter on tab 1 and the account tab's token check.
 * serviceWithoutIdleAssistantToasts locks the assistants on the server and frees assistant 20 in a
 * finally block, because mainScreen expects to find it idle.
 */
package com.zendeza.app.customer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.makeapp.android.util.PreferencesUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.thirdparty.easemob.chatuidemo.activity.ChatActivity;
import com.zendeza.app.customer.ui.account.AccountFragment;
import com.zendeza.app.customer.ui.account.AccountLoginActivity;
import com.zendeza.app.customer.ui.doctor.DoctorFindFragment;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start(String phone) {
        // The login comes before the build, so MainActivity already sees the logged-in user during
        // setup.
        TestSupport.login(phone);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Applies the tab's fragment show and hide at once, so findFragmentByTag, isHidden and
        // isVisible reflect the click.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    private static void waitToast(final String text) throws Exception {
        // Polls because the toast follows asynchronous work.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Tabs switch, the service button opens the idle assistant's chat, back twice leaves, the timer logs in to video. */
    @Test
    public void mainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The stored user name and password are set before MainActivity starts. The test later
        // waits for the video login broadcast.
        PreferencesUtil.put(app, "mUserName", "13800004001");
        PreferencesUtil.put(app, "mPassword", "secret");
        // A one-element array lets the anonymous receiver set a flag that the test reads later.
        final boolean[] videoLogin = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                videoLogin[0] = true;
            }
        }, new IntentFilter("MtcLoginOkNotification"));
        MainActivity main = start("13800004001");

        tab(main, R.id.btn2);
        assertTrue(main.findViewById(R.id.btn2).isSelected());
        // Switching tabs hides the previous fragment instead of removing it: "0" is still found,
        // and it is hidden.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2") instanceof DoctorFindFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0").isHidden());
        tab(main, R.id.btn1);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isVisible());
        tab(main, R.id.btn3);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("3") instanceof AccountFragment);
        assertFalse(main.findViewById(R.id.btn1).isSelected());

        main.findViewById(R.id.btn_service).performClick();
        Intent chat = TestSupport.nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The idle assistant found has id 20 and chat user id "a20". The same id 20 is released in
        // serviceWithoutIdleAssistantToasts.
        assertEquals(20, chat.getIntExtra("id", 0));
        assertEquals("a20", chat.getStringExtra("userId"));
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        assertEquals("客服20", ((TextView) chatScreen.findViewById(R.id.chat_title)).getText().toString());

        // The first back key from another tab only toasts and switches to tab 0.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出择医堂", ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.btn0).isSelected());
        // The switch to tab 0 is still a pending fragment transaction until it is executed here.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("0").isVisible());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second back key starts a HOME category intent, which sends the app to the
        // background.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Waits until the receiver registered above has seen MtcLoginOkNotification.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return videoLogin[0];
            }
        });
        // the account tab found the token valid: no login screen
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** A disease chosen for the doctor list filters the free-inquiry tab that opens with it. */
    @Test
    public void diseaseChoiceFiltersTheOpenedDoctorTab() throws Exception {
        MainActivity main = start("13800004004");
        // Opens tab 1 with the arguments given here. Only the list that results is checked.
        main.replaceInterface(1, 5, "糖尿病");
        main.getSupportFragmentManager().executePendingTransactions();
        final ListView list = ((PullToRefreshListView) main.getSupportFragmentManager().findFragmentByTag("1").getView()
                .findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls because the list fills asynchronously.
                return list.getAdapter().getCount() == 2; // 刘芳 and 吴静
            }
        });
    }

    /** The account tab sends a user whose token is no longer valid to login. */
    @Test
    public void accountTabWithInvalidTokenGoesToLogin() throws Exception {
        MainActivity main = start("13800004002");
        // The unknown token is set only after start, so it is first checked when the account tab
        // opens.
        DoctorApplication.token = "expired";
        tab(main, R.id.btn3);
        Intent login = TestSupport.nextStarted(main);
        assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("账号token失效，请重新登陆", ShadowToast.getTextOfLatestToast());
    }

    /** With no idle assistant the service button toasts and opens nothing. */
    @Test
    public void serviceWithoutIdleAssistantToasts() throws Exception {
        MainActivity main = start("13800004003");
        // Leaves no assistant idle. The finally block frees assistant 20 even when an assertion
        // fails, so other tests still find it.
        RestClient.getZytClient().lockAssistant(DoctorApplication.token);
        try {
            main.findViewById(R.id.btn_service).performClick();
            waitToast("未找到在线的客服，请稍后再试哦");
            // Nothing was started: the null shows no chat screen was opened.
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            RestClient.getZytClient().releaseAssistant(DoctorApplication.token, 20);
        }
    }

}
