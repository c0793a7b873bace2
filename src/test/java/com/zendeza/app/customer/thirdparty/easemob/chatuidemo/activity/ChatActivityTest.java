/*
 * Drives ChatActivity under Robolectric after a real login, both the ways MainActivity opens it
 * and directly by intent. It checks sending text and that history survives reopening the chat. It
 * also checks how the peer's name reaches the title from the user cache, the database or a server
 * request, and that the account tab sends an invalid token to login.
 */
package com.zendeza.app.customer.thirdparty.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.makeapp.android.jpa.EntityUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.ui.MainActivity;
import com.zendeza.app.customer.ui.account.AccountLoginActivity;
import com.zendeza.app.customer.utils.user.User;
import com.zendeza.app.customer.utils.user.UserUtils;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** The nurse-station button opens the chat, typed text is sent (empty text is not); customer service reopens it. */
    @Test
    public void nurseStationChatSendsTextKeptForCustomerService() throws Exception {
        // Each test logs in with its own phone number.
        TestSupport.login("13800010004");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_3_0).performClick();
        ChatActivity chat = open(TestSupport.nextStarted(main));
        assertEquals("客服问答", title(chat));
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // Sends are measured against this count, so earlier rows do not matter.
        int before = list.getCount();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("  ");
        // Whitespace-only input adds no row.
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals(before, list.getCount());
        // The nanoTime suffix makes the text unique to this run, so finding it later proves it is
        // this message.
        String text = "请问复诊要带病历吗？" + System.nanoTime();
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
        assertEquals(before + 1, list.getCount());
        assertEquals("我：" + text, row(list, before));
        // A successful send empties the input.
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());

        main.findViewById(R.id.btn_service).performClick();
        chat = open(TestSupport.nextStarted(main));
        // The customer-service button opens a chat whose last row is the text sent above, so the
        // text is kept between openings.
        assertEquals("客服20", title(chat));
        list = (ListView) chat.findViewById(R.id.chat_list);
        assertEquals("我：" + text, row(list, list.getCount() - 1));

        main.findViewById(R.id.btn1).performClick();
        // Runs the tab switch before waiting for the doctor list to load.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView doctors = ((PullToRefreshListView) main.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return doctors.getCount() > 0;
            }
        });
        // Clicks the first doctor whose free-inquiry button is enabled; if none is, nextStarted
        // below times out.
        for (int i = 0; i < doctors.getCount(); i++) {
            // Builds a fresh row from the adapter, since off-screen rows have no view in the list.
            View button = doctors.getAdapter().getView(i, null, doctors).findViewById(R.id.doctor_click_free_inquiry);
            if (button.isEnabled()) {
                button.performClick();
                break;
            }
        }
        chat = open(TestSupport.nextStarted(main));
        // The title is also the failure message, so a mismatch shows what was there.
        assertTrue(title(chat), title(chat).endsWith(" - 空闲中"));
    }

    /** Opened without a name, the chat asks imGetInfo once and stores the user; a cached user needs no request; unknown ones read 未知用户. */
    @Test
    public void peerNameComesFromCacheOrImGetInfo() throws Exception {
        TestSupport.login("13800010005");
        // Removing d2 from the in-memory cache forces the name request.
        UserUtils.getInstance().userMap.remove("d2");
        final ChatActivity fetched = open(chatWith("d2"));
        waitForTitle(fetched, "李秀梅");
        // The fetched name is also stored in the database.
        assertEquals("李秀梅", EntityUtil.querySingle(User.class, "userId", "d2").getName());

        Map user = new HashMap();
        user.put("id", "d3");
        user.put("name", "张主任");
        UserUtils.getInstance().updateUser(user);
        assertEquals("张主任", EntityUtil.querySingle(User.class, "userId", "d3").getName());
        // The title is read straight after setup without waiting, so a cached name must show at
        // once.
        assertEquals("张主任", title(open(chatWith("d3"))));

        waitForTitle(open(chatWith("d99")), "未知用户");
        // An unknown user is not added to the cache.
        assertTrue(!UserUtils.getInstance().userMap.containsKey("d99"));
    }

    /** checkUserIsValid (the account tab) sends a user whose token went bad to login. */
    @Test
    public void accountTabWithBadTokenGoesToLogin() throws Exception {
        // Sets only the static token, without the stored preference.
        DoctorApplication.token = "expired";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn3).performClick();
        assertEquals(AccountLoginActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
        assertEquals("账号token失效，请重新登陆", ShadowToast.getTextOfLatestToast());
    }

    private static Intent chatWith(String userId) {
        // The int id is the user id without its first character, so d2 gives 2 and d99 gives 99.
        return new Intent().putExtra("id", Integer.parseInt(userId.substring(1))).putExtra("userId", userId);
    }

    private static ChatActivity open(Intent intent) {
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private static String title(ChatActivity chat) {
        return ((TextView) chat.findViewById(R.id.chat_title)).getText().toString();
    }

    private static String row(ListView list, int position) {
        // Assumes each chat row view is a TextView; a null convert view forces a new one.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static void waitForTitle(final ChatActivity chat, final String name) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(title(chat));
            }
        });
    }
}
