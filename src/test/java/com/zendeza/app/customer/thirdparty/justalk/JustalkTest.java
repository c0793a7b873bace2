/*
 * Robolectric tests that drive the login, dial, call, conference and meeting screens through their
 * real views, by clicking buttons, list items and dialog buttons. After each step they run the
 * main looper, so queued callbacks, toasts and broadcasts take effect before the asserts. Every
 * activity is built through open, which records its controller in opened so that closeAll destroys
 * it after the test; close tears one down early and drops it from that list. Most tests begin with
 * login, which picks a server, logs in and returns with the login already applied. The conference
 * tests chain their steps: create a conference, read its number from tv_conf_number, join it, then
 * check the MeetingActivity built from the started intent with joined.
 */
package com.zendeza.app.customer.thirdparty.justalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zendeza.app.customer.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JustalkTest {

    /**
     * Controllers in build order. close removes a controller it has already torn down, so closeAll
     * never destroys the same activity twice.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

    @After
    public void closeAll() {
        // Calls only destroy, without the pause and stop that close runs first.
        for (ActivityController<? extends Activity> c : opened) {
            c.destroy();
        }
    }

    @Test
    public void loginLocksFieldsAndShowsDialAndConferenceLogoutReverses() {
        // login has already run idle, so the result of the login is on screen when these asserts
        // run.
        LoginActivity a = login("u11a", "pw");
        // The server field shows the entry that login picked with clickOnItem(1).
        assertEquals("sudp:203.0.113.10:9851", text(a, R.id.et_server));
        // The progress dialog that login saw showing has been dismissed once the login completed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertLoggedIn(a, true);
        // The user name is stored under "username" in the preferences file "SP", opened with mode
        // 0 (MODE_PRIVATE).
        assertEquals("u11a", a.getSharedPreferences("SP", 0).getString("username", null));

        // While logged in, btn_login reads "注销" (see assertLoggedIn) and acts as the logout.
        a.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertLoggedIn(a, false);
    }

    @Test
    public void verifyCodePromptCancelFailsOkLogsIn() {
        // An empty password leads to a code prompt, which is the latest alert dialog once login
        // returns.
        LoginActivity a = login("u11b", "");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请输入验证码", shadowOf(prompt).getTitle());
        // Cancelling the prompt ends the attempt with the failure toast, and the fields stay
        // unlocked.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertLoggedIn(a, false);

        // A second try with the same empty password shows the prompt again. A code typed into its
        // field lets the login succeed.
        a.findViewById(R.id.btn_login).performClick();
        idle();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("1234");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertLoggedIn(a, true);
    }

    @Test
    public void dialOpensAudioAndVideoCallsThatHangUp() {
        LoginActivity a = login("u11c", "pw");
        a.findViewById(R.id.btn_dial).performClick();
        // getNextStartedActivity pops the intent that the click started. Robolectric does not
        // launch it, so open builds the activity from it.
        DialActivity dial = open(DialActivity.class, shadowOf(a).getNextStartedActivity());
        ((EditText) dial.findViewById(R.id.et_phone_number)).setText("u11d");

        // click finds the button by its visible label, so these strings must match the button
        // text.
        click(dial, "语音呼叫");
        CallActivity call = open(CallActivity.class, shadowOf(dial).getNextStartedActivity());
        assertEquals("u11d", text(call, R.id.tv_call_number));
        assertEquals("语音呼叫中...", text(call, R.id.tv_call_state));
        // Hanging up finishes CallActivity. It stays in opened and is destroyed by closeAll.
        click(call, "挂断");
        assertTrue(call.isFinishing());

        // The dial screen is still usable after the first call. The second intent carries the
        // video call type, which tv_call_state shows.
        click(dial, "视频呼叫");
        call = open(CallActivity.class, shadowOf(dial).getNextStartedActivity());
        assertEquals("视频呼叫中...", text(call, R.id.tv_call_state));
    }

    @Test
    public void createJoinLeaveThenAnotherUserQueriesAndJoins() {
        createJoinLeaveThenAnotherJoins("u11e", "u11f", false);
    }

    // Leaving by the back key quits the conference too: the next user to join sees only themself.
    @Test
    public void backKeyLeavesTheConference() {
        createJoinLeaveThenAnotherJoins("u11j", "u11k", true);
    }

    /**
     * The first user creates a video conference, joins it and leaves it, either by the button or
     * by the back key. The second user then logs in on the same LoginActivity, finds the
     * conference by its number and joins it.
     */
    private void createJoinLeaveThenAnotherJoins(String first, String second, boolean byBackKey) {
        LoginActivity a = login(first, "pw");
        ConferenceActivity conf = openConference(a);
        ((EditText) conf.findViewById(R.id.et_conf_title)).setText("复诊会议");
        ((EditText) conf.findViewById(R.id.et_conf_password)).setText("123");
        // Creating a conference needs both a title and a password (see conferenceRefusals).
        click(conf, "视频会议");
        idle();
        assertEquals("Create Conference OK", ShadowToast.getTextOfLatestToast());
        // tv_conf_number reads "ConfNo: " followed by the number, so "ConfNo: 12345" gives
        // "12345", which the second user queries.
        String number = text(conf, R.id.tv_conf_number).substring("ConfNo: ".length());

        click(conf, "加入");
        MeetingActivity meeting = joined(conf, "复诊会议", true, first);
        if (byBackKey) {
            // Both a down and an up event are sent, as a real key press would deliver them.
            meeting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            meeting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            click(meeting, "离开会议");
        }
        assertTrue(meeting.isFinishing());
        // close runs pause, stop and destroy, so the meeting and conference screens are torn down
        // before the second user logs in.
        close(meeting);
        close(conf);

        // The first click logs out. The second click logs in as the new user, with the password
        // and server left from the first login.
        a.findViewById(R.id.btn_login).performClick();
        idle();
        ((EditText) a.findViewById(R.id.et_username)).setText(second);
        a.findViewById(R.id.btn_login).performClick();
        idle();
        conf = openConference(a);
        ((EditText) conf.findViewById(R.id.et_conf_query)).setText(number);
        click(conf, "查询");
        idle();
        assertEquals("Query Conference OK", ShadowToast.getTextOfLatestToast());
        click(conf, "加入");
        // Title and video flag come from the first user's conference. A single participant cell
        // proves the first user really left.
        joined(conf, "复诊会议", true, second);
    }

    @Test
    public void conferenceRefusals() {
        // A title but no password, so the creation is refused.
        ConferenceActivity conf = openConference(login("u11g", "pw"));
        ((EditText) conf.findViewById(R.id.et_conf_title)).setText("会议");
        click(conf, "语音会议");
        assertEquals("You must enter conference title and password", ShadowToast.getTextOfLatestToast());
        // The refused creation leaves no number, which is why the join below is refused too.
        assertEquals("", text(conf, R.id.tv_conf_number));

        click(conf, "加入");
        assertEquals("You must create conference firstly", ShadowToast.getTextOfLatestToast());

        // An empty query field is refused at once. "99999" gets the failure toast only after the
        // looper runs.
        click(conf, "查询");
        assertEquals("You must enter conference number", ShadowToast.getTextOfLatestToast());
        ((EditText) conf.findViewById(R.id.et_conf_query)).setText("99999");
        click(conf, "查询");
        idle();
        assertEquals("Query Conference Fail", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteAsksAndJoinsOnOk() throws Exception {
        ConferenceActivity conf = openConference(login("u11h", "pw"));
        ((EditText) conf.findViewById(R.id.et_conf_title)).setText("会诊");
        ((EditText) conf.findViewById(R.id.et_conf_password)).setText("1");
        click(conf, "语音会议");
        idle();
        // The invite points at the conference just created, so accepting it joins a real
        // conference.
        String uri = "conf:" + text(conf, R.id.tv_conf_number).substring("ConfNo: ".length());

        // The dialog title shows the inviter taken from MtcConfUserUriKey without its prefix:
        // "user:u11i" is shown as "u11i". The video flag gives the "video conference" wording.
        JSONObject info = new JSONObject().put("MtcConfUriKey", uri).put("MtcConfTitleKey", "会诊邀请")
                .put("MtcConfIsVideoKey", true).put("MtcConfUserUriKey", "user:u11i");
        // The JSON travels as the "extra_info" string extra. idle lets the queued local broadcast
        // reach its receiver.
        LocalBroadcastManager.getInstance(conf).sendBroadcast(
                new Intent("MtcConfInviteReceivedNotification").putExtra("extra_info", info.toString()));
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Received video conference from u11i, join to the conference?", shadowOf(ask).getTitle());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The meeting takes its title from the invite, not the created "会诊", and the only cell is
        // the local user, u11h.
        joined(conf, "会诊邀请", true, "u11h");
    }

    // A new participant list reaches the first cell too.
    @Test
    public void meetingFirstCellFollowsANewList() {
        // Built straight from a one-entry "extra_list", so no login or conference is needed.
        MeetingActivity meeting = open(MeetingActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class)
                .putParcelableArrayListExtra("extra_list", parts("u11l")));
        GridView grid = (GridView) meeting.findViewById(R.id.gv_participants);
        ParticipantsGridViewAdapter adapter = (ParticipantsGridViewAdapter) grid.getAdapter();
        // idle after notifyDataSetChanged lets the grid lay out its children again before the
        // first cell is read.
        adapter.setDataSource(parts("u11m"));
        adapter.notifyDataSetChanged();
        idle();
        assertEquals("u11m", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_part_name)).getText().toString());
    }

    /**
     * One ParticipantModel with only its username set, wrapped in the ArrayList that
     * putParcelableArrayListExtra takes.
     */
    private static ArrayList<ParticipantModel> parts(String user) {
        ParticipantModel part = new ParticipantModel();
        part.setUsername(user);
        return new ArrayList<ParticipantModel>(Arrays.asList(part));
    }

    private MeetingActivity joined(ConferenceActivity conf, String title, boolean video, String user) {
        // Runs the looper first, so the join result and its toast are in place before they are
        // read.
        idle();
        assertEquals("Join Conference OK", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(conf).getNextStartedActivity();
        // The default is !video, so a missing extra fails the check instead of passing by default.
        assertEquals(video, intent.getBooleanExtra("extra_isVideo", !video));
        MeetingActivity meeting = open(MeetingActivity.class, intent);
        assertEquals(title, text(meeting, R.id.tv_meeting_title));
        GridView grid = (GridView) meeting.findViewById(R.id.gv_participants);
        // Exactly one participant cell must be laid out.
        assertEquals(1, grid.getChildCount());
        assertEquals(user, ((TextView) grid.getChildAt(0).findViewById(R.id.tv_part_name)).getText().toString());
        return meeting;
    }

    private ConferenceActivity openConference(LoginActivity a) {
        a.findViewById(R.id.btn_conference).performClick();
        return open(ConferenceActivity.class, shadowOf(a).getNextStartedActivity());
    }

    /**
     * Each call builds a fresh LoginActivity. The username and password must be set before the
     * click that logs in.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity a = open(LoginActivity.class, null);
        ((EditText) a.findViewById(R.id.et_username)).setText(user);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        a.findViewById(R.id.btn_chooseServer).performClick();
        // Picks the second entry (index 1) of the server chooser list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        a.findViewById(R.id.btn_login).performClick();
        // Checked before idle: the progress dialog is up while the login is still pending, and
        // idle lets it finish.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        return a;
    }

    private void assertLoggedIn(LoginActivity a, boolean in) {
        // Logged in means the logout label, the dial and conference buttons visible, and the
        // inputs and server chooser disabled. Logged out is the reverse, with the buttons GONE
        // rather than INVISIBLE.
        assertEquals(in ? "注销" : "登录", text(a, R.id.btn_login));
        assertEquals(in ? View.VISIBLE : View.GONE, a.findViewById(R.id.btn_dial).getVisibility());
        assertEquals(in ? View.VISIBLE : View.GONE, a.findViewById(R.id.btn_conference).getVisibility());
        assertEquals(!in, a.findViewById(R.id.et_username).isEnabled());
        assertEquals(!in, a.findViewById(R.id.et_password).isEnabled());
        assertEquals(!in, a.findViewById(R.id.btn_chooseServer).isEnabled());
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start, resume and visible. A null intent lets
        // Robolectric build a default one.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    private void close(Activity a) {
        for (ActivityController<? extends Activity> c : opened) {
            // Compares by identity. It returns straight after remove, so the loop never goes on
            // over the modified list, which would throw ConcurrentModificationException.
            if (c.get() == a) {
                opened.remove(c);
                c.pause().stop().destroy();
                return;
            }
        }
    }

    private static void click(Activity a, String label) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches views whose text contains the label, ignoring case, and only
        // the first match is clicked. No match throws from get(0).
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks due on the main looper, so posted work takes effect before the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
