/*
 * Robolectric tests of the record list screen, run once for medicine records (tag 0) and once for
 * symptom records (tag 1), against whatever server RestClient reaches. Each test logs in with its
 * own account string, opens the list through open() and waits for an exact row count. It then
 * drives the screen as a user would: add() opens the create screen, submit() fills it and feeds
 * the result back to the list, choose() taps a row and picks from its dialog, and pullUp() drags
 * the list to load the next page. Every check after an action waits through waitForRows or
 * TestSupport.waitFor, because the list fills from background requests.
 */
package com.zendeza.app.customer.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.photo.activity.ImageWebPreviewActivity;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySymMedListActivityTest {

    @Test
    public void medicineIsAddedWithPictureThenPreviewedAndDeleted() throws Exception {
        TestSupport.login("13800009001");
        // Tag 0 opens the medicine list; a fresh login is expected to start with no rows.
        MySymMedListActivity list = open(0, 0);
        assertEquals("用药记录", ((TextView) list.findViewById(R.id.title)).getText().toString());
        MySymMedCreateActivity create = add(list);
        assertEquals("添加用药记录", ((TextView) create.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, create.findViewById(R.id.ll1).getVisibility());
        ((RadioGroup) create.findViewById(R.id.radioGroup0)).getChildAt(1).performClick();
        MyMedicalHistoryActivityTest.picture(create, 0, true);
        // After one submit the list must hold exactly one row.
        submit(list, create, "每日两次", 1);

        View row = row(list, 0);
        // The remark line joins the screen title, the category picked by radio button 1 and the
        // typed remark, each separated by two spaces.
        assertEquals("用药记录  中药  每日两次", text(row, R.id.record_remark));
        // Only the shape is checked: a four-digit year, then two-digit month, day, hour, minute
        // and second.
        assertTrue(text(row, R.id.record_creationDate).matches("创建时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // One picture was attached, so the first image view shows and the second stays hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_image1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_image2).getVisibility());

        // Item 0 of the row dialog starts the preview with a plain startActivity, which is why
        // getNextStartedActivity finds it.
        choose(list, 0, 0);
        Intent preview = shadowOf(list).getNextStartedActivity();
        assertEquals(ImageWebPreviewActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<String> urls = preview.getStringArrayListExtra("urls");
        assertEquals(1, urls.size());
        assertTrue(urls.get(0).startsWith("http://"));

        // Item 1 deletes the record; the list must go back to zero rows before the toast is
        // checked.
        choose(list, 0, 1);
        waitForRows(list, 0);
        assertEquals("病历删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void symptomRemarkIsTitleCategoryAndText() throws Exception {
        TestSupport.login("13800009002");
        // Tag 1 opens the symptom list, whose create screen has the symptom title checked below.
        MySymMedListActivity list = open(1, 0);
        MySymMedCreateActivity create = add(list);
        assertEquals("添加症状变化", ((TextView) create.findViewById(R.id.title)).getText().toString());
        submit(list, create, "头痛", 1);
        // No radio button was clicked for this record, and the row shows the category 症状新增.
        assertEquals("症状变化  症状新增  头痛", text(row(list, 0), R.id.record_remark));

        create = add(list);
        ((RadioGroup) create.findViewById(R.id.radioGroup1)).getChildAt(2).performClick();
        MyMedicalHistoryActivityTest.picture(create, 0, false);
        // An empty remark is still accepted, and the remark line then ends with the two-space
        // separator.
        submit(list, create, "", 2);
        // Row 0 is the second record, the one with the picture, and row 1 is the first one, so the
        // newest record is listed first.
        assertEquals("症状变化  症状加重  ", text(row(list, 0), R.id.record_remark));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_image1).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_image1).getVisibility());
    }

    @Test
    public void pullUpAppendsNextPageAndDeleteReloadsFirstPage() throws Exception {
        String token = TestSupport.login("13800009003");
        // Twelve medicine records are created straight through RestClient, with remarks 药1 to 药12,
        // so the list has more than one page to show.
        for (int i = 1; i <= 12; i++) {
            Map vo = new HashMap();
            vo.put("remark", "药" + i);
            RestClient.getZytClient().medicineCreate(token, vo);
            // The short sleep puts each record's creation after the one before, so 药12 is the
            // newest.
            Thread.sleep(2);
        }
        // Only 10 of the 12 records are expected at first, so a page holds 10 rows.
        MySymMedListActivity list = open(0, 10);
        assertEquals("药12", text(row(list, 0), R.id.record_remark));
        ListView rows = listView(list);
        // The pull-up gesture is sent only once position 9, the last loaded row, is on screen.
        rows.setSelection(9);
        TestSupport.waitFor(() -> rows.getLastVisiblePosition() == 9);
        pullUp(list);
        // The second page adds the remaining 2 records, 10 + 2 = 12, and the screen then toasts
        // that there is nothing more.
        waitForRows(list, 12);
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());

        // choose() waits for its row to be the first visible one, so the list is scrolled back to
        // the top first.
        rows.setSelection(0);
        choose(list, 0, 1);
        TestSupport.waitFor(() -> "病历删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting 药12 reloads only the first page: 10 of the 11 records left, with 药11 on top.
        waitForRows(list, 10);
        assertEquals("药11", text(row(list, 0), R.id.record_remark));
        // and the next pull up brings the second page again
        rows.setSelection(9);
        TestSupport.waitFor(() -> rows.getLastVisiblePosition() == 9);
        pullUp(list);
        // The pull brings back the one record beyond the first page, 10 + 1 = 11 rows.
        waitForRows(list, 11);
    }

    private static MySymMedListActivity open(int tag, int rows) throws Exception {
        // The tag extra picks the record kind (0 medicine, 1 symptom, as the titles asserted in
        // the tests show).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySymMedListActivity.class).putExtra("tag", tag);
        MySymMedListActivity list = Robolectric.buildActivity(MySymMedListActivity.class, intent).setup().get();
        waitForRows(list, rows);
        return list;
    }

    private static MySymMedCreateActivity add(MySymMedListActivity list) {
        list.findViewById(R.id.click_record_manager_add).performClick();
        // peek leaves the started intent queued, so submit() can take the same intent later with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult next = shadowOf(list).peekNextStartedActivityForResult();
        assertEquals(210, next.requestCode);
        // Robolectric does not launch the started activity, so the create screen is built here
        // from the intent the list sent.
        return Robolectric.buildActivity(MySymMedCreateActivity.class, next.intent).setup().get();
    }

    /** Types the remark, submits, and returns to the list as Android does when the create screen finishes. */
    private static void submit(MySymMedListActivity list, final MySymMedCreateActivity create, String remark, int rows) throws Exception {
        ((EditText) create.findViewById(R.id.et_remark)).setText(remark);
        create.findViewById(R.id.submit).performClick();
        // Finishing the create screen marks the end of the submit request; the success toast is
        // checked only after that.
        TestSupport.waitFor(() -> create.isFinishing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The pending request-210 intent is handed back to the list with RESULT_CANCELED and no
        // data, and the row count is waited for only after this call.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitForRows(list, rows);
    }

    private static ListView listView(Activity list) {
        // The pull-to-refresh view wraps the real ListView, and rows and counts are read from that
        // inner list.
        return ((PullToRefreshListView) list.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
    }

    private static void waitForRows(final Activity list, final int count) throws Exception {
        // The adapter count must match, and for a non-empty list at least one child must be laid
        // out, so row() has a view to return; zero rows need no children.
        TestSupport.waitFor(() -> listView(list).getCount() == count && (count == 0 || listView(list).getChildCount() > 0));
    }

    private static View row(Activity list, int position) {
        ListView rows = listView(list);
        // getChildAt counts only laid-out children, so the position is shifted by the first
        // visible one: position 9 with row 0 at the top gives child 9, and a row that is off
        // screen gives null.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row and picks the dialog item (0 preview, 1 delete). */
    private static void choose(Activity list, int position, int item) throws Exception {
        ListView rows = listView(list);
        // The tap is made only once the wanted row sits at the top of the list, so callers pass 0
        // here.
        TestSupport.waitFor(() -> rows.getFirstVisiblePosition() == position);
        // The row view, position and id are passed as if the user tapped the row; the dialog it
        // opens is then the latest alert dialog.
        rows.performItemClick(row(list, position), position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void pullUp(Activity list) {
        View pull = list.findViewById(R.id.mPullToRefreshListView);
        long t = SystemClock.uptimeMillis();
        int[] ys = {400, 380, 200, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Four events at x 100, 50 ms apart: down at y 400, moves to 380 and then 200, and up
            // at 200, which drags 200 pixels upward from the list's end.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
        }
    }
}
