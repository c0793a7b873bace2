/*
 * Robolectric tests that drive MainActivity's home tab against the live REST backend. Each test
 * logs in an account, builds MainActivity through its whole start-up, and reads the view of the
 * fragment tagged "0". That view holds the banner pager, hot doctor grid, post list, shortcut
 * buttons and unread badge. Data arrives asynchronously, so assertions poll through
 * TestSupport.waitFor until lists fill or text changes. Server state is changed directly through
 * ZytClient and then observed in the UI after a pull to refresh. Taps are checked by popping the
 * next started intent from the activity's shadow, so each click needs its own read.
 */
package com.zendeza.app.customer.ui.home;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.api.ZytClient;
import com.zendeza.app.customer.thirdparty.easemob.chatuidemo.activity.ChatActivity;
import com.zendeza.app.customer.ui.MainActivity;
import com.zendeza.app.customer.ui.appointment.AppointmentActivity;
import com.zendeza.app.customer.ui.doctor.DoctorDetailActivity;
import com.zendeza.app.customer.ui.forum.ForumIntroActivity;
import com.zendeza.app.customer.ui.forum.MessageDetailActivity;
import com.zendeza.app.customer.ui.message.MessageActivity;
import com.zendeza.app.customer.ui.record.MyMedicalHistoryActivity;
import com.zendeza.app.customer.ui.record.MySymMedListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Kept as a field so a test can later drive pause, stop, destroy or restart on the same
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View home;

    /**
     * Login comes first so the fragment's first loads use this account's token; setup() runs
     * create through resume, and "0" is the tag the home fragment is looked up by.
     */
    private void startHome(String phone) {
        TestSupport.login(phone);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        home = main.getSupportFragmentManager().findFragmentByTag("0").getView();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent the click started, or null when it started none, since the shadow pops
     * started intents oldest first.
     */
    private Intent click(int id) {
        home.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Four events at x 100 with y 10, 150, 300, 300, spaced 50 ms apart and sharing down time t: a
     * 290-pixel downward drag, then a release at the same spot.
     */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 150, 300, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
    }

    /** Banner with dots, appointment line, hot doctors and posts; pull to refresh reloads; taps open the screens. */
    @Test
    public void homeTab() throws Exception {
        startHome("13800004101");
        final ViewPager pager = (ViewPager) home.findViewById(R.id.myvp);
        final GridView doctors = (GridView) home.findViewById(R.id.hotDoctorGridView);
        final ListView posts = (ListView) home.findViewById(R.id.patientCircleListView);
        // The banner, both lists and the appointment line load independently, so the wait covers
        // all four before anything is asserted.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && doctors.getCount() > 0 && posts.getCount() > 0 && text(R.id.appointment_name).length() > 0;
            }
        });
        // Two banner pages, and the dot container vb holds one child per page, so it also has two.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.vb)).getChildCount());
        // The account has no paid appointment yet, so the line shows the placeholder text.
        assertEquals("暂时没有已支付的预约", text(R.id.appointment_name));

        // a paid video visit appears after a pull to refresh, which then stops its indicator
        ZytClient api = RestClient.getZytClient();
        Map vo = new HashMap();
        vo.put("recordId", 3);
        // makeAppointment answers with an envelope whose "data" map carries the new booking's id,
        // which paidAppointment needs to mark it paid.
        Map made = (Map) api.makeAppointment(DoctorApplication.token, vo).get("data");
        api.paidAppointment(DoctorApplication.token, MapUtil.getInt(made, "id"));
        // Captured so the wait below can tell that the refresh swapped in a new banner adapter.
        final PagerAdapter before = pager.getAdapter();
        final ViewGroup refresh = (ViewGroup) home.findViewById(R.id.refresh_root);
        pullDown(refresh);
        // Read right after the gesture, before any answer arrives, when the header's first child
        // shows the busy label.
        assertEquals("正在刷新...", ((TextView) refresh.getChildAt(0)).getText().toString());
        // The banner still answers taps during the refresh, and the started intent carries the
        // page address in "url".
        pager.getChildAt(0).performClick(); // a banner tapped while the refresh is under way
        assertEquals("http://api.service.example:8181/page/1.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // The refresh counts as done only when all three hold: the paid visit's doctor is on the
        // line, the banner adapter is replaced, and the header shows its idle label again.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(R.id.appointment_name).endsWith("王建国") && pager.getAdapter() != before
                        && "下拉刷新".equals(((TextView) refresh.getChildAt(0)).getText().toString());
            }
        });
        // Expected shape: a yyyy-MM-dd date, a start and end time joined by a dash, then the
        // doctor's name.
        assertTrue(text(R.id.appointment_name).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d-\\d\\d:\\d\\d 王建国"));

        pager.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://api.service.example:8181/page/1.html", web.getStringExtra("url"));

        // Position 1 is the second doctor; the started intent's "id" extra must match that item's
        // "id".
        doctors.performItemClick(doctors.getChildAt(1), 1, 1);
        Intent doctor = shadowOf(main).getNextStartedActivity();
        assertEquals(DoctorDetailActivity.class.getName(), doctor.getComponent().getClassName());
        assertEquals(MapUtil.getInt((Map) doctors.getItemAtPosition(1), "id"), doctor.getIntExtra("id", 0));

        posts.performItemClick(posts.getChildAt(1), 1, 1);
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(MapUtil.getInt((Map) posts.getItemAtPosition(1), "id"), post.getIntExtra("id", 0));

        // refreshed, then the screen closes before the answers come: they arrive without a crash
        pullDown(refresh);
        // The activity is destroyed while the refresh requests from the pull above are still in
        // flight.
        controller.pause().stop().destroy();
        // Waits 1.5 s of wall time so the late answers land after destroy; the test passes as long
        // as nothing throws meanwhile.
        final long until = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
    }

    /** The nine shortcut buttons: two switch tabs, seven open their screens. */
    @Test
    public void shortcutsOpenTheirScreens() throws Exception {
        startHome("13800004102");
        // ids, screens and tags are parallel arrays read at the same index; getIntExtra's default
        // -1 is what gets compared, so a -1 entry passes when the intent has no "tag" extra.
        int[] ids = {R.id.button_1_2, R.id.button_2_0, R.id.button_2_1, R.id.button_2_2, R.id.button_3_1, R.id.button_3_2};
        Class[] screens = {ForumIntroActivity.class, MySymMedListActivity.class, MySymMedListActivity.class,
                MyMedicalHistoryActivity.class, MessageActivity.class, AppointmentActivity.class};
        int[] tags = {-1, 0, 1, 2, -1, 1};
        for (int i = 0; i < ids.length; i++) {
            Intent next = click(ids[i]);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(tags[i], next.getIntExtra("tag", -1));
        }
        // The chat shortcut starts ChatActivity with a fixed user id and display name as extras.
        Intent chat = click(R.id.button_3_0);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("a20", chat.getStringExtra("userId"));
        assertEquals("客服问答", chat.getStringExtra("userName"));

        // These two shortcuts start no screen; each selects a bottom tab button of MainActivity,
        // btn1 and btn2.
        home.findViewById(R.id.button_1_0).performClick();
        assertTrue(main.findViewById(R.id.btn1).isSelected());
        home.findViewById(R.id.button_1_1).performClick();
        assertTrue(main.findViewById(R.id.btn2).isSelected());
    }

    /** The badge shows unread system plus appointment messages, hands both to 消息, and hides when both are zero. */
    @Test
    public void badgeShowsUnreadSumAndHidesAtZero() throws Exception {
        // the test account has system notices and appointment messages from before
        startHome("13900000000");
        // Both counts come from the server under the current token, and the badge is expected to
        // show their sum.
        ZytClient api = RestClient.getZytClient();
        int system = MapUtil.getInt((Map) api.querySystemMessage(DoctorApplication.token, "1233444").get("data"), "system_notice");
        int appointment = MapUtil.getInt((Map) api.queryAppointmentMessage(DoctorApplication.token, "1233444").get("data"), "appointment");
        // Both must be non-zero, so the sum can't pass when only one count is shown.
        assertTrue(system > 0 && appointment > 0);
        final TextView badge = (TextView) home.findViewById(R.id.tv_message_count);
        final String sum = String.valueOf(system + appointment);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE && sum.equals(badge.getText().toString());
            }
        });
        // 消息 hands both counts to the message screen's tab badges
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, click(R.id.button_3_1)).setup().get();
        // Replaying the 消息 intent shows the appointment count on the user-message badge and the
        // system count on the system badge.
        assertEquals(String.valueOf(appointment), ((TextView) messages.findViewById(R.id.tv_user_message_count)).getText().toString());
        assertEquals(String.valueOf(system), ((TextView) messages.findViewById(R.id.tv_sys_message_count)).getText().toString());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.tv_user_message_count).getVisibility());
        assertEquals(View.VISIBLE, messages.findViewById(R.id.tv_sys_message_count).getVisibility());

        // a new user has nothing unread: back on the screen, the badge hides
        TestSupport.login("13800004103");
        // Restarting and resuming brings the screen back under the new login, and the badge is
        // expected to hide once that account's zero counts load.
        controller.pause().stop().restart().start().resume();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() != View.VISIBLE;
            }
        });
    }
}
