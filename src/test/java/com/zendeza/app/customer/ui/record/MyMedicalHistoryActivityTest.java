/*
 * Tests the medical-history screen against the backend. The submit button reads as create while
 * the account has no record, and as edit once one exists. There are five picture groups, each a
 * GridView whose last cell adds a picture. picture() goes through that cell's popup, answers the
 * camera or album request with a generated JPEG, and waits until the upload adds an entry to the
 * group's original list. Submitting finishes the screen and shows a success toast. The second test
 * reads the record back through recordQuery to check that editing updated the one record.
 */
package com.zendeza.app.customer.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.photo.activity.ImageGridBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyMedicalHistoryActivityTest {

    @Test
    public void newUserCreatesHistoryWithPicturesAndSeesItBack() throws Exception {
        TestSupport.login("13800009011");
        MyMedicalHistoryActivity screen = open();
        assertTrue(submitText(screen).startsWith("新建病历"));
        assertEquals(5, screen.typeGridViews.length);
        // Group 1 gets a camera picture and group 3 an album picture; the rest stay empty.
        picture(screen, 1, false);
        picture(screen, 3, true);
        ((RadioGroup) screen.findViewById(R.id.familyDiseaseRG)).check(R.id.rb1);
        ((EditText) screen.findViewById(R.id.et_remark)).setText("高血压五年");
        submit(screen);

        MyMedicalHistoryActivity again = open();
        assertTrue(submitText(again).startsWith("修改病历"));
        assertEquals("高血压五年", ((EditText) again.findViewById(R.id.et_remark)).getText().toString());
        assertEquals(R.id.rb1, ((RadioGroup) again.findViewById(R.id.familyDiseaseRG)).getCheckedRadioButtonId());
        // Expected pictures per group; each grid has one more cell than that, the add cell.
        int[] counts = {0, 1, 0, 1, 0};
        for (int i = 0; i < 5; i++) {
            assertEquals(counts[i], again.getOriginallList(i).size());
            assertEquals(counts[i] + 1, again.typeGridViews[i].getAdapter().getCount());
        }
        // A picture added to group 1 is saved with category "laboratory".
        assertEquals("laboratory", again.getOriginallList(1).get(0).get("category"));
    }

    @Test
    public void secondSubmitUpdatesTheOneRecord() throws Exception {
        String token = TestSupport.login("13800009012");
        MyMedicalHistoryActivity screen = open();
        ((EditText) screen.findViewById(R.id.et_remark)).setText("初诊");
        submit(screen);

        MyMedicalHistoryActivity edit = open();
        picture(edit, 0, false);
        ((EditText) edit.findViewById(R.id.et_remark)).setText("复诊");
        submit(edit);

        // The first ten records are queried; a single row shows the second submit changed the
        // record instead of adding one.
        Map query = new HashMap();
        query.put("offset", 0);
        query.put("length", 10);
        List<Map> rows = (List<Map>) RestClient.getZytClient().recordQuery(token, query).get("rows");
        assertEquals(1, rows.size());
        assertEquals("复诊", rows.get(0).get("remark"));
        // No family-disease choice was made in this test, and the saved record holds false.
        assertEquals(Boolean.FALSE, rows.get(0).get("familyHistory"));
        // The picture added to group 0 comes back under cardItems with category "card".
        assertEquals("card", ((Map) ((List) rows.get(0).get("cardItems")).get(0)).get("category"));
    }

    private static MyMedicalHistoryActivity open() throws Exception {
        // Sends the same tag 2 the home shortcut passes when it opens this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMedicalHistoryActivity.class).putExtra("tag", 2);
        final MyMedicalHistoryActivity screen = Robolectric.buildActivity(MyMedicalHistoryActivity.class, intent).setup().get();
        // The button text settles on one of the two record labels once the screen knows whether a
        // record exists, so tests wait for it.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return submitText(screen).contains("病历");
            }
        });
        return screen;
    }

    private static String submitText(Activity screen) {
        return ((Button) screen.findViewById(R.id.submit)).getText().toString();
    }

    /**
     * Waits for the screen to finish after the submit answer, then checks that the latest toast is
     * the success text.
     */
    private static void submit(final Activity screen) throws Exception {
        screen.findViewById(R.id.submit).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("病历操作成功", ShadowToast.getTextOfLatestToast());
    }

    /** Adds a picture to the group through the grid's add cell and its popup (camera or album), and waits for the upload. */
    static void picture(final ImageGridBaseActivity screen, final int group, boolean album) throws Exception {
        final int before = screen.getOriginallList(group).size();
        GridView grid = screen.typeGridViews[group];
        // The add cell is always last; an empty group has count 1, so it sits at position 0.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getChildAt(add), add, add);
        assertTrue(screen.pop.isShowing());
        screen.pop.getContentView().findViewById(album ? R.id.dialog_btn_bottom : R.id.dialog_btn_top).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The camera choice asks with request code 1, the album with 2.
        assertEquals(album ? 2 : 1, asked.requestCode);
        // For the camera, the screen reads temp.jpg in external storage and gets no data intent.
        // For the album, a temp file is handed back as the result's data Uri.
        File jpeg = album ? File.createTempFile("album", ".jpg") : new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        jpeg.getParentFile().mkdirs();
        // A 40x30 JPEG is written so the screen has a real image to upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, album ? new Intent().setData(Uri.fromFile(jpeg)) : null);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.getOriginallList(group).size() == before + 1;
            }
        });
        // The new entry sits at the old size's index; an http address there shows the upload
        // answered.
        String url = (String) screen.getOriginallList(group).get(before).get("url");
        assertTrue(url, url.startsWith("http://"));
    }
}
