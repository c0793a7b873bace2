/*
 * Lets the user pick a disease in two steps and hands the choice back to the calling activity. A
 * left list of departments is fetched once on create, and tapping a department highlights it and
 * loads its diseases into the right list. The first department's diseases load on their own when
 * its row is first drawn, guarded by isFirst. Tapping a disease sets result code 101 with its name
 * and id and finishes; back finishes without setting a result.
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
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;

import java.util.List;
import java.util.Map;

/**
 * Describe:选择类型页面
 */
public class DiseaseCategoryActivity extends Activity implements View.OnClickListener {
    private ListView parentListView;
    private ListView childListView;

    private CategoryParentAdapter cpAdapter;
    private CategoryChildAdapter ccAdapter;

    /**
     * Cleared the first time row 0 is drawn and never set again, so the automatic load of the
     * first department's diseases happens once.
     */
    private boolean isFirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_find_doctor_category);

        parentListView = (ListView)findViewById(R.id.parentListView);
        childListView = (ListView)findViewById(R.id.childListView);
        cpAdapter = new CategoryParentAdapter(this);
        // Starts at 0 so the first department is highlighted, matching the list loaded
        // automatically.
        cpAdapter.setSelectedPosition(0);
        cpAdapter.notifyDataSetInvalidated();
        parentListView.setAdapter(cpAdapter);
        parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Invalidating redraws every row, so only the tapped position gets the white
                // background.
                cpAdapter.setSelectedPosition(position);
                cpAdapter.notifyDataSetInvalidated();
                // The map comes from the tag set in CategoryParentAdapter.fillView.
                Map map = (Map) view.getTag();
                String departmentId = MapUtil.getString(map,"id");
                showChildList(departmentId);
                System.out.println("departmentId=="+departmentId);
            }
        });
        new CategoryParentTask().execute();

        ViewUtil.setViewOnClickListener(this, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //显示子列表
    public void showChildList(String departmentId) {
        // The task reads ccAdapter only in onPostExecute, after the new adapter below is already
        // assigned, so starting it first is fine; each call replaces the adapter and listener.
        new CategoryChildTask().execute(departmentId);
        ccAdapter = new CategoryChildAdapter(this);
        childListView.setAdapter(ccAdapter);
        childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map map = (Map) view.getTag();
                Intent intent = new Intent();
                intent.putExtra("name", MapUtil.getString(map,"name"));
                // Read as an int here while the department id is passed on as a string; the caller
                // must check for result code 101, not RESULT_OK.
                intent.putExtra("id", MapUtil.getInt(map, "id"));
                setResult(101, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    //点击后退按钮
    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller gets Android's default canceled result.
        finish();
    }

    //一级目录适配器
    final class CategoryParentAdapter extends ArrayListAdapter<Map> {

        public int selectedPosition;

        public CategoryParentAdapter(Context mContext) {
            super(mContext, R.layout.item_find_doctor_sick_parent);
        }

        @Override
        public void fillView(ViewGroup vg, View view, Map m, int position) {
            view.setTag(m);
            TextViewUtil.setText(view, R.id.name, MapUtil.getString(m,"name"));
            // Rows are reused, so both branches set a color; otherwise a recycled row could keep
            // the white highlight.
            if(selectedPosition == position){
                view.setBackgroundColor(getResources().getColor(R.color.white));
            }else{
                view.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
            }

            // On the first draw of position 0 this loads that department's diseases; later redraws
            // of row 0 do nothing here.
            if(position==0&&isFirst){
                isFirst = false;
                showChildList(MapUtil.getString(m,"id"));
            }
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }
    }

    //二级目录适配器
    final class CategoryChildAdapter extends ArrayListAdapter<Map> {

        public CategoryChildAdapter(Context mContext) {
            super(mContext, R.layout.item_find_doctor_sick_child);
        }

        @Override
        public void fillView(ViewGroup vg, View view, Map m, int position) {
            view.setTag(m);
            TextViewUtil.setText(view, R.id.name, MapUtil.getString(m,"name"));
        }
    }

    //获取一级目录
    final class CategoryParentTask extends BaseAsyncTask<String, Map> {

        @Override
        protected Map doInBackground(String... strings) {
            // Called once from onCreate; the department list is not reloaded afterwards.
            return RestClient.getZytClient().listDepartment(0L,1000);
        }

        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            // A non-200 status or an empty list leaves the department list as it was.
            if (MapUtil.getInt(map,"status") == 200) {
                List<Map> mapList = (List<Map>) map.get("data");
                if (CollectionUtil.isValid(mapList)) {
                    cpAdapter.cleanAddAll(mapList);
                    cpAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    //获取疾病
    final class CategoryChildTask extends BaseAsyncTask<String, Map> {

        @Override
        protected Map doInBackground(String... departmentId) {
            // The department id arrives as a string and is parsed here; a non-numeric id makes
            // parseLong throw on the background thread.
            return RestClient.getZytClient().listDisease(Long.parseLong(departmentId[0]),100);
        }

        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map,"status") == 200) {
                List<Map> mapList = (List<Map>) map.get("data");
                // Because each showChildList makes a fresh adapter, an empty result leaves the
                // right list blank.
                if (CollectionUtil.isValid(mapList)) {
                    ccAdapter.cleanAddAll(mapList);
                    ccAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
