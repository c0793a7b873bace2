/*
 * Tests MessageActivity, whose ViewPager shows appointment messages on page 0 and system messages
 * on page 1. Header tabs ll_user_message and ll_sys_message switch the pages and each carry a
 * count badge. One test reaches the screen the way a user does, replaying the intent that
 * MainActivity's message button started, with server data first set up through ZytClient. The
 * other builds the screen directly with count extras. The helpers list and row find a page's
 * ListView and render one of its rows to text.
 */
package com.zendeza.app.customer.ui.message;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.api.ZytClient;
import com.zendeza.app.customer.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /** Home's message button opens both tabs; a tap on a tab and a swipe switch pages; back opens MainActivity in its place; other keys pass on. */
    @Test
    public void homeMessageButtonShowsAppointmentAndSystemMessages() throws Exception {
        // login returns the token, which the direct API calls below need.
        String token = TestSupport.login("13800010001");
        // A booking made and cancelled leaves this user two appointment messages.
        ZytClient api = RestClient.getZytClient();
        // The cast to Object makes singletonMap a map with Object values for the request body; the
        // booking's id then goes to cancelAppointment.
        Map booked = (Map) api.makeAppointment(token, Collections.singletonMap("recordId", (Object) 3)).get("data");
        api.cancelAppointment(token, MapUtil.getInt(booked, "id"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_3_1).performClick();
        // The intent the home button started is replayed to build the screen as the app would show
        // it.
        final MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, TestSupport.nextStarted(main)).setup().get();
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        final ListView appointments = list(pager, 0);
        // Waits for exactly two appointment rows, the booking and its cancellation, and at least
        // one system row.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return appointments.getCount() == 2 && list(pager, 1).getCount() > 0;
            }
        });
        // Rows are joined, so the check does not depend on whether the submitted or the cancelled
        // message comes first.
        String rows = row(appointments, 0) + row(appointments, 1);
        assertTrue(rows, rows.contains("预约已提交   20") && rows.contains("预约已取消   20"));
        assertTrue(row(list(pager, 1), 0).contains("病友圈支持发布图片啦。"));

        // Tapping the system tab moves to page 1; the swipe then brings the pager back to page 0.
        screen.findViewById(R.id.ll_sys_message).performClick();
        assertEquals(1, pager.getCurrentItem());
        swipeRight(pager);
        assertEquals(0, pager.getCurrentItem());

        // dispatchKeyEvent returns false, so keys other than back are not consumed.
        assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back starts MainActivity and finishes this screen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Badges show the counts from the extras (without them both stay hidden) and hide when their page opens. */
    @Test
    public void badgesFollowCountExtrasAndHideOnTheirPage() throws Exception {
        TestSupport.login("13800010002");
        // Built without extras, so both badges stay GONE.
        MessageActivity plain = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.tv_user_message_count).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.tv_sys_message_count).getVisibility());

        Intent intent = new Intent().putExtra(MessageActivity.extra_message_count_user, 2)
                .putExtra(MessageActivity.extra_message_count_sys, 3);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        TextView user = (TextView) screen.findViewById(R.id.tv_user_message_count);
        TextView sys = (TextView) screen.findViewById(R.id.tv_sys_message_count);
        // 0 is View.VISIBLE, so "2 0 3 0" means the user badge shows 2, the system badge shows 3,
        // and both are visible.
        assertEquals("2 0 3 0", user.getText() + " " + user.getVisibility() + " " + sys.getText() + " " + sys.getVisibility());

        // Opening a page hides only that page's badge: the system tab hides sys, then the user tab
        // hides user.
        screen.findViewById(R.id.ll_sys_message).performClick();
        assertEquals(View.GONE, sys.getVisibility());
        assertEquals(View.VISIBLE, user.getVisibility());
        screen.findViewById(R.id.ll_user_message).performClick();
        assertEquals(View.GONE, user.getVisibility());
        assertEquals(View.GONE, sys.getVisibility());
    }

    /**
     * x runs through 10%, 35%, 60% and 85% of the width at half height, 20 ms apart; a rightward
     * drag takes the pager to the previous page.
     */
    private static void swipeRight(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], view.getWidth() * (0.1f + 0.25f * i), y, 0));
        }
    }

    /**
     * Assumes the pager's children are in page order, which holds while both pages are attached.
     */
    private static ListView list(ViewPager pager, int page) {
        return (ListView) pager.getChildAt(page).findViewById(R.id.listView);
    }

    /**
     * Renders a fresh row with a null convertView, so the result does not depend on what is laid
     * out on screen; it returns subject and content joined by "|".
     */
    private static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.tv_subject)).getText() + "|" + ((TextView) view.findViewById(R.id.tv_content)).getText();
    }
}
