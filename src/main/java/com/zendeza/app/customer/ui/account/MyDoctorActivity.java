/*
 * Shows the signed-in user's list of doctors, fetched through the REST client with the stored
 * token, and switches between two such lists with a radio group. The group listener sets
 * doctorFlag (0 for rb_video, 1 for any other id) and starts a DoctorListTask. The same task also
 * runs on creation and on a pull in either direction. Each task reads doctorFlag in the background
 * to choose myVideoDoctor or myInquiryDoctor, then replaces the adapter rows on a 200 status.
 * DoctorListAdapter reads doctorFlag again when drawing rows, and tags each row view with its map
 * so an item click can open that doctor's detail screen by id.
 */
package com.zendeza.app.customer.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.doctor.DoctorDetailActivity;
import com.zendeza.app.customer.utils.MainUtils;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshBase;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import java.util.List;
import java.util.Map;

/**
 * 名 称：我的医生
 */
public class MyDoctorActivity extends Activity implements RadioGroup.OnCheckedChangeListener{

    private String TAG = "FindDoctorFragment";

    private PullToRefreshListView mListView;
    private DoctorListAdapter doctorListAdapter;

    private MyDoctorActivity mActivity;
    /**
     * Selects both the list that is loaded and the suffix that rows show: 0 calls myVideoDoctor
     * and appends 问诊过, 1 calls myInquiryDoctor and appends 咨询过. It starts at 0, so the first load
     * fetches the video list before any button is touched.
     */
    private int doctorFlag = 0;

    private RadioGroup doctorType;
    private RadioButton doctorTypeFree;
    private RadioButton doctorTypeVideo;


    private TextView sicknessName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android only accepts window feature requests
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_find_doctor);

        mActivity = this;
        ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        doctorType  = (RadioGroup) ViewUtil.findViewById(mActivity, R.id.rg_type);
        doctorTypeFree = (RadioButton) ViewUtil.findViewById(mActivity, R.id.rb_free);
        doctorTypeVideo = (RadioButton) ViewUtil.findViewById(mActivity, R.id.rb_video);

        // Any checked id other than rb_video falls to the else branch and selects list 1. Each
        // change recolours the two buttons so the chosen one uses color_yuyan, then reloads. The
        // adapter is not cleared first, so the old rows stay until a response with a data list
        // arrives.
        doctorType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_video ){
                    doctorTypeFree.setTextColor(getResources().getColor(R.color.black));
                    doctorTypeVideo.setTextColor(getResources().getColor(R.color.color_yuyan));
                    doctorFlag = 0;
                }else {
                    doctorTypeFree.setTextColor(getResources().getColor(R.color.color_yuyan));
                    doctorTypeVideo.setTextColor(getResources().getColor(R.color.black));
                    doctorFlag = 1;
                }
                new DoctorListTask().execute();
            }
        });

        // Builds the list, wires its listeners and fires the first load; it relies on mActivity
        // being set above, since the adapter and the task both use it.
        myDoctorList();

    }

    /**
     * 我的医生列表
     */
    public void myDoctorList(){
        mListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
        doctorListAdapter = new DoctorListAdapter(mActivity);
        mListView.setAdapter(doctorListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the map stored by fillView, so the id comes from the row view that
                // was clicked rather than from the position.
                Map map = (Map) view.getTag();
                // 跳转到医生详情
                DoctorDetailActivity.startActivity(mActivity, MapUtil.getInt(map, "id"));
            }
        });
        // 加载列表
        new DoctorListTask().execute();


        // Both directions run the same full reload with no paging, so pulling up fetches the whole
        // list again rather than a next page.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                new DoctorListTask().execute();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                new DoctorListTask().execute();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.rb_video){
            doctorTypeVideo.setChecked(true);
        }else if(checkedId == R.id.rb_phone){
            doctorTypeFree.setChecked(true);
        }
    }

    /**
     * Each execution shows a cancellable progress dialog, queries on the background thread, and
     * refreshes the list on the UI thread.
     */
    final class DoctorListTask extends BaseAsyncTask<String, Map> {

        @Override
        protected void onPreExecute() {
            String msg = getString(R.string.dialog_waiting);
            dialog = ProgressDialog.show(mActivity, null, msg);
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(String... uris) {
            System.out.println("VerifyToken");
            // doctorFlag is read when the background work runs, not when the task was created, so
            // after two quick switches both tasks may fetch the latest choice.
            return doctorFlag==0?RestClient.getZytClient()
                    .myVideoDoctor(DoctorApplication.token) : RestClient.getZytClient().myInquiryDoctor(DoctorApplication.token);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            DialogUtil.dismiss(dialog);
            // Ends the refresh indicator whatever the outcome, so a non-200 response still
            // releases the pull gesture.
            mListView.onRefreshComplete();

            System.out.println("map==" + map);
            // Only status 200 touches the list; any other status leaves the current rows in place
            // and shows no message.
            if (MapUtil.getInt(map, "status") == 200) {
                List<Map> mapList = (List<Map>) map.get("data");
                // Any data list, empty or not, replaces the rows; a missing one leaves them.
                if (mapList != null) {
                    System.out.println("notifyDataSetChanged==" + mapList);
                    doctorListAdapter.cleanAddAll(mapList);
                    doctorListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 我的医生列表
     */
    final class DoctorListAdapter extends ArrayListAdapter<Map>{

        /**
         * Each row is inflated from item_find_my_doctor and then filled by fillView.
         */
        public DoctorListAdapter(Context context) {
            super(context, R.layout.item_find_my_doctor);
        }

        @Override
        public void fillView(ViewGroup parent, View view, Map map, int position) {
            System.out.println("map==" + map);
            // Stores the row's map on the view so the item click listener can read the doctor id
            // from it.
            view.setTag(map);

            String sex = "";
            // A gender of 1 shows 男; every other value, and the default 0 given here, shows 女.
            if(MapUtil.getInt(map, "gender",0) == 1){
                sex = "男";
            }else {
                sex = "女";
            }
            String doctorName = MapUtil.getString(map, "name");
            System.out.println("doctorName==" + doctorName);
            // Example: name A, gender 1, title T and doctorFlag 0 give "A (男)   T 问诊过".
            TextViewUtil.setText(view, R.id.doctor_name, doctorName+" ("+sex+
                    ")"+"   "+MapUtil.getString(map, "title")+" "+
                    (doctorFlag==0?"问诊过":"咨询过"));
            // The logo value is turned into a full URL by MainUtils before it is loaded into
            // doctor_portrait.
            MainUtils.showImage(MainUtils.getImageUrl(MapUtil.getString(map, "logo")), view,
                    R.id.doctor_portrait);


        }
    }

}
