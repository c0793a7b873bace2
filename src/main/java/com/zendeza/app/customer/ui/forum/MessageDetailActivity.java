/*
 * Shows one forum message with its comments in a pull-to-refresh list and lets the user follow or
 * unfollow it. onCreate reads the message id from the intent, builds the list with a header view,
 * loads the first comment page, binds the comment box and loads the message detail into the
 * header. Each network call runs in a BaseAsyncTask inner class whose onPostExecute changes
 * content only when the response status is 200. Comment paging is shared between the refresh
 * listener and CommentListTask through mOffset, while hadFollow is set by the follow tasks and by
 * the adapter as rows are drawn, and it decides which task the favourite button starts.
 */
package com.zendeza.app.customer.ui.forum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.ImageViewUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.photo.activity.ImageWebPreviewActivity;
import com.zendeza.app.customer.utils.DateUtils;
import com.zendeza.app.customer.utils.MainUtils;
import com.zendeza.app.customer.view.CommentView;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshBase;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for the action_fav button, which onCreate registers with this.
 */
public class MessageDetailActivity extends Activity implements View.OnClickListener {
    private PullToRefreshListView mListView;
    private CommentListAdapter commentListAdapter;
    /**
     * Offset of the last comment page requested. Pull-down resets it to 0 and pull-up adds
     * mLength, so after two pull-ups it is 20; a failed or empty pull-up page takes it back.
     */
    private int mOffset = 0;
    /**
     * Page size of every comment request; a pull-up page with fewer rows than this is taken as the
     * last one.
     */
    private int mLength = 10;
    private View headView;
    /**
     * Set in onCreate and used by the inner tasks and the adapter as their Context.
     */
    private MessageDetailActivity mActivity;
    /**
     * Read from the "id" extra; 0 when the intent carries none.
     */
    private int messageId = 0;
    private CommentView commentView;
    /**
     * Whether the message is followed; onClick uses it to pick between following and cancelling.
     */
    private boolean hadFollow=false;
    /**
     * Stores the id under the key "id", the same key onCreate reads back.
     */
    public static void startActivity(Context cx, int mId) {
        cx.startActivity(new Intent(cx, MessageDetailActivity.class).putExtra("id", mId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bbs_detail);
        mActivity = this;
        messageId = getIntent().getIntExtra("id", 0);
        // headView is inflated here, and MessageDetailTask later writes the message fields into
        // it.
        commentListInit();
        // Binds commentView, which onActivityResult needs for the comment dialog.
        submitComment();
        refreshMessageDetail();
        ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewUtil.setViewOnClickListener(this, R.id.action_fav, this);
    }

    public void refreshMessageDetail() {
        new MessageDetailTask(messageId).execute();
    }

    /**
     * Requests offset 0, so CommentListTask replaces the adapter's rows instead of appending.
     */
    public void refreshCommentList() {
        new CommentListTask(messageId, 0, mLength).execute();
    }

    public void submitComment() {
        commentView = (CommentView) findViewById(R.id.commentView);
        // Hands the comment box this activity and the message id so its dialog can post against
        // this message.
        commentView.setData(mActivity, messageId, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 / 258: image picked for the comment dialog, 260: login finished
        if (requestCode == 257) {
            commentView.getCommentDialog().showImage();
        } else if (requestCode == 258 && data != null) {
            commentView.getCommentDialog().showImage(data.getData());
        } else if (requestCode == 260 && resultCode == Activity.RESULT_OK) {
            commentView.getCommentDialog().loginCompleteSubmit();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_fav:
                // With hadFollow false the tap follows the message; otherwise it cancels the
                // follow.
                if (!hadFollow) {
                    new FollowMessageTask(messageId).execute();
                } else {
                    new CancelFollowMessageTask(messageId).execute();
                }
                break;
        }
    }

    public void commentListInit() {
        mListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
        commentListAdapter = new CommentListAdapter(mActivity);
        mListView.setAdapter(commentListAdapter);
        headView = getLayoutInflater().inflate(R.layout.activity_bbs_detail_header, null);
        // The header holds the message itself, so the comments appear below it in the same
        // scrolling list.
        mListView.getRefreshableView().addHeaderView(headView);
        // First page at offset 0, matching mOffset's starting value.
        new CommentListTask(messageId, 0, mLength).execute();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from the first page, which makes CommentListTask clear
                // and refill the rows.
                mOffset = 0;
                new CommentListTask(messageId, mOffset, mLength).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // mOffset moves ahead before the request; CommentListTask steps it back if the
                // page fails or returns nothing.
                mOffset = mOffset + mLength;
                new CommentListTask(messageId, mOffset, mLength).execute();
            }
        });
    }


    /**
     * On status 200 clears hadFollow and shows the unselected icon; any other status leaves both
     * as they were.
     */
    final class CancelFollowMessageTask extends BaseAsyncTask<String, Map> {
        /**
         * Widened to long for the cancel call.
         */
        private long messageId;

        public CancelFollowMessageTask(int messageId) {
            this.messageId = messageId;
        }

        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().cancelForumMessage(DoctorApplication.token, messageId);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                hadFollow =false;
                ImageViewUtil.setViewBackgroundResource(mActivity, R.id.action_fav, R.drawable.icon_praise);
            }
        }
    }

    /**
     * On status 200 sets hadFollow and shows the selected icon; any other status changes nothing.
     */
    final class FollowMessageTask extends BaseAsyncTask<String, Map> {
        private long messageId;

        public FollowMessageTask(int messageId) {
            this.messageId = messageId;
        }

        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().followForumMessage(DoctorApplication.token, messageId);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                hadFollow =true;
                ImageViewUtil.setViewBackgroundResource(mActivity, R.id.action_fav, R.drawable.icon_praise_s);
            }
        }
    }


    /**
     * Loads the message and fills the header view: title, summary, date, author and up to eight
     * thumbnails.
     */
    final class MessageDetailTask extends BaseAsyncTask<String, Map> {
        private int messageId;

        public MessageDetailTask(int messageId) {
            this.messageId = messageId;
        }

        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().getMessage(messageId);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                Map data = (Map) map.get("data");
                if (data != null) {
                    TextViewUtil.setText(headView, R.id.message_title, MapUtil.getString(data, "title"));
                    TextViewUtil.setText(headView, R.id.message_summary, MapUtil.getString(data, "summary"));
                    String timeStamp = MapUtil.getString(data, "creationDate");
                    // creationDate is a timestamp string that DateUtils formats for display.
                    TextViewUtil.setText(headView, R.id.message_creationDate, DateUtils.timeStamp2Date(timeStamp, "yyyy-MM-dd HH:mm:ss"));
                    Map customerMap = (Map) data.get("customer");
                    if (customerMap != null) {
                        MainUtils.showImage(MapUtil.getString(customerMap, "logo"), headView, R.id.message_customer_portrait);
                        String nickName = MapUtil.getString(customerMap, "nickName");
                        if (!StringUtil.isValid(nickName)) {
                            // Falls back to a fixed placeholder name when the author has no usable
                            // nickname.
                            nickName = "某位病友";
                        }
                        TextViewUtil.setText(headView, R.id.message_author_name, nickName);
                    }
                    ImageView[] imageList = new ImageView[8];
                    // Eight fixed image slots in the header; media items past the eighth are never
                    // shown.
                    int[] resList = new int[]{
                            R.id.iv_image1,
                            R.id.iv_image2,
                            R.id.iv_image3,
                            R.id.iv_image4,
                            R.id.iv_image5,
                            R.id.iv_image6,
                            R.id.iv_image7,
                            R.id.iv_image8
                    };
                    final ArrayList<String> urls = new ArrayList<String>();
                    List<Map> mediaItems = (List) data.get("item");
                    // No "item" list counts as zero items, so every slot is hidden.
                    int showCount = mediaItems == null ? 0 : mediaItems.size();
                    // Each slot either shows the k-th item's thumbnail or is hidden. With three
                    // items where the second has no thumbUrl, slots one and three show, urls holds
                    // two entries and slot three opens the preview at position 1.
                    for (int k = 0; k < 8; k++) {
                        ImageView iv = (ImageView) headView.findViewById(resList[k]);
                        if (k < showCount) {
                            String thumbUrl = MapUtil.getString(mediaItems.get(k), "thumbUrl");
                            if (StringUtil.isValid(thumbUrl)) {
                                iv.setVisibility(View.VISIBLE);
                                System.out.println("thumbUrl==" + thumbUrl);
                                MainUtils.showImage(thumbUrl, headView, resList[k]);
                                imageList[k] = iv;
                                // index of this image among the shown ones
                                final int position = urls.size();
                                urls.add(thumbUrl);
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // All listeners share one urls list, which is complete
                                        // before any tap, so the preview can page through every
                                        // shown image.
                                        ImageWebPreviewActivity.startActivity(mActivity, position, urls);
                                    }
                                });
                            } else {
                                iv.setVisibility(View.GONE);
                            }
                        } else {
                            iv.setVisibility(View.GONE);
                        }

                    }
                }

            }
        }
    }

    /**
     * Fetches one page of comments and either replaces the rows (offset 0) or appends them, moving
     * mOffset back when a later page yields nothing.
     */
    final class CommentListTask extends BaseAsyncTask<String, Map> {
        private int messageId;
        private int offset;
        private int length;

        public CommentListTask(int messageId, int offset, int length) {
            this.messageId = messageId;
            this.offset = offset;
            this.length = length;
        }

        @Override
        protected void onPreExecute() {
            String msg = mActivity.getString(R.string.dialog_waiting);
            // A cancelable wait dialog kept in BaseAsyncTask's dialog field and dismissed in
            // onPostExecute.
            dialog = ProgressDialog.show(mActivity, null, msg);
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(String... strings) {
            // The server pages by offset and length; for the third page these are 20 and 10.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("messageId", messageId);
            map.put("offset", offset);
            map.put("length", length);
            return RestClient.getZytClient().queryComment(map);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            DialogUtil.dismiss(dialog);
            // Ends the pull indicator in every case, including the first load and failed requests.
            mListView.onRefreshComplete();
            // A pull-up page that fails or comes back empty gives its page back, so the next
            // pull-up asks for it again.
            if (offset > 0 && (MapUtil.getInt(map, "status") != 200 || CollectionUtil.isInvalid((List) map.get("data")))) {
                // For example, a failed request at offset 20 sets mOffset back to 10, so the next
                // pull-up asks for 20 again.
                mOffset -= mLength;
            }
            if (MapUtil.getInt(map, "status") == 200) {
                List<Map> mapList = (List) map.get("data");
                // An empty or missing page changes no rows and shows no toast.
                if (CollectionUtil.isValid(mapList)) {
                    int mapSize = mapList.size();
                    // Offset 0 comes from the first load, pull-down or refreshCommentList, and all
                    // of them start the list over.
                    if (offset == 0) {
                        commentListAdapter.clear();
                        commentListAdapter.cleanAddAll(mapList);
                    } else {
                        commentListAdapter.addAll(mapList);
                        // A page of, say, 7 rows when 10 were asked means the end was reached, so
                        // a toast says there is nothing more.
                        if (mapSize < mLength) {
                            ToastUtil.show(mActivity, "没有更多内容了");

                        }
                    }
                    // Runs only when rows were added, so a failed or empty page leaves the list as
                    // it was.
                    commentListAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    /**
     * Binds each comment map to an item_bbs_detail row: date, text and author.
     */
    final class CommentListAdapter extends ArrayListAdapter<Map> {

        public CommentListAdapter(Context cx) {
            super(cx, R.layout.item_bbs_detail);
        }

        @Override
        public void fillView(ViewGroup viewGroup, View view, Map map, int i) {
            // Keeps the comment's map on the row so later code can read it back from the view.
            view.setTag(map);
            TextViewUtil.setText(view, R.id.comment_customer_date, DateUtils.timeStamp2Date(MapUtil.getString(map, "commentDate"), "yyyy-MM-dd HH:mm:ss"));
            TextViewUtil.setText(view, R.id.comment_remark, MapUtil.getString(map, "remark"));
            Boolean likeFlag = MapUtil.getBoolean(map, "likeFlag");
            // Each drawn row writes its own likeFlag into hadFollow and into the header's
            // action_fav icon, so the row drawn last decides the follow state.
            hadFollow = likeFlag;
            ImageViewUtil.setViewBackgroundResource(mActivity, R.id.action_fav, likeFlag ? R.drawable.icon_praise_s : R.drawable.icon_praise);
            Map customerMap = (Map) map.get("customer");
            if (customerMap != null) {
                // Same placeholder rule as the header: a missing nickname shows the fixed default
                // name.
                MainUtils.showImage(MapUtil.getString(customerMap, "logo"), view, R.id.comment_customer_icon);
                String nickName = MapUtil.getString(customerMap, "nickName");
                if (!StringUtil.isValid(nickName)) {
                    nickName = "某位病友";
                }
                TextViewUtil.setText(view, R.id.comment_customer_name, nickName);
            } else {
                // a reused row must not keep another comment's author
                MainUtils.showImage(null, view, R.id.comment_customer_icon);
                TextViewUtil.setText(view, R.id.comment_customer_name, "某位病友");
            }
        }
    }

}
