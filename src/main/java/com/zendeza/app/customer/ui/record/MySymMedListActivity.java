/*
 * Shows a paged, pull-to-refresh list of one kind of entry chosen by the tag extra: tag 0, 1 and 2
 * send queries and deletes to the medicine, symptom and record calls of the REST client. onInit
 * sets up the screen, and each RecordListTask fetches one page by offset and length. A page at
 * offset 0 replaces the adapter contents, and any later page is appended. The shared mOffset field
 * holds the next page to request and is reset to 0 after adds, deletes and pull-down refreshes.
 * Tapping a row offers image preview or deletion, using the row data and image URLs that the
 * adapter stored in that row view's tag.
 */
package com.zendeza.app.customer.ui.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.photo.activity.ImageWebPreviewActivity;
import com.zendeza.app.customer.utils.DateUtils;
import com.zendeza.app.customer.utils.MainUtils;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshBase;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySymMedListActivity extends Activity implements View.OnClickListener {

    private String TAG = "MySymMedListActivity";

    private MySymMedListActivity mActivity;
    private PullToRefreshListView mListView;
    private RecordListAdapter recordListAdapter;

    /**
     * Offset of the most recent page requested; RecordListTask steps it back when that page fails
     * or comes back empty.
     */
    private int mOffset = 0;
    /**
     * Page size sent as length. A later page with fewer rows than this shows the no-more toast.
     */
    private int mLength = 10;

    private String dateFrom = "2015-05-01";
    private String dateTo = "2018-09-01";
    /**
     * Picks both the title from titles and the medicine, symptom or record REST calls. It is
     * overwritten from the intent in onInit.
     */
    private int tag = 2;
    private String[] titles = new String[]{"用药记录", "症状变化", "我的病历"};

    /**
     * The tag value indexes titles in onInit, so it has to be 0, 1 or 2.
     */
    public static void startActivity(Context context, int tag) {
        context.startActivity(new Intent(context, MySymMedListActivity.class)
                .putExtra("tag", tag));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_manager);
        onInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // returning from the create screen: reload the first page
        switch (requestCode) {
            // 210 is the request code onClick uses to open the create screen. The result code is
            // not checked, so the list reloads even when nothing was created.
            case 210:
                mOffset = 0;
                new RecordListTask(dateFrom, dateTo, 0, mLength).execute();
                break;
        }

    }

    protected void onInit() {
        mActivity = this;
        // Defaults to 2 when the extra is absent. It is read before the title lookup, which
        // indexes titles with it.
        tag = getIntent().getIntExtra("tag", 2);
        TextViewUtil.setText(mActivity, R.id.title, titles[tag]);
        ViewUtil.setViewOnClickListener(this, R.id.click_record_manager_add, this);
        ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run after tag is set, because the first RecordListTask reads tag to pick the query.
        onRecordList();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_record_manager_add://添加
                Intent intent = new Intent(this, MySymMedCreateActivity.class);
                intent.putExtra("tag", tag);
                startActivityForResult(intent, 210);
                break;
        }
    }


    /**
     * The adapter is attached before the first fetch so that onPostExecute has somewhere to put
     * rows. After that it installs the row-tap and refresh listeners.
     */
    public void onRecordList() {
        mListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
        recordListAdapter = new RecordListAdapter(mActivity);
        mListView.setAdapter(recordListAdapter);

        new RecordListTask(dateFrom, dateTo, 0, mLength).execute();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is the map fillView attached to this row view, holding the row data and its
                // full-size image URLs.
                Map tagMap = (Map) view.getTag();
                final Map map = (Map) tagMap.get("map");
                // The id is read as an int and turned into a string for the remove call.
                final String ids = "" + MapUtil.getInt(map, "id");
                final ArrayList<String> urls = (ArrayList<String>) tagMap.get("urls");
                String[] items = new String[]{"查看图片", "删除", "取消"};
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 opens the preview at the first image, 1 deletes the entry, and 2
                        // only reaches the dismiss.
                        if (which == 0) {//查看图片
                            ImageWebPreviewActivity.startActivity(mActivity, 0, urls);
                        } else if (which == 1) {
                            new RemoveRecordTask(ids).execute();
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads from the start, so any pages appended earlier are
                // replaced.
                mOffset = 0;
                new RecordListTask(dateFrom, dateTo, mOffset, mLength).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset moves forward before the result is known, for example 0, then 10,
                // then 20. A first-page reload sets it back to 0, and a page that fails or comes
                // back empty steps it back.
                mOffset = mOffset + mLength;
                new RecordListTask(dateFrom, dateTo, mOffset, mLength).execute();
            }

        });
    }


    /**
     * Deletes one entry by id through the endpoint chosen by tag. On status 200 it reloads the
     * first page so the list no longer shows the entry.
     */
    final class RemoveRecordTask extends BaseAsyncTask<String, Map> {

        private String ids;

        public RemoveRecordTask(String ids) {
            this.ids = ids;

        }

        @Override
        protected void onPreExecute() {
            String msg = getString(R.string.dialog_waiting);
            // dialog is inherited from BaseAsyncTask, and onPostExecute dismisses that same field.
            dialog = ProgressDialog.show(mActivity, null, msg);
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(String... strings) {
            return tag == 0 ? RestClient.getZytClient().medicineRemove(DoctorApplication.token, ids) :
                    tag == 1 ? RestClient.getZytClient().symptomRemove(DoctorApplication.token, ids) :
                            tag == 2 ? RestClient.getZytClient().recordRemove(DoctorApplication.token, ids) : null;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            DialogUtil.dismiss(dialog);
            // Any status other than 200 counts as failure and leaves the list and mOffset
            // unchanged.
            if (MapUtil.getInt(map, "status") == 200) {
                ToastUtil.show(mActivity, "病历删除成功");
                // Reset so that a later pull-up continues from the reloaded first page.
                mOffset = 0;
                new RecordListTask(dateFrom, dateTo, 0, mLength).execute();
            } else {
                ToastUtil.show(mActivity, "病历删除失败，请重新试试看");
            }
        }
    }

    /**
     * The task's own offset, not mOffset, decides whether a page replaces or appends. Each task
     * therefore applies its result to the page it asked for.
     */
    final class RecordListTask extends BaseAsyncTask<String, Map> {
        private String dateFrom;
        private String dateTo;
        private int offset;
        private int length;

        public RecordListTask(String dateFrom, String dateTo, int offset, int length) {
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
            this.offset = offset;
            this.length = length;
        }

        @Override
        protected void onPreExecute() {
            String msg = mActivity.getString(R.string.dialog_waiting);
            dialog = ProgressDialog.show(mActivity, null, msg);
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(String... strings) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("offset", offset);
            map.put("length", length);
            return tag == 0 ? RestClient.getZytClient().medicineQuery(DoctorApplication.token, map) :
                    tag == 1 ? RestClient.getZytClient().symptomQuery(DoctorApplication.token, map) :
                            tag == 2 ? RestClient.getZytClient().recordQuery(DoctorApplication.token, map) : null;
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            // Runs before the status check so the refresh indicator stops on success and on
            // failure alike.
            mListView.onRefreshComplete();
            if (MapUtil.getInt(map, "status") == 200) {
                List<Map> mapList = (List<Map>) map.get("rows");
                // A missing rows list leaves the adapter contents as they were; an empty first
                // page clears it (e.g. after the last record is deleted).
                if (mapList != null) {
                    int mapSize = mapList.size();
                    if (offset == 0) {
                        recordListAdapter.clear();
                        recordListAdapter.cleanAddAll(mapList);
                    } else {
                        recordListAdapter.addAll(mapList);
                        // Example: with mLength 10, a later page of 4 rows is appended and shows
                        // the toast. A page of 0 rows also shows it, and mOffset steps back from
                        // 20 to 10, so the next pull-up asks for 20 again.
                        if (mapSize < mLength) {
                            ToastUtil.show(mActivity, "没有更多内容了");
                        }
                        if (mapSize == 0) {
                            mOffset -= mLength;
                        }
                    }
                }
                recordListAdapter.notifyDataSetChanged();
            } else if (offset != 0) {
                mOffset -= mLength;
            }
        }
    }

    /**
     * Draws each entry's creation time, remark and up to eight thumbnails. It also stores the
     * entry and its full-size URLs in the view's tag for the row-tap dialog.
     */
    final class RecordListAdapter extends ArrayListAdapter<Map> {

        public RecordListAdapter(Context context) {
            super(context, R.layout.item_record_manager);
        }

        @Override
        public void fillView(ViewGroup viewGroup, View view, Map map, int i) {
            String timeStamp = MapUtil.getString(map, "creationDate");
            // creationDate arrives as a timestamp string and is shown as a formatted date and
            // time.
            String creationDate = DateUtils.timeStamp2Date(timeStamp, "yyyy-MM-dd HH:mm:ss");
            TextViewUtil.setText(view, R.id.record_creationDate, "创建时间：" + creationDate);
            TextViewUtil.setText(view, R.id.record_remark, MapUtil.getString(map, "remark"));

            // Eight slots match the eight image views in the row layout, so media items past the
            // eighth are not shown.
            ImageView[] imageList = new ImageView[8];
            int[] resList = {R.id.iv_image1, R.id.iv_image2, R.id.iv_image3, R.id.iv_image4, R.id.iv_image5,
                    R.id.iv_image6, R.id.iv_image7, R.id.iv_image8};
            final ArrayList<String> urls = new ArrayList<>();
            List<Map> mediaItems = (List<Map>) map.get("mediaItems");
            if (mediaItems != null) {
                int showCount = mediaItems.size();
                for (int k = 0; k < 8; k++) {
                    ImageView iv = (ImageView) view.findViewById(resList[k]);
                    // A slot is shown only when its item has a valid thumbnail, and every other
                    // slot is hidden. This also clears images left over in a recycled view.
                    if (k < showCount) {
                        Map item = mediaItems.get(k);
                        final String thumbUrl = MapUtil.getString(item, "thumbUrl");
                        if (StringUtil.isValid(thumbUrl)) {
                            System.out.println("thumbUrl==" + thumbUrl);
                            MainUtils.showImage(MainUtils.getImageUrl(thumbUrl), view, resList[k]);
                            imageList[k] = iv;
                            iv.setVisibility(View.VISIBLE);
                            String fullUrl = MainUtils.getImageUrl(MapUtil.getString(item, "fullUrl"));
                            urls.add(fullUrl);


                            // m is the position in urls, not the slot index k. If slot 1 has no
                            // valid thumbnail, slot 2's image opens the preview at index 1.
                            final int m = urls.size() - 1;
                            iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(TAG, "urls==" + urls);

                                    ImageWebPreviewActivity.startActivity(mActivity, m, urls);
                                }
                            });
                        } else {
                            iv.setVisibility(View.GONE);
                        }
                    } else {
                        iv.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no media list, all eight slots are hidden and urls stays empty.
                for (int k = 0; k < 8; k++) {
                    ImageView iv = (ImageView) view.findViewById(resList[k]);
                    iv.setVisibility(View.GONE);
                }

            }

            // The tag is set on every fill, so a recycled row view never keeps another entry's
            // data or URLs.
            Map tagMap = new HashMap();
            tagMap.put("map", map);
            tagMap.put("urls", urls);
            view.setTag(tagMap);

        }
    }


}
