/*
 * Tests the doctor lists on MainActivity's tab 1 (inquiry) and tab 2 (video), plus the disease
 * filter and keyword search. openTab logs in a per-tab user, clicks the tab button and waits for
 * the fragment tagged with the tab number to show a first page of 10 doctors. It also sets the
 * main and root fields that the other helpers read, so each test calls it first. Rows are found
 * through the doctor map each row view carries as its tag, pulls are synthesised as raw touch
 * events by drag, and asynchronous loads are awaited with TestSupport.waitFor.
 */
package com.zendeza.app.customer.ui.doctor;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.thirdparty.easemob.chatuidemo.activity.ChatActivity;
import com.zendeza.app.customer.ui.MainActivity;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The doctor lists of MainActivity's tabs 1 and 2, the disease filter and the keyword search. */
@RunWith(RobolectricTestRunner.class)
public class DoctorFindFragmentTest {

    private MainActivity main;
    private View root;

    @Test
    public void inquiryTabGatesChatOpensDoctorAndFiltersByDisease() throws Exception {
        final ListView list = openTab(1);
        // row only searches laid-out children, so doctors 1 and 2 must be on screen in the first
        // page.
        View idle = row(list, 1), busy = row(list, 2);
        assertEquals("空闲中", text(idle, R.id.doctor_status));
        assertEquals("忙绿中", text(busy, R.id.doctor_status));
        // The inquiry tab hides the weekday line; the chat button is disabled for the busy doctor
        // and enabled for the idle one.
        assertEquals(View.GONE, idle.findViewById(R.id.doctor_week_index).getVisibility());
        assertFalse(busy.findViewById(R.id.doctor_click_free_inquiry).isEnabled());
        assertTrue(idle.findViewById(R.id.doctor_click_free_inquiry).isEnabled());
        idle.findViewById(R.id.doctor_click_free_inquiry).performClick();
        Intent chat = TestSupport.nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("d1", chat.getStringExtra("userId"));

        // Tapping the row itself, not its chat button, opens the doctor detail with that doctor's
        // id.
        list.performItemClick(busy, list.getPositionForView(busy), 0);
        assertEquals(2, TestSupport.nextStarted(main).getIntExtra("id", 0));

        root.findViewById(R.id.category).performClick();
        Intent pick = TestSupport.nextStarted(main);
        // The picker is built from the recorded intent so its result can be routed back to main
        // with receiveResult.
        DiseaseCategoryActivity category = Robolectric.buildActivity(DiseaseCategoryActivity.class, pick).setup().get();
        final ListView parents = (ListView) category.findViewById(R.id.parentListView);
        final ListView children = (ListView) category.findViewById(R.id.childListView);
        // Waits for the parent categories and for the two children of the first parent.
        TestSupport.waitFor(() -> parents.getChildCount() > 1 && children.getChildCount() == 2);
        assertEquals("神经内科", text(parents.getChildAt(0), R.id.name));
        assertEquals("偏头痛", text(children.getChildAt(0), R.id.name));
        // Choosing the second parent reloads the child list with that parent's diseases.
        parents.performItemClick(parents.getChildAt(1), 1, 1);
        TestSupport.waitFor(() -> children.getChildCount() > 0 && text(children.getChildAt(0), R.id.name).equals("高血压"));
        children.performItemClick(children.getChildAt(0), 0, 0);
        // Picking a child finishes the picker, leaving a result code and intent on its shadow.
        assertTrue(category.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
        // The filtered list is shorter than a full page of 10, and every visible row's specialty
        // text contains the chosen disease.
        TestSupport.waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getCount() < 10 && everyRow(list, "高血压"));
        assertEquals("高血压", text(root, R.id.sicknessName));

        // a disease that no doctor treats empties the list
        root.findViewById(R.id.category).performClick();
        // Delivers a picker-style result directly, with code 101 and name and id extras, for
        // disease id 99.
        shadowOf(main).receiveResult(TestSupport.nextStarted(main), 101, new Intent().putExtra("name", "甲亢").putExtra("id", 99));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("甲亢", text(root, R.id.sicknessName));
    }

    @Test
    public void videoTabShowsVisitsAndDaysAndPagesByPulling() throws Exception {
        final ListView list = openTab(2);
        View first = row(list, 1);
        // The video tab shows a visit count such as "12人就诊" and the bookable weekdays, and it
        // hides status and chat.
        assertTrue(text(first, R.id.doctor_video_count).matches("\\d+人就诊"));
        assertEquals("可预约时间： 周一 周三 周五", text(first, R.id.doctor_week_index));
        assertEquals(View.GONE, first.findViewById(R.id.doctor_status).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.doctor_click_free_inquiry).getVisibility());
        // Passing first as the convertView rebinds it in place to position 6, whose doctor has no
        // days. The weekday text must be cleared, not left from the earlier binding.
        list.getAdapter().getView(6, first, list); // the row view reused for 杨帆, who has no days
        assertEquals("", text(first, R.id.doctor_week_index));

        // Scrolls to the last of the 10 rows, then drags up to load the next page.
        list.setSelection(9);
        drag(-200);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 10);
        // The first item is still doctor 1, so the new page was appended rather than replacing the
        // list, and it was the last page.
        assertEquals(1, MapUtil.getInt((Map) list.getAdapter().getItem(0), "id"));
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());

        // shown again, as a pager shows its page: the first page reloads and paging goes on from it
        main.getSupportFragmentManager().findFragmentByTag("2").setUserVisibleHint(true);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);
        list.setSelection(9);
        drag(-200);
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 10);

        // A downward drag from the top refreshes back to the first page of 10.
        list.setSelection(0);
        drag(200);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10);
    }

    @Test
    public void searchRefusesEmptyKeyAndShowsFoundDoctors() throws Exception {
        openTab(1);
        root.findViewById(R.id.search).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.search_bar_view).getVisibility());
        // With the search bar open and the query empty, submit only shows the toast and starts
        // nothing.
        root.findViewById(R.id.search_submit).performClick();
        assertEquals("搜索框不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((EditText) root.findViewById(R.id.query)).setText("协和");
        root.findViewById(R.id.search_submit).performClick();
        Intent search = TestSupport.nextStarted(main);
        DoctorSearchActivity found = Robolectric.buildActivity(DoctorSearchActivity.class, search).setup().get();
        final ListView results = ((PullToRefreshListView) found.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
        TestSupport.waitFor(() -> results.getChildCount() == 1);
        View doctor = results.getChildAt(0);
        // A result row reads name, sex in brackets and title, separated by spaces.
        assertEquals("王建国 (男)   主任医师", text(doctor, R.id.doctor_name));
        assertEquals("北京协和医院", text(doctor, R.id.doctor_hospital));
        results.performItemClick(doctor, 0, 0);
        assertEquals(1, TestSupport.nextStarted(found).getIntExtra("id", 0));

        // a pull up past the last page keeps the results and shows no "not found"
        final PullToRefreshListView pull = (PullToRefreshListView) found.findViewById(R.id.mPullToRefreshListView);
        drag(pull, -200);
        // Child 2 of the pull view is polled until it shows the pull-up hint again, which marks
        // the end of the load; the single result stays and "not found" stays hidden.
        TestSupport.waitFor(() -> "上拉加载更多".equals(((TextView) pull.getChildAt(2)).getText().toString()));
        assertEquals(View.GONE, found.findViewById(R.id.search_result).getVisibility());
        assertEquals(1, results.getCount());
    }

    private ListView openTab(final int tag) throws Exception {
        // The login number ends with the tab number, so tab 1 and tab 2 each use their own seeded
        // user.
        TestSupport.login("1380000501" + tag);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tag == 1 ? R.id.btn1 : R.id.btn2).performClick();
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("" + tag) != null);
        root = main.getSupportFragmentManager().findFragmentByTag("" + tag).getView();
        final ListView list = puller().getRefreshableView();
        // Requires a full first page of 10 and at least two laid-out rows.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 10 && list.getChildCount() > 1);
        return list;
    }

    private PullToRefreshListView puller() {
        return (PullToRefreshListView) root.findViewById(R.id.mPullToRefreshListView);
    }

    /** Lets the list lay out, then drags a finger down (dy > 0) or up on it and lets go. */
    private void drag(int dy) {
        drag(puller(), dy);
    }

    private static void drag(PullToRefreshListView view, int dy) {
        // Idling 100 ms first gives the view a measured height. A downward drag starts 10 px from
        // the top and an upward one starts 10 px from the bottom. For example, with a height of
        // 800 and dy -200, the drag moves from 790 to 590 in four 50 px steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float y = dy > 0 ? 10 : view.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    private static View row(ListView list, int doctorId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row view's tag holds the doctor map that MapUtil reads the id from.
            if (MapUtil.getInt((Map) list.getChildAt(i).getTag(), "id") == doctorId) {
                return list.getChildAt(i);
            }
        }
        // Thrown when the doctor is not among the laid-out children, for instance when scrolled
        // off screen.
        throw new AssertionError("no row for doctor " + doctorId);
    }

    /**
     * Returns true for a list with no children; the caller checks getChildCount() > 0 first.
     */
    private static boolean everyRow(ListView list, String disease) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!text(list.getChildAt(i), R.id.doctor_best).contains(disease)) {
                return false;
            }
        }
        return true;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
