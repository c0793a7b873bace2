/*
 * Lets the user choose a province and then a city from server region lists and saves both ids to
 * the profile. One ListView shows either the list fetched with PARENT or the children of the
 * tapped province; RegionTask replaces its rows and sets isParent from which id it fetched.
 * Tapping a city sends both ids through UpdateUserInfoTask, which closes the screen on status 200,
 * while back from the city list reloads the top list.
 */
package com.zendeza.app.customer.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账户资料-地址
 */

public class AccountAddressActivity extends Activity implements View.OnClickListener {
    /**
     * Id passed to region() for the top-level list; RegionTask compares the fetched id against it
     * to set isParent.
     */
    private static String PARENT = "100000";
    private AccountAddressActivity mActivity;
    /**
     * True while the list shows provinces and false while it shows the cities of provinceId. Both
     * the item tap and the back button switch on it; it changes when a new list arrives.
     */
    private boolean isParent = true;
    private RegionAdapter regionAdapter;
    private ListView mListView;
    /**
     * Set when a province is tapped and kept while its cities are shown, because the city tap
     * sends this id with the chosen city id.
     */
    private String provinceId;
    private String provinceName;
    private String cityId;
    private String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_info_address);
        mActivity = this;
        ViewUtil.setViewOnClickListener(mActivity, R.id.tv_back, this);

        regionAdapter = new RegionAdapter(mActivity);
        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setAdapter(regionAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                // The row's map comes from the tag set in RegionAdapter.fillView, not from the
                // position.
                Map map = (Map)view.getTag();
                if (map != null){
                    // isParent only flips when the new list arrives, so taps made before then are
                    // still read as province taps.
                    if (isParent){
                        provinceId = MapUtil.getString(map,"id");
                        provinceName = MapUtil.getString(map,"abbrCnName");
                        new RegionTask(provinceId).execute();
                    }else{
                        cityId = MapUtil.getString(map,"id");
                        cityName = MapUtil.getString(map,"abbrCnName");
                        // A city row without a valid id is ignored and the screen stays open.
                        if (StringUtil.isValid(cityId)){
                            //更据省和市配置用户信息
                            HashMap<String,Object> userMap = new HashMap<String,Object>();
                            userMap.put("province",provinceId);
                            userMap.put("city",cityId);
                            new UpdateUserInfoTask(userMap).execute();
                        }
                    }
                }
            }
        });
        new RegionTask(PARENT).execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                // From the city list, back reloads the top list instead of closing; isParent
                // becomes true again only when that list arrives.
                if (isParent) {
                    finish();
                } else {
                    new RegionTask(PARENT).execute();
                }
                break;
        }
    }

    /**
     * Saves the province and city ids behind a cancelable progress dialog and finishes on status
     * 200; on any other status the list stays so another city can be chosen.
     */
    final class UpdateUserInfoTask extends BaseAsyncTask<String, Map>{
        private Map userMap;
        public UpdateUserInfoTask(Map userMap){
            this.userMap = userMap;
        }
        @Override
        protected void onPreExecute() {
            String msg = getString(R.string.dialog_submit);
            dialog = ProgressDialog.show(mActivity, null, msg);
            dialog.setCancelable(true);
        }
        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().update(DoctorApplication.token,userMap);
        }
        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            DialogUtil.dismiss(dialog);
            if (MapUtil.getInt(map, "status") == 200){
                finish();
            }
        }
    }

    final class RegionTask extends BaseAsyncTask<String, Map>{
        String regionId;
        public RegionTask(String id){
            this.regionId = id;
        }
        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().region(regionId);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            // A non-200 status or an empty list keeps both the current rows and isParent, so a
            // province with no children leaves the top list in place.
            if (MapUtil.getInt(map, "status") == 200){
                List<Map> mapList = (List<Map>)map.get("data");
                if (CollectionUtil.isValid(mapList)){
                    isParent = PARENT.equals(regionId);
                    regionAdapter.cleanAddAll(mapList);
                    regionAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Each row is tagged with its region map so the item click can read id and abbrCnName, and
     * shows the abbrCnName.
     */
    final class RegionAdapter extends ArrayListAdapter<Map>{
        public RegionAdapter(Context context){
            super(context, R.layout.item_find_doctor_sick_child);
        }
        @Override
        public void fillView(ViewGroup viewGroup, View view, Map map, int position) {
            view.setTag(map);
            TextViewUtil.setText(view, R.id.name, MapUtil.getString(map, "abbrCnName"));
        }
    }
}
