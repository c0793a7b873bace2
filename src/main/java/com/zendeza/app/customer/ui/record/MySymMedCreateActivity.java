/*
 * Creates a medication or symptom-change entry with photos, choosing between them by the "tag"
 * extra. onCreate sets up one image category, "media", in the base class. initView then shows the
 * matching section, tracks the chosen radio button as a type label, and builds originalMap with an
 * empty "mediaItems" list before building the grid. On submit, the remark is composed from the
 * title, the type label and the typed text. CreateRecordTask then posts originalMap to the
 * medicine or symptom endpoint and closes the screen on status 200.
 */
package com.zendeza.app.customer.ui.record;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.photo.activity.ImageGridBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 患者创建病历界面
 *
 *
 */
public class MySymMedCreateActivity extends ImageGridBaseActivity
{
    private EditText etRemark; // 医生备注




    /**
     * The value indexes titles, so only 0 and 1 work; any other value makes titles[tag] throw in
     * initView.
     */
    private int tag = 0;// 0：用药记录；1:症状变化

    /**
     * Starts empty and gets the page title appended once in initView, for example "用药记录".
     */
    private String etRemarkString = "";
    /**
     * Holds a default label until a radio button is picked; the submit handler reads it at tap
     * time.
     */
    private String etRemarkType = "";
    private String titles[] = {"用药记录","症状变化"};

    public static void startActivity(Context context, int inputTag)
    {
        context.startActivity(new Intent(context, MySymMedCreateActivity.class).putExtra("tag", inputTag));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_record_manager_add, null);
        setContentView(parentView);

        mActivity = this;
        parentTag = 1;
        curTypeNum = 0;

        typeNameEn =  new String[] {"media"};
        typeNameCh =  new String[] {"图片"};

        typeAdapters = new GridAdapter[typeNameEn.length];
        typeGridViews = new GridView[typeNameEn.length];


        // Any previously held map is emptied before it is replaced with a new one.
        if (typeImageItemsMap != null) {
            typeImageItemsMap.clear();
        }

        typeImageItemsMap = new HashMap();


        initBase();
        initView();
    }

    public void initView()
    {
        tag = getIntent().getIntExtra("tag", 0);

        TextViewUtil.setText(this, R.id.title, "添加"+titles[tag]);
        etRemarkString += titles[tag];

        if (tag == 0) {
            // "西药" is used when the user never touches the radio group.
            etRemarkType="西药";
            ViewUtil.setViewVisibility(this, R.id.ll0, View.VISIBLE);
            RadioGroup radioGroup0 = (RadioGroup) ViewUtil.findViewById(this, R.id.radioGroup0);
            if (radioGroup0 != null) {
                radioGroup0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton rb = (RadioButton) group.findViewById(checkedId);
                        // Appending "" turns the button's CharSequence text into a String.
                        etRemarkType = rb.getText() + "";
                    }
                });
            }
        } else if (tag == 1) {
            etRemarkType="症状新增";
            ViewUtil.setViewVisibility(this, R.id.ll1, View.VISIBLE);
            RadioGroup radioGroup1 = (RadioGroup) ViewUtil.findViewById(this, R.id.radioGroup1);
            if (radioGroup1 != null) {
                radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        RadioButton rb = (RadioButton) group.findViewById(checkedId);
                        // The "症状" prefix is added here, so a button labelled X yields "症状X".
                        etRemarkType = "症状"+rb.getText();
                    }
                });
            }
        }


        // Created before initGridViews runs at the end of this method. It holds one empty list per
        // category, here only "mediaItems".
        originalMap = new HashMap();
        for (String type : typeNameEn) {
            originalMap.put(type + "Items", new ArrayList());
        }

        // 将医生备注信息传到后台
        etRemark = (EditText) findViewById(R.id.et_remark);
        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // For example, tag 0 with the default type and typed text "abc" gives "用药记录  西药
                // abc", with two spaces between parts.
                originalMap.put("remark", etRemarkString + "  " + etRemarkType + "  " + etRemark.getText().toString());
                System.out.println("originalMap=="+originalMap);
                new CreateRecordTask().execute();
            }
        });

        // title处的返回按钮
        ViewUtil.setViewOnClickListener(this, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        LinearLayout contentView = (LinearLayout) parentView.findViewById(R.id.contentView);

        // 插入GridView界面
        initGridViews(contentView);
    }

    /**
     *
     * CreateRecordTask 上传病历信息到服务器上<br/>
     *
     */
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
            Map result;
            // 0 goes to medicineCreate; any other value goes to symptomCreate.
            if (tag == 0) {
                System.out.println("originalMap CreateRecordTask " + originalMap.get("mediaItems"));

                result = RestClient.getZytClient().medicineCreate(DoctorApplication.token, originalMap);
            } else {
                result = RestClient.getZytClient().symptomCreate(DoctorApplication.token, originalMap);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map result)
        {
            super.onPostExecute(result);
            DialogUtil.dismiss(dialog);
            //总状态
            int status = MapUtil.getInt(result, "status");

            // Success closes the screen; on failure the screen stays open with its input, so the
            // user can submit again.
            if (status == 200) {
                // 操作成功
                ToastUtil.show(mActivity, "操作成功");
                finish();
            }
            else {
                ToastUtil.show(mActivity, "操作失败，请重新试试看");
            }
        }
    }
}
