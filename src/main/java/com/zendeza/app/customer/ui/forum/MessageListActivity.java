/*
 * Shows the posts of one forum zone, whose id and name arrive as intent extras, in a
 * pull-to-refresh list that loads them page by page. It also lets the user join or leave the zone,
 * open a post's detail screen and write a new post. Background tasks call RestClient and then
 * update shared activity state on the UI thread: mOffset drives paging and hadJoin drives the
 * follow button. MyZoneListTask sets the starting membership state, and JoinZoneTask and
 * QuitZoneTask flip it only when the server answers status 200.
 */
package com.zendeza.app.customer.ui.forum;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.DialogUtil;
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
import com.zendeza.app.customer.utils.DateUtils;
import com.zendeza.app.customer.utils.MainUtils;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshBase;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends Activity implements View.OnClickListener {
    private PullToRefreshListView mListView;

    private MessageListAdapter messageListAdapter;
    private MessageListActivity mActivity;

    /**
     * Offset of the most recently requested page: pull-down and a return from posting reset it to
     * 0, pull-up adds mLength, and MessageListTask subtracts mLength again when a later page fails
     * or comes back empty.
     */
    private int mOffset = 0;
    /**
     * Page size sent with every request, and also the threshold below which a later page counts as
     * the last one.
     */
    private int mLength = 10;
    private int zoneId = 0;
    /**
     * Decides whether the follow button sends a join or a quit request.
     */
    private boolean hadJoin = false;
    private String zoneName;

    private String TAG = "MessageListActivity";

    /**
     * The extras "id" and "name" are read in onCreate, where a missing id becomes 0.
     */
    public static void startActivity(Context context, int id, String name) {
        context.startActivity(new Intent(context, MessageListActivity.class).putExtra("id", id).putExtra("name", name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_circle_sickness);
        initView();
        initEvent();
        // Must be set before initMessageList, because the adapter and each task's progress dialog
        // take mActivity as their context.
        mActivity = this;
        zoneId = getIntent().getIntExtra("id", 0);
        System.out.println("zoneId==" + zoneId);
        zoneName = getIntent().getStringExtra("name");
        // Switches the follow button to the leave label only if this zone appears among the user's
        // zones; otherwise the layout's own text stays.
        new MyZoneListTask().execute();

        // zoneId is read above before this call, because initMessageList starts a first-page
        // request with it.
        initMessageList();
        ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        TextViewUtil.setText(mActivity, R.id.tv_title, zoneName);
        // Another first-page request; offset 0 clears the adapter before adding rows, so whichever
        // answer arrives last fills the list.
        new MessageListTask(zoneId, 0, mLength).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used for MessageCreateActivity. Reloading from offset 0 replaces
        // the list so a new post appears, and the next pull-up asks for the second page.
        if (requestCode == 101) {
            mOffset = 0;
            new MessageListTask(zoneId, mOffset, mLength).execute();
        }
    }

    protected void initView() {
    }

    protected void initEvent() {
        // Both buttons route to this activity's onClick.
        ViewUtil.setViewOnClickListener(this, R.id.btn_post_new_topic, this);
        ViewUtil.setViewOnClickListener(this, R.id.click_follow_disease, this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.click_follow_disease: {
                // hadJoin changes only after a status 200 answer, so a failed request leaves both
                // the state and the label unchanged.
                if (!hadJoin) {
                    new JoinZoneTask(zoneId).execute();
                } else {
                    new QuitZoneTask(zoneId).execute();
                }
                break;
            }
            case R.id.btn_post_new_topic: {
                Intent intent = new Intent(this, MessageCreateActivity.class);
                // The request code 101 is matched in onActivityResult, which ignores resultCode,
                // so returning from MessageCreateActivity by any path reloads page one.
                intent.putExtra("from", 0);
                intent.putExtra("zoneId", zoneId);
                startActivityForResult(intent, 101);
                break;
            }
            default:
                break;
        }
    }

    public void initMessageList() {
        mListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
        messageListAdapter = new MessageListAdapter(mActivity);
        mListView.setAdapter(messageListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the message map that fillView stored on the row, and its "id" selects
                // the post to open.
                Map map = (Map) view.getTag();
                MessageDetailActivity.startActivity(mActivity, MapUtil.getInt(map, "id"));
            }
        });
        // 加载第一页数据
        new MessageListTask(zoneId, 0, mLength).execute();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mOffset = 0;
                new MessageListTask(zoneId, mOffset, mLength).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull-up moves one page further: with mLength 10 the offsets run 0, 10, 20;
                // a failed or empty page steps back (see MessageListTask).
                mOffset += mLength;
                new MessageListTask(zoneId, mOffset, mLength).execute();
            }
        });
    }

    /**
     * Sends the quit request with the stored token; on status 200 it clears hadJoin and restores
     * the join label.
     */
    final class QuitZoneTask extends BaseAsyncTask<String, Map> {

        private long zoneId;

        public QuitZoneTask(int zoneId) {
            this.zoneId = zoneId;
        }

        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().quitZone(DoctorApplication.token, zoneId);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                hadJoin = false;
                TextViewUtil.setText(mActivity, R.id.click_follow_disease, "加入病友圈");
            }
        }
    }

    /**
     * Sends the join request with the stored token; on status 200 it sets hadJoin and shows the
     * leave label.
     */
    final class JoinZoneTask extends BaseAsyncTask<String, Map> {

        private long zoneId;

        public JoinZoneTask(int zoneId) {
            this.zoneId = zoneId;
        }

        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().joinZone(DoctorApplication.token, zoneId);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                hadJoin = true;
                TextViewUtil.setText(mActivity, R.id.click_follow_disease, "取消加入病友圈");
            }
        }
    }

    /**
     * Fetches the user's zones and scans "data" for an entry whose id equals zoneId; because a
     * missing id reads as 0, such an entry matches only when zoneId is also 0.
     */
    final class MyZoneListTask extends BaseAsyncTask<String, Map> {

        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().listMyZone(DoctorApplication.token);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                List<Map> list = (List<Map>) map.get("data");
                if (CollectionUtil.isValid(list)) {
                    for (Map zone : list) {
                        if (MapUtil.getInt(zone, "id", 0) == zoneId) {
                            hadJoin = true;
                            TextViewUtil.setText(mActivity, R.id.click_follow_disease, "取消加入病友圈");
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads one page, and its own captured offset, not the shared mOffset, decides whether the
     * rows replace the list or are appended to it.
     */
    final class MessageListTask extends BaseAsyncTask<String, Map> {
        private int zoneId;
        private int offset;
        private int length;

        public MessageListTask(int zoneId, int offset, int length) {
            this.zoneId = zoneId;
            this.offset = offset;
            this.length = length;
        }

        @Override
        protected void onPreExecute() {
            String txt = getString(R.string.dialog_waiting);
            // Shown for the whole request and dismissed in onPostExecute; being cancelable, the
            // user can close it with back while the request continues.
            dialog = ProgressDialog.show(mActivity, null, txt);
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(String... params) {
            // Request parameters go to queryMessage under the keys zoneId, offset and length.
            Map newParmas = new HashMap();
            newParmas.put("zoneId", zoneId);
            newParmas.put("offset", offset);
            newParmas.put("length", length);
            return RestClient.getZytClient().queryMessage(newParmas);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            DialogUtil.dismiss(dialog);
            // Ends the pull indicator whether or not the request succeeded.
            mListView.onRefreshComplete();
            // A pull-up page that fails or comes back empty gives its page back, so the next
            // pull-up asks for it again.
            if (offset > 0 && (MapUtil.getInt(map, "status") != 200 || CollectionUtil.isInvalid((List) map.get("data")))) {
                mOffset -= mLength;
            }
            if (MapUtil.getInt(map, "status") == 200) {
                List<Map> dataList = (List<Map>) map.get("data");
                // An empty "data" list changes nothing, so after a pull-down refresh that returns
                // no posts the old rows stay on screen.
                if (CollectionUtil.isValid(dataList)) {
                    int size = dataList.size();
                    if (offset == 0) {
                        messageListAdapter.clear();
                        messageListAdapter.cleanAddAll(dataList);
                    } else {
                        messageListAdapter.addAll(dataList);
                        // With mLength 10, a later page holding 4 rows is appended and the "no
                        // more" toast appears; a short first page gives no toast.
                        if (size < mLength) {
                            ToastUtil.show(mActivity, "没有更多内容了");
                        }
                    }
                    messageListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds each row from the item layout by filling it with one message map in fillView.
     */
    final class MessageListAdapter extends ArrayListAdapter<Map> {

        public MessageListAdapter(Context context) {
            super(context, R.layout.item_patient_circle_sickness);
        }

        public void fillView(ViewGroup parent, View convertView, Map message, int position) {
            // 填充界面
            convertView.setTag(message);

            // publishDate is converted from a timestamp into a full date and time.
            TextViewUtil.setText(convertView, R.id.message_author_publish_date, DateUtils.timeStamp2Date(MapUtil.getString(message, "publishDate"), "yyyy-MM-dd HH:mm:ss"));
            TextViewUtil.setText(convertView, R.id.message_title, MapUtil.getString(message, "title"));
            TextViewUtil.setText(convertView, R.id.message_from_zone, "");
            TextViewUtil.setText(convertView, R.id.message_likeCount, MapUtil.getString(message, "likeCount"));
            TextViewUtil.setText(convertView, R.id.message_commentCount, MapUtil.getString(message, "commentCount"));

            List<Map> item = (List<Map>) message.get("item");
            // Hiding the image first means a reused row whose message has no pictures does not
            // show an earlier image; only the first picture's thumbnail is shown.
            ViewUtil.setViewVisibility(convertView, R.id.message_image, View.GONE);
            if (item != null && item.size() > 0) {
                Map itemMap = item.get(0);
                ViewUtil.setViewVisibility(convertView, R.id.message_image, View.VISIBLE);
                MainUtils.showImage(MapUtil.getString(itemMap, "thumbUrl"), convertView, R.id.message_image);
            }
            Map customerMap = (Map) message.get("customer");
            if (customerMap != null) {
                MainUtils.showImage(MapUtil.getString(customerMap, "logo"), convertView, R.id.message_customer_portrait);
                String customerName = MapUtil.getString(customerMap, "nickName");
                // An empty or missing nickname falls back to a generic placeholder name.
                if (!StringUtil.isValid(customerName)) {
                    customerName = "某位病友";
                }
                TextViewUtil.setText(convertView, R.id.message_author_name, customerName);
            } else {
                // a reused row must not keep another message's author
                MainUtils.showImage(null, convertView, R.id.message_customer_portrait);
                TextViewUtil.setText(convertView, R.id.message_author_name, "某位病友");
            }
        }
    }
}
