/*
 * Drives the appointment trace screen under Robolectric for a logged-in user whose seeded
 * appointment already holds one doctor entry. The test opens the screen through the activity's own
 * startActivity helper, then posts follow-ups through the dialog that the comment box opens. After
 * each step, waitUntil polls the box visibility, the adapter count and the laid-out child count
 * together, so assertions only run once the asynchronous reload has drawn every row. At the end,
 * the test hands the adapter convertViews from the opposite side to check that recycled rows
 * switch halves.
 */
package com.zendeza.app.customer.ui.appointment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An appointment's trace list and its follow-up box (CommentView / CommentDialog tag 2). */
@RunWith(RobolectricTestRunner.class)
public class AppointmentTraceTest {

    @Test
    public void followUpsShowUntilThreeThenBoxHides() throws Exception {
        TestSupport.login("13800006002"); // seeded appointment 60 with one doctor entry
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        AppointmentTraceActivity.startActivity(from, 60);
        // startActivity only records the intent on the shadow of the plain host activity, so the
        // trace activity is built from that recorded intent to carry the same extras, such as
        // appointment 60.
        AppointmentTraceActivity trace = Robolectric.buildActivity(AppointmentTraceActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        final View box = trace.findViewById(R.id.commentView);
        final ListView list = ((PullToRefreshListView) trace.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
        // Before any follow-up there is exactly one row, the doctor's entry, and the box is
        // visible.
        waitUntil(box, View.VISIBLE, list, 1);
        assertEquals("睡前一小时不要看手机。", ((TextView) list.getChildAt(0).findViewById(R.id.trace_doctor_remark)).getText().toString());
        // A doctor row hides its user half.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.trace_user_view).getVisibility());

        box.findViewById(R.id.hint_action).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("  ");
        // Whitespace-only text counts as empty, so the send is answered with the empty-comment
        // toast.
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        String[] asks = {"药吃完了还要复诊吗", "晚上还是睡不着", "可以加量吗"};
        for (int n = 1; n <= 3; n++) {
            box.findViewById(R.id.hint_action).performClick();
            dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edit)).setText(asks[n - 1]);
            dialog.findViewById(R.id.btn_send).performClick();
            // After the n-th follow-up the list holds n + 1 rows. The box stays while n < 3 and is
            // gone after the third, so n = 3 waits for GONE and 4 rows.
            waitUntil(box, n < 3 ? View.VISIBLE : View.GONE, list, n + 1);
            assertEquals("追问发布成功", ShadowToast.getTextOfLatestToast());
            // Row 0 is the doctor's entry, so row n is the follow-up just sent, and it hides the
            // doctor half.
            View row = list.getChildAt(n);
            assertEquals(asks[n - 1], ((TextView) row.findViewById(R.id.trace_user_remark)).getText().toString());
            assertEquals(View.GONE, row.findViewById(R.id.trace_doctor_view).getVisibility());
        }
        // a row reused for the other side shows that side
        View doctorRow = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals(View.VISIBLE, doctorRow.findViewById(R.id.trace_doctor_view).getVisibility());
        View userRow = list.getAdapter().getView(1, doctorRow, list);
        assertEquals(View.VISIBLE, userRow.findViewById(R.id.trace_user_view).getVisibility());
    }

    private static void waitUntil(final View box, final int visibility, final ListView list, final int rows) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Comparing getChildCount with the row count ensures every row is laid out, so
                // getChildAt(n) in the caller is not null.
                return box.getVisibility() == visibility && list.getCount() == rows && list.getChildCount() == rows;
            }
        });
    }
}
