/*
 * Lists doctors that match a keyword passed in the launch intent, using the plain doctor query
 * with sicknessId fixed at 0. findDoctor wires the list, reads the keyword and loads the first
 * page of 100. Pull-down reloads from offset 0, and pull-up asks for the next page.
 * FindDoctorListTask replaces or appends rows, shows a no-result view when the first page is
 * empty, and steps the shared mOffset back when a later page fails or is empty. Rows show only the
 * video-consultation fields.
 */
package com.zendeza.app.customer.ui.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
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

public class DoctorSearchActivity extends Activity implements View.OnClickListener {
    private String TAG = "DoctorSearchActivity";

    /**
     * Holds this activity so that the inner listeners, task and adapter can use it as their
     * Context.
     */
    private DoctorSearchActivity mActivity;

    /**
     * Never changed, so every query sends diseaseId 0 and searches by keyword alone.
     */
    private int sicknessId = 0;

    private PullToRefreshListView mListView;
    private FindDoctorListAdapter findDoctorListAdapter;

    private int mOffset = 0;
    /**
     * Page size sent with each request, and the row count below which an appended page shows the
     * "no more" toast.
     */
    private int mLength = 100;
    private String mKeyword = null;


    /**
     * The "keyword" extra set here is read by findDoctor as the search term.
     */
    public static void startActivity(Context context, String keyword) {
        context.startActivity(new Intent(context, DoctorSearchActivity.class).putExtra("keyword", keyword));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_doctor_search);
        this.mActivity = this;

        // Runs after setContentView because it looks up the list view by id.
        findDoctor();
        
        ViewUtil.setViewOnClickListener(mActivity, R.id.back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    public void findDoctor() {
        this.mListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
        findDoctorListAdapter = new FindDoctorListAdapter(mActivity);
        this.mListView.setAdapter(findDoctorListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map map = (Map) view.getTag();
                DoctorDetailActivity.startActivity(mActivity, MapUtil.getInt(map, "id"));
            }
        });

        // Sent to the server unchanged, so a launch without the extra sends a null keyword.
        mKeyword = getIntent().getStringExtra("keyword");
        new FindDoctorListTask(sicknessId,mKeyword,0,mLength).execute();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	mOffset=0;
                new FindDoctorListTask(sicknessId,mKeyword,mOffset,mLength).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// The offset advances before the result arrives and steps back when the page
            	// fails or comes back empty.
            	mOffset=mOffset+mLength;
                new FindDoctorListTask(sicknessId,mKeyword,mOffset,mLength).execute();
            }
        });

    }

    /**
     * Keeps its own copy of the page parameters, so a later change of mOffset does not alter a
     * request in flight.
     */
    final class FindDoctorListTask extends BaseAsyncTask<String, Map> {
        private String keyword;
        private int diseaseId;
        private int offset;
        private int length;

        public FindDoctorListTask(int diseaseId,String keyword, int offset, int length) {
            this.diseaseId = diseaseId;
            this.keyword = keyword;
            this.offset = offset;
            this.length = length;
        }

        @Override
        protected Map doInBackground(String... strings) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("diseaseId", diseaseId);
            data.put("keyword", keyword);
            data.put("offset", offset);
            data.put("length", length);
            // Always the plain doctor query, whatever the mode used in the fragment.
            return RestClient.getZytClient().queryDoctor(data);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            mListView.onRefreshComplete();
            // A non-200 status leaves the list as it is; the pull indicator stops either way.
            if (MapUtil.getInt(map, "status") == 200) {
                List<Map> mapList = (List<Map>) map.get("data");
                if (CollectionUtil.isValid(mapList)) {
            		int mapSize = mapList.size();
                    // Offset 0 replaces the rows, and any other offset appends to them.
                    if(offset==0) {
                    	findDoctorListAdapter.clear();
                	    findDoctorListAdapter.cleanAddAll(mapList);
                	}
                    else
                    {
                       findDoctorListAdapter.addAll(mapList);
                       // With mLength 100, an appended page of 37 rows shows the "no more" toast.
                       if (mapSize<mLength){
                        	
   		                ToastUtil.show(mActivity, "没有更多内容了");
                       }
                    }
                    findDoctorListAdapter.notifyDataSetChanged();
                    // Any rows at all hide the no-result view.
                    TextViewUtil.setViewVisibility(mActivity, R.id.search_result,View.GONE);
                } else if (offset == 0) {
                   // Shown, over an emptied list, only when the first page is empty; rows hide it.
                   findDoctorListAdapter.clear();
                   findDoctorListAdapter.notifyDataSetChanged();
                   TextViewUtil.setViewVisibility(mActivity, R.id.search_result,View.VISIBLE);
                } else {
                   // An empty later page undoes the pull-up advance: from 100 to 200 and back to
                   // 100, so the next pull asks for 200 again.
                   mOffset -= mLength;
                }
            } else if (offset != 0) {
                // A failed later page also steps back, while a failed first page leaves mOffset at
                // 0.
                mOffset -= mLength;
            }

        }
    }

    final class FindDoctorListAdapter extends ArrayListAdapter<Map> {
        public FindDoctorListAdapter(Context context) {
            super(context, R.layout.item_find_doctor);
        }

        @Override
        public void fillView(ViewGroup viewGroup, View view, final Map map, int i) {
            view.setTag(map);
            // The chat button and status are hidden because search rows always use the
            // video-consultation layout.
            ViewUtil.setViewVisibility(view, R.id.doctor_click_free_inquiry, View.GONE);
            ViewUtil.setViewVisibility(view, R.id.doctor_status, View.GONE);
            TextViewUtil.setText(view, R.id.doctor_best, MapUtil.getString(map, "description"));
            TextViewUtil.setText(view, R.id.doctor_video_count, MapUtil.getInt(map, "videoCount") + "人就诊");
            String videoTime = "";
            List<String> weekIndex = (List<String>) map.get("weekIndex");
            if (CollectionUtil.isValid(weekIndex)) {
                for (String wi : weekIndex) {
                    // Each entry is parsed as an int and converted by DateUtils.getWeekByNum, and
                    // each result is added with a leading space.
                    videoTime += " " + DateUtils.getWeekByNum(Integer.parseInt(wi));
                }
                TextViewUtil.setText(view, R.id.doctor_week_index, "可预约时间：" + videoTime);
            } else {
                TextViewUtil.setText(view, R.id.doctor_week_index, "");
            }
            // Gender 1 gives the male label, and any other value, including a missing one, gives
            // the female label.
            String gender = MapUtil.getInt(map, "gender", 0) == 1 ? "男" : "女";
            TextViewUtil.setText(view, R.id.doctor_name, MapUtil.getString(map, "name") + " ("
                    + gender + ")   " + MapUtil.getString(map, "title"));
            TextViewUtil.setText(view, R.id.doctor_hospital, MapUtil.getString(map, "hospital"));
            MainUtils.showImage(MainUtils.getImageUrl(MapUtil.getString(map, "logo")), view, R.id.doctor_portrait);
        }
    }

}
