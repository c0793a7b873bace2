/*
 * Robolectric test of the whole booking path for one doctor's video service. It builds
 * AppointmentMakeActivity with doctor and product extras, and checks the price label and the
 * refusal to submit without a time. It then opens the schedule picker from the intent that screen
 * starts and checks every slot row's format and weekday. A full slot must be refused, while a free
 * one returns result 102, which is fed back into the booking screen. After submitting, it confirms
 * that the appointment list opens, that the server's count for that slot went up by one, and that
 * the slot is no longer offered to this user.
 */
package com.zendeza.app.customer.ui.appointment;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.api.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a doctor's video slot through AppointmentMakeActivity and AppointmentScheduleActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentMakeTest {

    @Test
    public void pickSlotAndBookOpensList() throws Exception {
        TestSupport.login("13800006001");
        // The price extra "50" must show with its per-visit unit as "50元/次".
        Intent start = new Intent().putExtra("doctorId", 1).putExtra("productId", 1).putExtra("productPrice", "50").putExtra("productType", "video");
        AppointmentMakeActivity make = Robolectric.buildActivity(AppointmentMakeActivity.class, start).setup().get();
        assertEquals("50元/次", ((EditText) make.findViewById(R.id.order_price)).getText().toString());
        make.findViewById(R.id.order_submit).performClick();
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());

        make.findViewById(R.id.view_order_time).performClick();
        Intent pick = shadowOf(make).getNextStartedActivity();
        AppointmentScheduleActivity schedule = openSchedule(pick);
        ListView list = (ListView) schedule.findViewById(R.id.mListView);
        int full = -1, free = -1;
        for (int i = 0; i < list.getCount(); i++) {
            String row = rowText(list, i);
            // Each row reads like "date from-to  星期X  count/limit": a date, a time range, two
            // spaces, the weekday, two spaces, then booked over allowed.
            assertTrue(row, row.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d-\\d\\d:\\d\\d  星期.  \\d+/\\d+.*"));
            Date from = new Date(((Number) ((Map) list.getAdapter().getItem(i)).get("fromTime")).longValue());
            // The weekday is recomputed from the slot's fromTime in milliseconds, using
            // Locale.CHINA and the JVM's default time zone, and must appear in the row.
            assertTrue(row, row.contains(new SimpleDateFormat("EEEE", Locale.CHINA).format(from)));
            // full ends as the last full row and free as the first row that is not full.
            if (row.contains("预约已满")) full = i;
            else if (free < 0) free = i;
        }
        click(list, full);
        assertEquals("人数已满,请选择其他时间段", ShadowToast.getTextOfLatestToast());
        assertFalse(schedule.isFinishing());
        Map slot = (Map) list.getAdapter().getItem(free);
        int count = MapUtil.getInt(slot, "count");
        click(list, free);
        // Picking a free slot sets result code 102. Robolectric does not deliver it by itself, so
        // it is passed to the booking screen with receiveResult.
        assertEquals(102, shadowOf(schedule).getResultCode());
        shadowOf(make).receiveResult(pick, 102, shadowOf(schedule).getResultIntent());
        // The first 22 characters are "yyyy-MM-dd HH:mm-HH:mm", which is 10 + 1 + 11 characters,
        // and that is what the time field must show.
        assertEquals(rowText(list, free).substring(0, 22), ((TextView) make.findViewById(R.id.order_time)).getText().toString());

        ((EditText) make.findViewById(R.id.order_remark)).setText("头晕两周");
        make.findViewById(R.id.order_submit).performClick();
        Intent next = TestSupport.nextStarted(make);
        assertEquals(AppointmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("提交预约成功", ShadowToast.getTextOfLatestToast());
        // The schedule is read straight from the server, and the booked slot is matched by id; its
        // count must be one above the value read before booking.
        List<Map> slots = (List<Map>) RestClient.getZytClient().listSchedule(1, "video").get("data");
        for (Map s : slots) {
            if (MapUtil.getInt(s, "id") == MapUtil.getInt(slot, "id")) assertEquals(count + 1, MapUtil.getInt(s, "count"));
        }
        // the booked slot is no longer offered to this user
        ListView again = (ListView) openSchedule(pick).findViewById(R.id.mListView);
        for (int i = 0; i < again.getCount(); i++) {
            assertTrue(MapUtil.getInt((Map) again.getAdapter().getItem(i), "id") != MapUtil.getInt(slot, "id"));
        }
    }

    private static AppointmentScheduleActivity openSchedule(Intent intent) throws Exception {
        final AppointmentScheduleActivity schedule = Robolectric.buildActivity(AppointmentScheduleActivity.class, intent).setup().get();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) schedule.findViewById(R.id.mListView)).getCount() > 0;
            }
        });
        return schedule;
    }

    private static String rowText(ListView list, int i) {
        // With no convertView, a fresh row is built for any position, even one that is off screen.
        // The row itself is treated as the TextView.
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    private static void click(ListView list, int i) {
        // The adapter position i is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }
}
