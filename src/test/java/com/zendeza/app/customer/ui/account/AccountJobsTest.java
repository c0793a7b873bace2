/*
 * Robolectric tests of the account screens. Each test logs a distinct phone number in through
 * TestSupport, drives a screen, and then checks the stored profile through profile, which reads
 * getUserInfo with the token. Asynchronous loads and saves are awaited with TestSupport.waitFor,
 * through polling Callables built by waitText, row, finished, waitDialogGone and waitToast. The
 * test delivers the results of startActivityForResult itself with receiveResult, after writing
 * real JPEG files to the output URIs the app asked for. The feedback tests also read
 * target/server.log to see what the server received.
 */
package com.zendeza.app.customer.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.makeapp.android.util.PreferencesUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.MainActivity;
import com.zendeza.app.customer.ui.appointment.AppointmentActivity;
import com.zendeza.app.customer.ui.record.MyMedicalHistoryActivity;
import com.zendeza.app.customer.ui.record.MySymMedListActivity;
import com.zendeza.app.customer.view.DatePickerDialog;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    // Avatar by camera, cropped, uploaded, saved as the logo; nickname, then phone, through AccountUpdateActivity.
    @Test
    public void profileAvatarByCameraAndNickname() throws Exception {
        // The token returned is the one profile uses to read the saved profile back.
        final String token = TestSupport.login("13800007001");
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
        final AccountActivity a = c.get();
        // The phone number shows only once the profile has loaded, so the test waits for it.
        waitText(a, R.id.tv_phonenumber, "13800007001");

        a.findViewById(R.id.rl_avatar).performClick();
        // In the avatar dialog, dialog_btn_top starts the camera; galleryPickAndUnreadableCrop
        // uses dialog_btn_bottom for the gallery.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_top).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        // Request codes seen across these tests: 257 camera, 258 gallery, 259 crop.
        assertEquals(257, camera.requestCode);
        // Nothing writes the photo under Robolectric, so the test puts a JPEG at EXTRA_OUTPUT
        // before returning RESULT_OK with no data.
        writeImage((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(259, crop.requestCode);
        // The crop takes the camera file as its input.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        writeImage((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The result carries an empty Intent, since the app reads the cropped file from the crop's
        // EXTRA_OUTPUT. The upload is asynchronous, so the test polls the stored logo until it
        // holds "/upload/".
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return profile(token, "logo").contains("/upload/");
            }
        });

        a.findViewById(R.id.rl_nickname).performClick();
        // Builds the editor from the intent that the nickname row started.
        AccountUpdateActivity u = Robolectric.buildActivity(AccountUpdateActivity.class, TestSupport.nextStarted(a)).setup().get();
        assertEquals("我的昵称", text(u, R.id.tv_title));
        u.findViewById(R.id.btn_save).performClick();
        // Empty content is refused with a toast before anything is saved.
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        ((TextView) u.findViewById(R.id.et_content)).setText(" 小七 ");
        u.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(finished(u));
        // Cycling the controller through restart and resume makes AccountActivity show the profile
        // again, now with the new nickname.
        c.pause().stop().restart().start().resume();
        waitText(a, R.id.tv_usernickname, "小七");

        // The "phoneNumber" tag edits the phone. It is stored as the profile's "name", and the
        // nickname is left unchanged.
        u = Robolectric.buildActivity(AccountUpdateActivity.class, new Intent().putExtra("tag", "phoneNumber")).setup().get();
        ((TextView) u.findViewById(R.id.et_content)).setText("13800007011");
        u.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(finished(u));
        assertEquals("13800007011", profile(token, "name"));
        assertEquals("小七", profile(token, "nickName"));
    }

    // A gallery pick goes to the same crop, an unreadable crop toasts and uploads nothing.
    @Test
    public void galleryPickAndUnreadableCrop() throws Exception {
        final String token = TestSupport.login("13800007002");
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        a.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_bottom).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(258, gallery.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery returns a content URI as its data, and that URI becomes the crop input
        // unchanged.
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(259, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        // An empty file at the crop output, with invalid image data turned off, makes decoding
        // fail. The app then toasts and leaves the default logo "/img/avatar.png".
        new FileOutputStream(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals("用户存储空间不足，请整理空间后上传!", ShadowToast.getTextOfLatestToast());
        assertTrue(profile(token, "logo").endsWith("/img/avatar.png"));
    }

    // Gender through the bottom dialog; the birthday is sent as that day's midnight and shown back.
    @Test
    public void genderAndBirthday() throws Exception {
        final String token = TestSupport.login("13800007003");
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The age shows "未知" until a birthday is set.
        waitText(a, R.id.tv_userage, "未知");
        a.findViewById(R.id.rl_sex).performClick();
        // The top button picks "男", which is stored as gender "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_top).performClick();
        waitText(a, R.id.tv_usersex, "男");
        assertEquals("1", profile(token, "gender"));

        a.findViewById(R.id.rl_age).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).updateDate(1990, 2, 7);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitText(a, R.id.tv_userage, "1990-03-07");
        // The stored birthday is the epoch milliseconds of 1990-03-07 00:00 in the default time
        // zone, written as a decimal string.
        assertEquals(String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse("1990-03-07").getTime()), profile(token, "birthday"));
    }

    // Address province then city, back from cities to provinces, a province tapped twice is no city; the ids come back as names.
    @Test
    public void addressProvinceThenCity() throws Exception {
        final String token = TestSupport.login("13800007004");
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity a = c.get();
        waitText(a, R.id.tv_useraddress, "未知");
        a.findViewById(R.id.rl_address).performClick();
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        // The address picker is opened with request code 200. It is built from that intent, so its
        // finish can return a result.
        assertEquals(200, open.requestCode);
        AccountAddressActivity r = Robolectric.buildActivity(AccountAddressActivity.class, open.intent).setup().get();
        ListView list = (ListView) r.findViewById(R.id.mListView);
        // Tapping a province replaces the list with its cities.
        click(list, R.id.name, "广东");
        click(list, R.id.name, "广东"); // tapped again before its cities come: still a province, nothing saved
        assertNull(ShadowDialog.getLatestDialog());
        // Waits until the cities of 广东 are shown, with 深圳 among them.
        row(list, R.id.name, "深圳");
        // Both taps asked for 广东's cities: the second answer lands before back asks for the provinces.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls every live thread and waits until none named "AsyncTask" is alive, so both
                // city requests have finished. idle then delivers their results on the main
                // looper.
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t.getName().equals("AsyncTask") && t.isAlive()) {
                        return false;
                    }
                }
                return true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Back from the city list returns to the provinces instead of finishing the picker.
        r.findViewById(R.id.tv_back).performClick();
        assertFalse(r.isFinishing());
        click(list, R.id.name, "北京");
        // Tapping a city saves it and finishes the picker. The server stores its id ("110100" for
        // 北京市), and the screen shows it back as "北京-北京市".
        click(list, R.id.name, "北京市");
        TestSupport.waitFor(finished(r));
        assertEquals("110100", profile(token, "city"));
        c.pause().stop().restart().start().resume();
        waitText(a, R.id.tv_useraddress, "北京-北京市");
    }

    // The account tab shows the profile, each entry opens its screen, check update toasts when current, logout.
    @Test
    public void accountTab() throws Exception {
        final String token = TestSupport.login("13800007005");
        // With the installed version set to "1.1", the check-update click later ends in the toast
        // "当前已是最新版本".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
        // A chat login with empty callbacks gives the logout a current chat user to clear, which
        // the last assert checks.
        EMChatManager.getInstance().login("u7005", "p", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.btn3).performClick();
        waitText(m, R.id.customer_nickname, "病友7005");
        assertEquals("13800007005", text(m, R.id.customer_phone));
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) m.findViewById(R.id.customer_portrait)).getDrawable() != null;
            }
        });
        // Parallel arrays: entries[i] must open screens[i]. Both record entries open
        // MySymMedListActivity.
        int[] entries = {R.id.click_my_info, R.id.click_my_order, R.id.click_my_record_manager, R.id.click_my_medicine,
                R.id.click_my_symptom, R.id.click_my_follow_doctor, R.id.click_my_topic, R.id.click_my_feedback};
        Class[] screens = {AccountActivity.class, AppointmentActivity.class, MyMedicalHistoryActivity.class, MySymMedListActivity.class,
                MySymMedListActivity.class, MyDoctorActivity.class, MyForumActivity.class, MyFeedBackActivity.class};
        for (int i = 0; i < entries.length; i++) {
            m.findViewById(entries[i]).performClick();
            // peek leaves the intent queued. clearNextStartedActivities at the end of each pass
            // empties the queue, so each click is read on its own.
            assertEquals(screens[i].getName(), shadowOf(m).peekNextStartedActivity().getComponent().getClassName());
            if (i == 0) {
                // For the info entry, the nickname changes on the server and a RESULT_CANCELED
                // result comes back. The tab shows "七号" even after a cancel.
                RestClient.getZytClient().update(token, Collections.singletonMap("nickName", "七号"));
                // getNextStartedActivity pops the intent that started the info screen, and
                // receiveResult answers that same intent.
                shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
                waitText(m, R.id.customer_nickname, "七号");
            }
            shadowOf(m).clearNextStartedActivities();
        }
        m.findViewById(R.id.check_update).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Exit opens the login screen, finishes main, and clears the token in memory and in the
        // preferences, as well as the chat user.
        m.findViewById(R.id.click_exit).performClick();
        assertEquals(AccountLoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
        assertNull(DoctorApplication.token);
        assertNull(PreferencesUtil.getString(m, "token"));
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    // The video doctors first, the inquiry doctors on the other tab; rows open the doctor.
    @Test
    public void myDoctors() throws Exception {
        // For this account, the video doctor row opens id 1 and the inquiry doctor row opens id 2.
        TestSupport.login("13900000000");
        MyDoctorActivity a = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
        // The match is by the end of the row text, which joins the name, gender, title and a
        // status word.
        click(list, R.id.doctor_name, "王建国 (男)   主任医师 问诊过");
        assertEquals(1, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
        ((RadioButton) a.findViewById(R.id.rb_free)).setChecked(true);
        click(list, R.id.doctor_name, "李秀梅 (女)   副主任医师 咨询过");
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));

        TestSupport.login("13800006002"); // a video doctor booked, nobody consulted: the inquiry tab shows no rows
        a = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
        list = ((PullToRefreshListView) a.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
        // Only waits here, so the video tab has loaded before the switch.
        row(list, R.id.doctor_name, "王建国 (男)   主任医师 问诊过");
        ((RadioButton) a.findViewById(R.id.rb_free)).setChecked(true);
        // Waits for the loading dialog to close, so the zero count is final and not a list still
        // loading.
        waitDialogGone();
        assertEquals(0, list.getAdapter().getCount());
    }

    // Own posts, then own comments on the other tab; rows open the post.
    @Test
    public void myPostsAndComments() throws Exception {
        String token = TestSupport.login("13800007006");
        // post returns the new message id, which the post row must open.
        int post = post(token, "七号的帖子");
        Map comment = new HashMap();
        // The comment is on message 2, so its row opens post 2.
        comment.put("messageId", 2);
        comment.put("remark", "七号的评论");
        RestClient.getZytClient().createComment(token, comment);
        MyForumActivity a = Robolectric.buildActivity(MyForumActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
        click(list, R.id.topic_name, " 发表帖子：七号的帖子");
        assertEquals(post, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
        ((RadioButton) a.findViewById(R.id.rb1)).setChecked(true);
        click(list, R.id.topic_name, " 对老李的帖子 发表评论：七号的评论");
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("id", 0));
    }

    // Each pull down reloads the list; the comments tab of a customer who commented nowhere shows no rows.
    @Test
    public void myPostsPullToRefreshAndEmptyCommentsTab() throws Exception {
        String token = TestSupport.login("13800007007");
        post(token, "第一帖");
        final MyForumActivity a = Robolectric.buildActivity(MyForumActivity.class).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.mPullToRefreshListView);
        ListView list = pull.getRefreshableView();
        row(list, R.id.topic_name, " 发表帖子：第一帖");
        post(token, "第二帖");
        // Each new post is created on the server before the pull, so only a reload can show it.
        // row waits for it.
        pullDown(pull);
        row(list, R.id.topic_name, " 发表帖子：第二帖");
        post(token, "第三帖");
        pullDown(pull);
        row(list, R.id.topic_name, " 发表帖子：第三帖");

        ((RadioButton) a.findViewById(R.id.rb1)).setChecked(true);
        waitDialogGone();
        assertEquals(0, list.getAdapter().getCount());
    }

    // A QQ contact checked through the QQ web service is sent with the content; success closes.
    @Test
    public void feedbackByQQ() throws Exception {
        TestSupport.login("13800007008");
        MyFeedBackActivity a = feedback("QQ ok", R.id.rb_qq, "12345678");
        TestSupport.waitFor(finished(a));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // The server logs "feedback from <phone>: <content> [<type>:<contact>]".
        assertTrue(serverLog().contains("feedback from 13800007008: QQ ok [QQ::12345678]"));
    }

    // Empty content, empty contact, a long or invalid QQ, a bad phone or e-mail are refused;
    // a phone or an e-mail is appended to the content; the e-mail field takes text.
    @Test
    public void feedbackChecks() throws Exception {
        TestSupport.login("13800007009");
        // Pairs of content and QQ contact, each refused with the toast at the same index of
        // toasts: empty content, empty contact, 13 digits, 4 digits.
        String[][] refused = {{"", "12345"}, {"x", ""}, {"x", "1234567890123"}, {"x", "1234"}};
        String[] toasts = {"请输入反馈内容", "请输入联系方式", "请输入有效的QQ", "请输入有效的QQ"};
        for (int i = 0; i < refused.length; i++) {
            // The reset keeps waitToast from matching the previous case's toast, since the last
            // two cases expect the same text.
            ShadowToast.reset();
            final MyFeedBackActivity a = feedback(refused[i][0], R.id.rb_qq, refused[i][1]);
            waitToast(toasts[i]);
            assertFalse(a.isFinishing());
        }
        ShadowToast.reset();
        // The phone check needs no wait: the toast is read straight after the click.
        feedback("x", R.id.rb_phone, "1380000");
        assertEquals("手机号码无效", ShadowToast.getTextOfLatestToast());
        TextView mail = (TextView) feedback("x", R.id.rb_email, "qi@mail").findViewById(R.id.et_linktype);
        assertEquals("邮件地址格式不对", ShadowToast.getTextOfLatestToast());
        // Masking with TYPE_MASK_CLASS compares only the class bits, ignoring any variation flags.
        assertEquals(InputType.TYPE_CLASS_TEXT, mail.getInputType() & InputType.TYPE_MASK_CLASS);
        TestSupport.waitFor(finished(feedback("phone ok", R.id.rb_phone, "13800007009")));
        TestSupport.waitFor(finished(feedback("mail ok", R.id.rb_email, "qi@mail.example")));
        String log = serverLog();
        // (?s) lets .* cross the line breaks of the whole log. Only the contact after the colon is
        // fixed, not the type label before it.
        assertTrue(log.matches("(?s).*feedback from 13800007009: phone ok \\[.+:13800007009\\].*"));
        assertTrue(log.matches("(?s).*feedback from 13800007009: mail ok \\[.+:qi@mail.example\\].*"));
    }

    /**
     * Builds a fresh screen on each call. The contact type is checked before the contact is typed,
     * and the method returns without waiting for the result.
     */
    private static MyFeedBackActivity feedback(String content, int type, String contact) {
        MyFeedBackActivity a = Robolectric.buildActivity(MyFeedBackActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.et_content)).setText(content);
        ((RadioButton) a.findViewById(type)).setChecked(true);
        ((TextView) a.findViewById(R.id.et_linktype)).setText(contact);
        a.findViewById(R.id.submit).performClick();
        return a;
    }

    private static String serverLog() throws Exception {
        // A path relative to the working directory, read as UTF-8.
        return new String(Files.readAllBytes(Paths.get("target/server.log")), StandardCharsets.UTF_8);
    }

    private static int post(String token, String title) {
        Map m = new HashMap();
        m.put("zoneId", 3);
        m.put("title", title);
        m.put("summary", title + "的内容");
        // Posts in zone 3 with the summary title + "的内容", and returns the new id from the
        // response's "data" map.
        return MapUtil.getInt((Map) RestClient.getZytClient().createMessage(token, m).get("data"), "id");
    }

    private static void pullDown(View v) {
        // A downward drag from y=10 through 100 to 400 at x=100, with all event times 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    private static void waitDialogGone() throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    private static void waitToast(final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static View row(final ListView list, final int textId, final String text) throws Exception {
        // A one-element array lets the Callable hand back the row it found.
        final View[] found = new View[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the children laid out now are searched, so the row must be on screen. If
                // several rows match, the last one wins.
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView t = (TextView) list.getChildAt(i).findViewById(textId);
                    if (t != null && t.getText().toString().endsWith(text)) {
                        found[0] = list.getChildAt(i);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static void click(ListView list, int textId, String text) throws Exception {
        View v = row(list, textId, text);
        // The position comes from the view, and performItemClick runs the list's item listener
        // with the adapter id, as a tap would.
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
    }

    private static void writeImage(Uri uri) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(uri.getPath()));
        // A blank 80x80 bitmap compressed as a JPEG at quality 90, written to the URI's file path.
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static String profile(String token, String key) {
        // Reads the "data" map of getUserInfo and returns the key as a string, or "" if it is
        // absent.
        return MapUtil.getString((Map) RestClient.getZytClient().getUserInfo(token).get("data"), key, "");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitText(final Activity a, final int id, final String expected) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The view is checked first because it may not exist yet, for example before the
                // account tab's fragment is created.
                return a.findViewById(id) != null && expected.equals(text(a, id));
            }
        });
    }

    /**
     * Builds a condition for TestSupport.waitFor that holds once the activity is finishing.
     */
    private static Callable<Boolean> finished(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }
}
