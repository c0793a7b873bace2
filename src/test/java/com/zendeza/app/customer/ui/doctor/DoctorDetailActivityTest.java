/*
 * Exercises the doctor detail screen against seeded doctors 1 to 4. Each doctor is opened through
 * open(), which waits for the title to show name and status so loaded data is present before any
 * assertion. The tests cover profile texts and the show-more toggle, the intro video, the video
 * and visit booking intents, the free inquiry chat and its record on the server, and the follow
 * button with its fan count. Where the screen shows no outcome, server state is read back through
 * RestClient, and TestSupport.waitFor polls everything that arrives asynchronously.
 */
package com.zendeza.app.customer.ui.doctor;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.thirdparty.easemob.chatuidemo.activity.ChatActivity;
import com.zendeza.app.customer.ui.appointment.AppointmentMakeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DoctorDetailActivity's profile, intro video, booking, free inquiry and follow state. */
@RunWith(RobolectricTestRunner.class)
public class DoctorDetailActivityTest {

    @Test
    public void detailShowsProfileBooksAndRecordsInquiry() throws Exception {
        // The token is kept to query the user's inquiry doctors straight from the server at the
        // end.
        final String token = TestSupport.login("13800005021");
        final DoctorDetailActivity d = open(1, "王建国 - 空闲中");
        assertEquals("王建国 男", text(d, R.id.doctor_name));
        assertEquals("北京协和医院", text(d, R.id.doctor_hospital));
        assertTrue(text(d, R.id.doctor_followCount).matches("\\d+粉丝"));
        assertEquals("偏头痛,失眠", text(d, R.id.doctor_other_sickness_tv));
        String brief = text(d, R.id.doctor_profile_info);
        // The collapsed profile is 43 characters ending in "...", meaning 40 characters of text
        // plus the three dots.
        assertTrue(brief.length() == 43 && brief.endsWith("..."));
        assertEquals(View.GONE, d.findViewById(R.id.doctor_concept_show_more).getVisibility());
        // One click expands the profile and relabels the button; a second click restores exactly
        // the collapsed text.
        d.findViewById(R.id.doctor_profile_show_more).performClick();
        assertTrue(text(d, R.id.doctor_profile_info).length() > 43);
        assertEquals("关闭", text(d, R.id.doctor_profile_show_more));
        d.findViewById(R.id.doctor_profile_show_more).performClick();
        assertEquals(brief, text(d, R.id.doctor_profile_info));

        VideoView video = (VideoView) d.findViewById(R.id.video_view);
        // A touch-down on the video view starts loading the intro; the shadow records the URI and
        // the progress view shows meanwhile.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("http://api.service.example:8181/media/intro1.mp4", shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.video_progress).getVisibility());

        // The video booking opens once the schedule has come back with free slots.
        TestSupport.waitFor(() -> {
            // The click is repeated inside the poll because until the schedule arrives a click
            // starts nothing; peekNextStartedActivity leaves the intent in place for
            // getNextStartedActivity below.
            d.findViewById(R.id.click_order_video).performClick();
            return shadowOf(d).peekNextStartedActivity() != null;
        });
        assertBooking(shadowOf(d).getNextStartedActivity(), 1, "video");
        assertEquals(View.VISIBLE, d.findViewById(R.id.click_order_visit).getVisibility());
        d.findViewById(R.id.click_order_visit).performClick();
        // The visit booking uses product 2 with type "guahao", while the video booking uses
        // product 1 with type "video".
        assertBooking(shadowOf(d).getNextStartedActivity(), 2, "guahao");

        d.findViewById(R.id.click_free_inquiry).performClick();
        Intent chat = shadowOf(d).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat user id is the doctor id prefixed with "d", and the title text is passed on as
        // the user name.
        assertEquals("d1", chat.getStringExtra("userId"));
        assertEquals("王建国 - 空闲中", chat.getStringExtra("userName"));
        // Once the chat returns RESULT_OK, the poll waits until the server lists doctor 1 among
        // this user's inquiry doctors.
        shadowOf(d).receiveResult(chat, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> {
            for (Map doctor : (List<Map>) RestClient.getZytClient().myInquiryDoctor(token).get("data")) {
                if (MapUtil.getInt(doctor, "id") == 1) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void followStateLoadsAndFollowUnfollowMoveFans() throws Exception {
        TestSupport.login("13800005022");
        final DoctorDetailActivity d = open(3, "张明 - 下线中");
        assertEquals("+关注", text(d, R.id.click_follow_doctor));
        // The count is read before following, so the test holds for any seeded fan count.
        int fans = fans(d);
        d.findViewById(R.id.click_follow_doctor).performClick();
        TestSupport.waitFor(() -> text(d, R.id.click_follow_doctor).equals("取消关注"));
        assertEquals(fans + 1, fans(d));

        // A fresh activity for the same doctor must get the followed state and count from its own
        // load.
        final DoctorDetailActivity again = open(3, "张明 - 下线中");
        TestSupport.waitFor(() -> text(again, R.id.click_follow_doctor).equals("取消关注"));
        assertEquals(fans + 1, fans(again));
        Thread.sleep(600); // a second tap within 500 ms is ignored
        again.findViewById(R.id.click_follow_doctor).performClick();
        TestSupport.waitFor(() -> text(again, R.id.click_follow_doctor).equals("+关注"));
        assertEquals(fans, fans(again));
    }

    @Test
    public void busyOrOfflineDoctorRefusesInquiryAndNoSlotsRefuseBooking() throws Exception {
        // This test logs in no new user; a busy doctor shows the video tip and refuses the chat
        // with a toast and no intent.
        DoctorDetailActivity busy = open(2, "李秀梅 - 忙绿中");
        assertEquals(View.VISIBLE, busy.findViewById(R.id.video_tip).getVisibility());
        busy.findViewById(R.id.click_free_inquiry).performClick();
        assertEquals("医生忙绿中，稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(busy).getNextStartedActivity());

        DoctorDetailActivity offline = open(4, "赵丽 - 下线中");
        // An offline doctor keeps the inquiry button visible but refuses on click, and the visit
        // booking is hidden.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.click_free_inquiry).getVisibility());
        offline.findViewById(R.id.click_free_inquiry).performClick();
        assertEquals("医生下线中，无法咨询", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, offline.findViewById(R.id.click_order_visit).getVisibility());
        final long until = System.currentTimeMillis() + 1000; // lets the empty schedule come back
        // The wait ends on time alone, because an empty schedule changes nothing on screen the
        // test could poll for.
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
        offline.findViewById(R.id.click_order_video).performClick();
        assertEquals("暂时不存在可预约时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    /**
     * Opens a doctor by id extra. The title, which reads "name - status", is used as the sign that
     * the doctor has loaded.
     */
    private static DoctorDetailActivity open(int id, final String title) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorDetailActivity.class).putExtra("id", id);
        final DoctorDetailActivity d = Robolectric.buildActivity(DoctorDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> text(d, R.id.tv_title).equals(title));
        return d;
    }

    private static void assertBooking(Intent booking, int productId, String type) {
        assertEquals(AppointmentMakeActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(productId, booking.getIntExtra("productId", 0));
        assertEquals(type, booking.getStringExtra("productType"));
    }

    private static int fans(Activity a) {
        // Strips the fan suffix and parses the rest, so "12粉丝" gives 12; any other format throws
        // NumberFormatException.
        return Integer.parseInt(text(a, R.id.doctor_followCount).replace("粉丝", ""));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
