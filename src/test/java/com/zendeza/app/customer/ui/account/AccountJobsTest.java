package com.zendeza.app.customer.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.view.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    // J13: avatar by camera, cropped, uploaded, saved as the logo; nickname through AccountUpdateActivity.
    @Test
    public void profileAvatarByCameraAndNickname() throws Exception {
        final String token = TestSupport.login("13800007001");
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
        final AccountActivity a = c.get();
        waitText(a, R.id.tv_phonenumber, "13800007001");

        a.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_top).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(257, camera.requestCode);
        writeImage((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(259, crop.requestCode);
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        writeImage((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return profile(token, "logo").contains("/upload/");
            }
        });

        a.findViewById(R.id.rl_nickname).performClick();
        AccountUpdateActivity u = Robolectric.buildActivity(AccountUpdateActivity.class, TestSupport.nextStarted(a)).setup().get();
        assertEquals("我的昵称", text(u, R.id.tv_title));
        u.findViewById(R.id.btn_save).performClick();
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        ((TextView) u.findViewById(R.id.et_content)).setText(" 小七 ");
        u.findViewById(R.id.btn_save).performClick();
        waitFinished(u);
        c.pause().stop().restart().start().resume();
        waitText(a, R.id.tv_usernickname, "小七");
    }

    // J13 rules: a gallery pick goes to the same crop, an unreadable crop toasts and uploads nothing.
    @Test
    public void galleryPickAndUnreadableCrop() throws Exception {
        final String token = TestSupport.login("13800007002");
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        a.findViewById(R.id.rl_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_bottom).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(258, gallery.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(259, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        new FileOutputStream(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).close();
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals("用户存储空间不足，请整理空间后上传!", ShadowToast.getTextOfLatestToast());
        assertTrue(profile(token, "logo").endsWith("/img/avatar.png"));
    }

    // J13 rules: gender through the bottom dialog; the birthday is sent as that day's midnight and shown back.
    @Test
    public void genderAndBirthday() throws Exception {
        final String token = TestSupport.login("13800007003");
        AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitText(a, R.id.tv_userage, "未知");
        a.findViewById(R.id.rl_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_top).performClick();
        waitText(a, R.id.tv_usersex, "男");
        assertEquals("1", profile(token, "gender"));

        a.findViewById(R.id.rl_age).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(1990, 2, 7);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitText(a, R.id.tv_userage, "1990-03-07");
        assertEquals(String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse("1990-03-07").getTime()), profile(token, "birthday"));
    }

    // J13 rules: address province then city, back from cities to provinces; the ids come back as names.
    @Test
    public void addressProvinceThenCity() throws Exception {
        final String token = TestSupport.login("13800007004");
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity a = c.get();
        waitText(a, R.id.tv_useraddress, "未知");
        a.findViewById(R.id.rl_address).performClick();
        ShadowActivity.IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(200, open.requestCode);
        AccountAddressActivity r = Robolectric.buildActivity(AccountAddressActivity.class, open.intent).setup().get();
        ListView list = (ListView) r.findViewById(R.id.mListView);
        click(list, R.id.name, "广东");
        row(list, R.id.name, "深圳");
        r.findViewById(R.id.tv_back).performClick();
        assertTrue(!r.isFinishing());
        click(list, R.id.name, "北京");
        click(list, R.id.name, "北京市");
        waitFinished(r);
        assertEquals("110100", profile(token, "city"));
        c.pause().stop().restart().start().resume();
        waitText(a, R.id.tv_useraddress, "北京-北京市");
    }

    private static View row(final ListView list, final int textId, final String text) throws Exception {
        final View[] found = new View[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView t = (TextView) list.getChildAt(i).findViewById(textId);
                    if (t != null && t.getText().toString().equals(text)) {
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
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
    }

    private static void writeImage(Uri uri) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(uri.getPath()));
        Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static String profile(String token, String key) {
        return MapUtil.getString((Map) RestClient.getZytClient().getUserInfo(token).get("data"), key, "");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitText(final Activity a, final int id, final String expected) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(text(a, id));
            }
        });
    }

    private static void waitFinished(final Activity a) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }
}
