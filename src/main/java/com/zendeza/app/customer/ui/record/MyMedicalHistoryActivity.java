/*
 * Edits the user's single medical record in five image categories, set up through the image grid
 * base class. InitView wires the back, submit and family-history controls, then starts
 * QueryRecordTask. That task asks for at most one record. If one with a positive id comes back,
 * its map becomes originalMap and fills the remark and radio group. Otherwise a blank map with an
 * empty item list per category is built. The grid views are built only after a successful query.
 * Submitting copies the remark and family-history choice into originalMap and sends it to the
 * create or update endpoint, depending on isCreate.
 */
package com.zendeza.app.customer.ui.record;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.photo.activity.ImageGridBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMedicalHistoryActivity extends ImageGridBaseActivity
{
    private EditText     etRemark;                          // 医生备注

    /**
     * Checking rb1 means "has family disease"; any other checked id means no.
     */
    private RadioGroup   familyDiseaseRG;

    private LinearLayout contentView;
    /**
     * Changed only by the radio group listener, which also fires when the query calls check(), so
     * a loaded record's value reaches this field.
     */
    private boolean      hadFamilyDisease = false;
    private Button       submit;

    public static void startActivity(Context context, int inputTag)
    {
        context.startActivity(new Intent(context, MyMedicalHistoryActivity.class).putExtra("tag", inputTag));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_my_medical, null);
        setContentView(parentView);

        // Must be set before the tasks run, because their dialogs and toasts use mActivity.
        mActivity = this;

        parentTag = 0;
        // These are parallel arrays, with the same index naming one category in both. The English
        // name plus "Items" is that category's list key in originalMap, for example "cardItems".
        typeNameEn = new String[] { "card", "laboratory", "radiograph", "body", "medicine" };
        typeNameCh = new String[] { "病历卡", "化验单", "放射片", "病情部位照片", "目前所服用药物照片" };

        // Sized to the category count so each category gets its own adapter and grid view.
        typeAdapters = new GridAdapter[typeNameEn.length];
        typeGridViews = new GridView[typeNameEn.length];

        typeImageItemsMap = new HashMap();

        initBase();
        InitView();
    }

    /**
     * InitView 初始化界面
     */
    public void InitView()
    {
        TextViewUtil.setText(this, R.id.title, "我的病历");
        ViewUtil.setViewOnClickListener(this, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        // 将医生备注信息传到后台
        etRemark = (EditText) findViewById(R.id.et_remark);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                new CreateRecordTask().execute();
            }
        });

        // 插入GridView界面
        contentView = (LinearLayout) parentView.findViewById(R.id.contentView);


        familyDiseaseRG = (RadioGroup) ViewUtil.findViewById(mActivity, R.id.familyDiseaseRG);
        if (familyDiseaseRG != null) {
            familyDiseaseRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The comparison makes the field a direct mirror of the selection: rb1 gives
                    // true and anything else gives false.
                    hadFamilyDisease = checkedId == R.id.rb1;
                }
            });
        }

        // Started last so that etRemark, familyDiseaseRG, submit and contentView, which its result
        // fills, already exist.
        new QueryRecordTask().execute();
    }


    final class CreateRecordTask extends BaseAsyncTask<String, Map>
    {
        @Override
        protected void onPreExecute()
        {
            dialog = ProgressDialog.show(mActivity, null, "提交中...");
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(final String... params)
        {
            // Written as the strings "true" or "false", replacing the Boolean false that a blank
            // map starts with.
            originalMap.put("familyHistory", hadFamilyDisease ? "true" : "false");
            originalMap.put("remark", etRemark.getText().toString());
            Log.d(TAG, "originalMap==" + originalMap);
            // isCreate picks the endpoint. The query sets it to false only when it finds an
            // existing record.
            if (isCreate) {
                return RestClient.getZytClient().recordCreate(DoctorApplication.token, originalMap);
            }
            else {
                return RestClient.getZytClient().recordUpdate(DoctorApplication.token, originalMap);
            }
        }

        @Override
        protected void onPostExecute(Map result)
        {
            super.onPostExecute(result);
            DialogUtil.dismiss(dialog);
            //总状态
            int status = MapUtil.getInt(result, "status");

            // Only status 200 counts as success; any other status, including a missing one, shows
            // the retry toast and keeps the screen.
            if (status == 200) {
                // 操作成功
                ToastUtil.show(mActivity, "病历操作成功");
                reset();
            }
            else {
                // 操作失败
                ToastUtil.show(mActivity, "病历操作失败，请重新试试看");
            }
        }
    }

    final class QueryRecordTask extends BaseAsyncTask<String, Map>
    {
        @Override
        protected void onPreExecute()
        {
            String msg = mActivity.getString(R.string.dialog_waiting);
            dialog = ProgressDialog.show(mActivity, null, msg);
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(final String... params)
        {
            Map queryMap = new HashMap();

            // offset 0 with length 1 requests only the first record.
            queryMap.put("offset", 0);
            queryMap.put("length", 1);
            return RestClient.getZytClient().recordQuery(DoctorApplication.token, queryMap);
        }

        @Override
        protected void onPostExecute(Map result)
        {
            super.onPostExecute(result);
            //总状态
            int status = MapUtil.getInt(result, "status");

            List<Map> resultList;
            if (status == 200) {
                // 操作成功

                originalMap = new HashMap();
                resultList = (List<Map>) result.get("rows");
                if (CollectionUtil.isValid(resultList)) {
                    Map medicalMap = resultList.get(0);
                    if (medicalMap != null) {
                        // An id above 0 marks an existing record; 0 or a missing id is treated as
                        // no record.
                        int id = MapUtil.getInt(medicalMap, "id");
                        // 获取到某个病历卡信息
                        if (id > 0) {
                            // 获取WebService传回来的原始内容
                            isCreate = false;
                            // The server's own map is kept, so fields this screen never touches
                            // are sent back unchanged on update.
                            originalMap = medicalMap;
                            // 设备末尾备注信息
                            etRemark.setText(MapUtil.getString(originalMap, "remark"));
                            familyDiseaseRG.check(MapUtil.getBoolean(originalMap, "familyHistory") ? R.id.rb1 : R.id.rb0);
                        }
                    }
                }

                // A blank record gets remark "", recordType "default", familyHistory false and an
                // empty list under each key from "cardItems" through "medicineItems".
                if (isCreate) {
                    originalMap.put("remark", "");
                    originalMap.put("recordType", "default");
                    for (String type : typeNameEn) {
                        originalMap.put(type + "Items", new ArrayList<>());
                    }
                    originalMap.put("familyHistory", false);
                }

                submit.setText((isCreate ? "新建病历" : "修改病历") + "\n(请尽量多上传病历资料方便医生诊疗)");
                // The grids are built only here, after originalMap is settled. When the status is
                // not 200, no grid is built.
                initGridViews(contentView);
            }
        }
    }

}
