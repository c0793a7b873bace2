/*
 * Covers the forum screens: the intro and research texts, the zone list fragment, a zone's post
 * list with paging and join state, post creation with camera and album pictures, and a post's
 * detail with pictures, comments and likes. All tests share the static helpers. rows and waitText
 * poll until an adapter count or a text reaches a value. pull synthesises a drag, asserts that it
 * opened a loading dialog and waits for that dialog to close. post, createComment and the other
 * RestClient calls seed or read server data directly. Tests that create data log in with their own
 * number.
 */
package com.zendeza.app.customer.ui.forum;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.TestSupport;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests run on Robolectric's main looper, which the helpers idle explicitly wherever a click or a
 * selection only queues layout or callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Waits for an exact adapter count, then returns the inner list. The same helper serves after
     * a reload, such as rows(list, 10) once a new post arrives.
     */
    static ListView rows(final PullToRefreshListView v, final int count) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return v.getRefreshableView().getAdapter().getCount() == count;
            }
        });
        return v.getRefreshableView();
    }

    /**
     * setSelection only queues a scroll, so the looper is idled before the child is read. The
     * index is relative to the first visible position; for example, position 1 with row 0 on top
     * gives child 1.
     */
    static View row(ListView lv, int position) {
        lv.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    static void waitText(final View view, final String text) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) view).getText().toString());
            }
        });
    }

    /**
     * The summary is the title plus a fixed suffix, which the detail test checks. items may be
     * null, and the new message's id is read from the "data" map of the reply.
     */
    static int post(String token, int zoneId, String title, List items) {
        Map map = new HashMap();
        map.put("zoneId", zoneId);
        map.put("title", title);
        map.put("summary", title + "的内容");
        map.put("item", items);
        return MapUtil.getInt((Map) RestClient.getZytClient().createMessage(token, map).get("data"), "id");
    }

    /**
     * Writes a 40 x 30 PNG, creating parent folders first, for use as a camera output file or as
     * an album pick.
     */
    static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Taps the add cell of the picture grid; returns the camera / album popup. */
    static View addCell(MessageCreateActivity create, GridView grid) {
        shadowOf(Looper.getMainLooper()).idle();
        int last = grid.getCount() - 1;
        grid.performItemClick(grid.getChildAt(last), last, 0);
        assertTrue(create.pop.isShowing());
        return create.pop.getContentView();
    }

    /**
     * Waits until grid 0's uploaded list reaches count, then idles so the grid redraws with the
     * new state.
     */
    static void uploaded(final MessageCreateActivity create, final int count) throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return create.getOriginallList(0).size() == count;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list by touch: down at its top, or up once scrolled to its end. */
    static void pull(PullToRefreshListView v, boolean up) throws Exception {
        ListView lv = v.getRefreshableView();
        lv.setSelection(up ? lv.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        float from = up ? 400 : 10, to = up ? 10 : 400;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, i == 0 ? from : i == 1 ? (from + to) / 2 : to, 0));
        }
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("a page load started", loading.isShowing());
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !loading.isShowing();
            }
        });
    }

    @Test
    public void introShowsTextsAndOpensZoneOneAndResearchText() throws Exception {
        // The intro starts without extras; the enter button opens zone 1 with its name.
        ForumIntroActivity intro = Robolectric.buildActivity(ForumIntroActivity.class).setup().get();
        assertTrue(text(intro.getWindow().getDecorView(), R.id.tv_intro).contains("专家论坛由研究中心的医生主持"));
        intro.findViewById(R.id.click_enter).performClick();
        Intent zone = shadowOf(intro).getNextStartedActivity();
        assertEquals(1, zone.getIntExtra("id", 0));
        assertEquals("研究中心专家论坛", zone.getStringExtra("name"));
        intro.findViewById(R.id.tv_intro_link).performClick();
        // The research screen reuses the intro layout with the enter button hidden, and back
        // finishes it.
        ResearchTextActivity research = Robolectric.buildActivity(ResearchTextActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        assertTrue(text(research.getWindow().getDecorView(), R.id.tv_intro).contains("研究中心介绍"));
        assertEquals(View.GONE, research.findViewById(R.id.click_enter).getVisibility());
        research.findViewById(R.id.back).performClick();
        assertTrue(research.isFinishing());
    }

    @Test
    public void zoneListPagesAndOpensTappedZone() throws Exception {
        // Hosts ForumFragment in a bare FragmentActivity; idling the looper runs the commit.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ForumFragment()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        PullToRefreshListView list = (PullToRefreshListView) host.findViewById(R.id.mPullToRefreshListView);
        ListView lv = rows(list, 4);
        View row = lv.getChildAt(1);
        assertEquals("糖尿病病友圈", text(row, R.id.zone_name));
        // past the last zone: an empty page keeps the rows
        pull(list, true);
        assertEquals(4, lv.getCount());
        // The row read before the pull still maps to position 1, which opens zone 2.
        lv.performItemClick(row, 1, 0);
        Intent zone = shadowOf(host).getNextStartedActivity();
        assertEquals(2, zone.getIntExtra("id", 0));
        assertEquals("糖尿病病友圈", zone.getStringExtra("name"));
    }

    @Test
    public void zonePostsPageJoinLeaveAndReloadAfterNewPost() throws Exception {
        String token = TestSupport.login("13800008101");
        // Eleven posts in zone 4 make the first page of 10 leave one post for the next page;
        // newest comes first, so row 0 is post 11.
        for (int i = 1; i <= 11; i++) {
            post(token, 4, "康复第" + i + "帖", null);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class).putExtra("id", 4).putExtra("name", "康复交流圈");
        MessageListActivity zone = Robolectric.buildActivity(MessageListActivity.class, open).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) zone.findViewById(R.id.mPullToRefreshListView);
        ListView lv = rows(list, 10);
        assertEquals("康复交流圈", text(zone.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("康复第11帖", text(row(lv, 0), R.id.message_title));
        // The author is shown as a fixed prefix plus the last four digits of the login number.
        assertEquals("病友8101", text(row(lv, 0), R.id.message_author_name));
        // a short page is the last one
        pull(list, true);
        // 10 rows plus the short page of 1 gives 11.
        assertEquals(11, lv.getCount());
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());

        View follow = zone.findViewById(R.id.click_follow_disease);
        assertEquals("加入病友圈", text(zone.getWindow().getDecorView(), R.id.click_follow_disease));
        // Joining relabels the button once the server answers.
        follow.performClick();
        waitText(follow, "取消加入病友圈");
        // the join state comes back from the user's zones when the zone is opened again
        View follow2 = Robolectric.buildActivity(MessageListActivity.class, open).setup().get().findViewById(R.id.click_follow_disease);
        waitText(follow2, "取消加入病友圈");
        follow2.performClick();
        waitText(follow2, "加入病友圈");
        // After leaving, the server lists no zones for this user.
        assertTrue(((List) RestClient.getZytClient().listMyZone(token).get("data")).isEmpty());

        zone.findViewById(R.id.btn_post_new_topic).performClick();
        // The new-topic button starts the create screen for a result, passing zone 4.
        ShadowActivity.IntentForResult create = shadowOf(zone).getNextStartedActivityForResult();
        assertEquals(4, create.intent.getIntExtra("zoneId", 0));
        // The post is created directly through RestClient; the RESULT_OK that follows makes the
        // list reload.
        int id = post(token, 4, "新帖", null);
        shadowOf(zone).receiveResult(create.intent, Activity.RESULT_OK, null);
        // The reload returns to a first page of 10 with the newest post on top.
        rows(list, 10);
        View first = row(lv, 0);
        assertEquals("新帖", text(first, R.id.message_title));
        lv.performItemClick(first, 0, 0);
        assertEquals(id, shadowOf(zone).getNextStartedActivity().getIntExtra("id", 0));
        // that reload started the pages again: the next pull-up brings the other two
        pull(list, true);
        // The zone now has 12 posts: 10 on the first page plus the remaining 2.
        assertEquals(12, lv.getCount());
    }

    @Test
    public void newPostUploadsCameraAndAlbumPicturesAndSendsThemUnderItem() throws Exception {
        String token = TestSupport.login("13800008201");
        // Opens creation for zone 3; typeGridViews[0] is the picture grid for type 0, which
        // getOriginallList(0) reports on.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageCreateActivity.class).putExtra("from", 0).putExtra("zoneId", 3);
        final MessageCreateActivity create = Robolectric.buildActivity(MessageCreateActivity.class, open).setup().get();
        GridView grid = create.typeGridViews[0];
        // camera: request 1, the shot lands in temp.jpg on the SD card
        addCell(create, grid).findViewById(R.id.dialog_btn_top).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);
        // The picture is written at the EXTRA_OUTPUT path before RESULT_OK comes back with no
        // data, as a camera would leave it.
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null);
        uploaded(create, 1);
        // album: two pictures
        addCell(create, grid).findViewById(R.id.dialog_btn_bottom).performClick();
        ShadowActivity.IntentForResult album = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // Two URIs in one ClipData form a multi-picture album result.
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(picture(new File(create.getCacheDir(), "a.png"))));
        clip.addItem(new ClipData.Item(Uri.fromFile(picture(new File(create.getCacheDir(), "b.png")))));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(create).receiveResult(album.intent, Activity.RESULT_OK, picked);
        // 1 camera picture plus 2 album pictures makes 3 uploaded, and the grid shows 4 cells: 3
        // pictures and the add cell.
        uploaded(create, 3);
        assertEquals(4, grid.getCount());
        // An uploaded cell shows its delete button and hides its progress bar.
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.item_grid_delete).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.item_grid_pb).getVisibility());
        // an uploaded picture opens the preview and can be deleted
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // Tapping a picture starts the preview with all 3 URLs.
        assertEquals(3, shadowOf(create).getNextStartedActivity().getStringArrayListExtra("urls").size());
        // The third picture's URL is kept; after the first is deleted, it becomes the second of
        // the two items sent with the post.
        String kept = (String) create.getOriginallList(0).get(2).get("url");
        grid.getChildAt(0).findViewById(R.id.item_grid_delete).performClick();
        assertEquals(2, create.getOriginallList(0).size());

        Button submit = (Button) create.findViewById(R.id.submit);
        // Title and summary are checked in that order, each refused with its own toast.
        submit.performClick();
        assertEquals("标题不可为空", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_title)).setText("我的康复照片");
        submit.performClick();
        assertEquals("内容不可为空", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_summary)).setText("分享三张照片");
        submit.performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return create.isFinishing();
            }
        });
        assertEquals("帖子发布成功", ShadowToast.getTextOfLatestToast());
        // The user's newest message is this post; its item list holds the two remaining pictures
        // in grid order.
        Map mine = (Map) ((List) RestClient.getZytClient().queryMyMessage(token, new HashMap()).get("data")).get(0);
        assertEquals("我的康复照片", mine.get("title"));
        List<Map> items = (List<Map>) mine.get("item");
        assertEquals(2, items.size());
        assertEquals(kept, items.get(1).get("url"));
    }

    // A second album pick while the first picture still uploads sends only the new one.
    @Test
    public void albumPickWhileUploadingSendsOnlyTheNewPicture() throws Exception {
        TestSupport.login("13800008202");
        final MessageCreateActivity create = Robolectric.buildActivity(MessageCreateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCreateActivity.class).putExtra("zoneId", 3)).setup().get();
        GridView grid = create.typeGridViews[0];
        for (String name : new String[]{"c.png", "d.png"}) {
            // A null view is enough for the click; the position is the add cell's.
            grid.performItemClick(null, grid.getCount() - 1, 0);
            create.pop.getContentView().findViewById(R.id.dialog_btn_bottom).performClick();
            Intent album = shadowOf(create).getNextStartedActivityForResult().intent;
            // A single album pick comes back through setData rather than ClipData.
            shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(new File(create.getCacheDir(), name)))));
        }
        // Waits until the pending picture list is empty.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return create.getImageList(0).isEmpty();
            }
        });
        // A further second and a drained looper let any late upload callback run first, so two
        // picks must leave exactly two uploaded entries.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, create.getOriginallList(0).size());
    }

    @Test
    public void postDetailShowsPicturesPagesCommentsCommentsAndLikes() throws Exception {
        String token = TestSupport.login("13800008301");
        String img = "http://api.service.example:8181/img/";
        List items = new ArrayList();
        // Three items, the middle one with an empty thumbnail.
        for (String thumb : new String[]{img + "d1.png", "", img + "d3.png"}) {
            Map item = new HashMap();
            item.put("thumbUrl", thumb);
            items.add(item);
        }
        final int id = post(token, 3, "复诊记录", items);
        // Eleven comments make the first page hold 10 and leave one for the next page.
        for (int i = 1; i <= 11; i++) {
            Map comment = new HashMap();
            comment.put("messageId", id);
            comment.put("remark", "评论" + i);
            RestClient.getZytClient().createComment(token, comment);
        }
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class).putExtra("id", id)).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.mPullToRefreshListView);
        // The adapter counts one row before the comments, so 10 comments give 11 and row 1 holds
        // the newest comment.
        ListView lv = rows(list, 11);
        View head = detail.getWindow().getDecorView();
        waitText(head.findViewById(R.id.message_title), "复诊记录");
        assertEquals("复诊记录的内容", text(head, R.id.message_summary));
        assertEquals("病友8301", text(head, R.id.message_author_name));
        // The creation date is shown as year-month-day hours:minutes:seconds.
        assertTrue(text(head, R.id.message_creationDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // the empty thumbnail gets no slot; the third picture is the second in the preview
        int[] slots = {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE};
        int[] ids = {R.id.iv_image1, R.id.iv_image2, R.id.iv_image3, R.id.iv_image4};
        for (int k = 0; k < 4; k++) {
            assertEquals(slots[k], head.findViewById(ids[k]).getVisibility());
        }
        head.findViewById(R.id.iv_image3).performClick();
        Intent preview = shadowOf(detail).getNextStartedActivity();
        // Position 1 because the empty thumbnail was skipped, leaving two URLs.
        assertEquals(1, preview.getIntExtra("position", -1));
        assertEquals(Arrays.asList(img + "d1.png", img + "d3.png"), preview.getStringArrayListExtra("urls"));
        assertEquals("评论11", text(row(lv, 1), R.id.comment_remark));
        pull(list, true);
        assertEquals(12, lv.getCount());
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());

        // The hint opens the comment dialog, and sending it empty is refused with a toast.
        head.findViewById(R.id.hint_action).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        box.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) box.findViewById(R.id.edit)).setText("  谢谢大家  ");
        box.findViewById(R.id.btn_send).performClick();
        rows(list, 11);
        assertEquals("评论发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("谢谢大家", text(row(lv, 1), R.id.comment_remark));

        // Camera (257), delete, gallery picture (258)
        head.findViewById(R.id.hint_action).performClick();
        View image = box.findViewById(R.id.image);
        box.findViewById(R.id.btn_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(257, camera.requestCode);
        // The camera shot is saved and reused below as the gallery pick.
        File shot = picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, image.getVisibility());
        box.findViewById(R.id.btn_delete).performClick();
        assertEquals(View.GONE, image.getVisibility());
        box.findViewById(R.id.btn_picture).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(258, gallery.requestCode);
        // The gallery result passes the file through setData; the dialog shows the picture and its
        // delete button again.
        shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.VISIBLE, box.findViewById(R.id.btn_delete).getVisibility());

        // like, then unlike
        final View fav = detail.findViewById(R.id.action_fav);
        // The first round likes and expects 1 with the filled icon; the second unlikes and expects
        // 0 with the plain icon.
        for (final int likes : new int[]{1, 0}) {
            fav.performClick();
            TestSupport.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // the server counts the like before the app has its answer: wait for both
                    return MapUtil.getInt((Map) RestClient.getZytClient().getMessage(id).get("data"), "likeCount") == likes
                            && shadowOf(fav.getBackground()).getCreatedFromResId() == (likes == 1 ? R.drawable.icon_praise_s : R.drawable.icon_praise);
                }
            });
        }
    }
}
