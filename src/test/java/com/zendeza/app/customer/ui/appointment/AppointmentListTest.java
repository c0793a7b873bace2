/*
 * Robolectric tests of the appointment list, the rating screen and the pay screen. Tests log in as
 * a given phone and set up appointments directly through ZytClient: book to create them, then
 * paidAppointment or cancelAppointment to move them between states. They then open
 * AppointmentActivity the way the app does and inspect its four tab lists inside a ViewPager. tab
 * waits until a page is current and holds the expected number of rows. assertRow checks the first
 * row's title and which action buttons show. drag simulates the touch gestures used both to swipe
 * between tabs and to pull a list up for its next page.
 */
package com.zendeza.app.customer.ui.appointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.api.ZytClient;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My appointments (AppointmentActivity, AppointmentFragment), their rating (AppointmentCommentActivity) and the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentListTest {
    /**
     * Calls pass DoctorApplication.token, so the appointments they create or change belong to the
     * user logged in by TestSupport.login.
     */
    private final ZytClient api = RestClient.getZytClient();

    @Test
    public void tabsListTheirStatusByTapAndSwipe() throws Exception {
        TestSupport.login("13800006002"); // seeded with a done appointment (60)
        // From what the tests show, schedule 4 is the on-site registration with 王建国, 3 a video
        // visit with 王建国, and 5 a video visit with 李秀梅.
        book(4);
        api.paidAppointment(DoctorApplication.token, book(3));
        api.cancelAppointment(DoctorApplication.token, book(5));
        AppointmentActivity screen = open();
        // Tab 0 holds unpaid bookings with pay and cancel visible. Tab 1 holds paid ones with no
        // buttons. Tab 2 holds done ones with only the trace button. Tab 3 holds cancelled ones.
        assertRow(tab(screen, 0, 1), "王建国/现场挂号", View.VISIBLE, View.VISIBLE, View.GONE);
        screen.findViewById(R.id.rl_tab1).performClick();
        assertRow(tab(screen, 1, 1), "王建国/视频问诊", View.GONE, View.GONE, View.GONE);
        // A leftward drag from x 300 to x 40 swipes the pager from tab 1 on to tab 2.
        drag(screen.findViewById(R.id.viewPager), 300, 200, 40, 200);
        View done = assertRow(tab(screen, 2, 1), "王建国/视频问诊", View.GONE, View.GONE, View.VISIBLE);
        assertEquals("失眠一个月", text(done, R.id.appointment_remark));
        done.findViewById(R.id.appointment_trace).performClick();
        Intent comment = TestSupport.nextStarted(screen);
        assertEquals(AppointmentCommentActivity.class.getName(), comment.getComponent().getClassName());
        // The trace button opens rating for the seeded done appointment, whose id 60 is passed as
        // the "id" extra.
        assertEquals(60, comment.getIntExtra("id", 0));
        screen.findViewById(R.id.rl_tab3).performClick();
        assertRow(tab(screen, 3, 1), "李秀梅/视频问诊", View.GONE, View.GONE, View.GONE);
    }

    @Test
    public void payConfirmsAndMovesToPaidTab() throws Exception {
        TestSupport.login("13800006003");
        book(4);
        AppointmentActivity screen = open();
        // Paying shows a confirm dialog first. Accepting it shows a second dialog, recognised by
        // its yes button once it appears.
        tab(screen, 0, 1).getChildAt(0).findViewById(R.id.appointment_pay).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("优惠期，可免费咨询医生，无需付费", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog().findViewById(R.id.yes) != null;
            }
        });
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(text(success.getWindow().getDecorView(), R.id.message).startsWith("恭喜!预约成功了, 预约医生：王建国 预约时间："));
        success.findViewById(R.id.yes).performClick();
        // Once paid, the booking leaves tab 0, which is then expected to list no rows.
        tab(screen, 0, 0);
        screen.findViewById(R.id.rl_tab1).performClick();
        assertRow(tab(screen, 1, 1), "王建国/现场挂号", View.GONE, View.GONE, View.GONE);
    }

    @Test
    public void cancelRemovesAndCancelledTabPages() throws Exception {
        TestSupport.login("13800006004");
        // Eleven cancelled bookings, plus the one cancelled through the screen below, make 12 in
        // the cancelled tab. That is more than the 10 rows of its first page.
        for (int i = 0; i < 11; i++) {
            api.cancelAppointment(DoctorApplication.token, book(4));
        }
        book(4);
        AppointmentActivity screen = open();
        final View row = tab(screen, 0, 1).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.appointment_remark).getVisibility());
        // Books schedule 5 with a remark while the screen is open, so the reload after the cancel
        // shows a row whose remark must become visible.
        Map vo = new HashMap();
        vo.put("recordId", 5);
        vo.put("remark", "复诊");
        api.makeAppointment(DoctorApplication.token, vo);
        row.findViewById(R.id.appointment_cancel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认取消预约?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the reloaded tab shows the other appointment's remark in the reused row
        TestSupport.waitFor(() -> "复诊".equals(text(tab(screen, 0, 1).getChildAt(0), R.id.appointment_remark)));
        assertEquals(View.VISIBLE, tab(screen, 0, 1).getChildAt(0).findViewById(R.id.appointment_remark).getVisibility());
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rl_tab3).performClick();
        final ListView cancelled = tab(screen, 3, 10);
        // The first page of the cancelled tab shows 10 rows. Pulling up adds the remaining 2,
        // giving 12, and a further load reports that there is no more content.
        pullUp(cancelled);
        tab(screen, 3, 12);
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());
        // back on the tab, the first page reloads and the next pull up brings the second again
        screen.findViewById(R.id.rl_tab2).performClick();
        screen.findViewById(R.id.rl_tab3).performClick();
        tab(screen, 3, 10);
        pullUp(cancelled);
        tab(screen, 3, 12);
    }

    private static void pullUp(final ListView list) throws Exception {
        // Scrolls to index 9, the last of a 10-row page, and waits until it is visible, so that
        // the upward drag lands at the list's end.
        list.setSelection(9);
        TestSupport.waitFor(() -> list.getLastVisiblePosition() == 9);
        // The drag goes to the list's parent, which handles the pull, moving up from y 300 to y
        // 60.
        drag((View) list.getParent(), 100, 300, 100, 60);
    }

    @Test
    public void rateSendsClearsAndCloses() throws Exception {
        TestSupport.login("13800006002");
        AppointmentCommentActivity rate = Robolectric.buildActivity(AppointmentCommentActivity.class, started(AppointmentCommentActivity.class, 60)).setup().get();
        RatingBar[] bars = {(RatingBar) rate.findViewById(R.id.rb0), (RatingBar) rate.findViewById(R.id.rb1), (RatingBar) rate.findViewById(R.id.rb2)};
        EditText remark = (EditText) rate.findViewById(R.id.remark);
        // Clear must reset all three rating bars to 0 and empty the remark.
        for (RatingBar bar : bars) bar.setRating(4);
        remark.setText("医生很耐心");
        rate.findViewById(R.id.comment_clear).performClick();
        for (RatingBar bar : bars) assertEquals(0f, bar.getRating(), 0);
        assertEquals("", remark.getText().toString());
        bars[0].setRating(5);
        remark.setText("讲解清楚");
        rate.findViewById(R.id.comment_submit).performClick();
        waitToast("评价成功");
        // A successful rating finishes the screen.
        assertTrue(rate.isFinishing());
        // someone else's appointment: refused, the screen stays
        AppointmentCommentActivity other = Robolectric.buildActivity(AppointmentCommentActivity.class, started(AppointmentCommentActivity.class, 1)).setup().get();
        other.findViewById(R.id.comment_submit).performClick();
        waitToast("评价失败，重新试试");
        assertFalse(other.isFinishing());
    }

    @Test
    public void payScreenShowsItsTwoButtons() throws Exception {
        // No login is done here. Clicking either button must neither start an activity nor finish
        // the screen.
        AppointmentPayActivity pay = Robolectric.buildActivity(AppointmentPayActivity.class, started(AppointmentPayActivity.class, 1)).setup().get();
        assertEquals("支付宝支付", text(pay.getWindow().getDecorView(), R.id.btn_alipay));
        assertEquals("微信支付", text(pay.getWindow().getDecorView(), R.id.btn_weixin));
        pay.findViewById(R.id.btn_alipay).performClick();
        pay.findViewById(R.id.btn_weixin).performClick();
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
    }

    /**
     * Sends the schedule id as recordId and returns the new appointment's id, read from the "data"
     * map of the reply, for later pay or cancel calls.
     */
    private int book(int schedule) {
        Map vo = new HashMap();
        vo.put("recordId", schedule);
        return MapUtil.getInt((Map) api.makeAppointment(DoctorApplication.token, vo).get("data"), "id");
    }

    /** The intent the screen's own startActivity(context, id, ...) sends. */
    private static Intent started(Class<?> screen, int id) throws Exception {
        // A plain activity calls the screen's own static starter, and the intent it records is
        // returned, so extras match exactly what the app sends.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        if (screen == AppointmentCommentActivity.class) AppointmentCommentActivity.startActivity(from, id, "预约信息");
        else AppointmentPayActivity.startActivity(from, id);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opened as the booking screen opens it. */
    private static AppointmentActivity open() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppointmentActivity.startActivity(from, 1);
        return Robolectric.buildActivity(AppointmentActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The list of tab i once it shows the given number of appointments. */
    private static ListView tab(AppointmentActivity screen, final int i, final int rows) throws Exception {
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        // A one-element array lets the anonymous Callable hand the found list back out.
        final ListView[] list = new ListView[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int c = 0; c < pager.getChildCount(); c++) {
                    View page = pager.getChildAt(c);
                    // ViewPager places page i at left i × width. Width must be above 0 because
                    // before layout every left is 0, and page 0 would then match any i.
                    if (pager.getWidth() > 0 && page.getLeft() == i * pager.getWidth()) {
                        list[0] = ((PullToRefreshListView) page.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
                    }
                }
                // The tab must be current, hold exactly the given count, and have at least one row
                // laid out, so callers can read getChildAt(0) safely; rows of 0 skips that last
                // check.
                return pager.getCurrentItem() == i && list[0] != null && list[0].getCount() == rows && (rows == 0 || list[0].getChildCount() > 0);
            }
        });
        return list[0];
    }

    private static View assertRow(ListView list, String title, int pay, int cancel, int message) {
        // Only the first visible row is checked.
        View row = list.getChildAt(0);
        assertEquals(title, text(row, R.id.appointment_title));
        assertEquals(pay, row.findViewById(R.id.appointment_pay).getVisibility());
        assertEquals(cancel, row.findViewById(R.id.appointment_cancel).getVisibility());
        assertEquals(message, row.findViewById(R.id.appointment_trace).getVisibility());
        return row;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void waitToast(final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void drag(View view, float x0, float y0, float x2, float y2) {
        // Both downTime and each event time start from the same uptime, so the events form one
        // gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Six moves are spread evenly from start to end, 10 ms apart. For example, from x 300 to x
        // 40, step 3 is at 300 + (−260)·3/6 = 170.
        for (int k = 1; k <= 6; k++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x0 + (x2 - x0) * k / 6, y0 + (y2 - y0) * k / 6, 0));
        }
        // The gesture ends 70 ms after the down event, 10 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x2, y2, 0));
    }
}
