/*
 * Lets the user write a forum post with a title, a body and pictures, then sends it to the zone
 * given by the launching intent. onCreate sets up a single "media" picture type for the inherited
 * image-grid support, then builds the form. On submit, the title and body are checked and written
 * into originalMap with the zone id. CreateMessageTask posts a copy of that map with the app
 * token. A successful post and the back button both call the inherited reset().
 */
package com.zendeza.app.customer.ui.forum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.photo.activity.ImageGridBaseActivity;
import com.zendeza.app.customer.utils.MainUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageCreateActivity extends ImageGridBaseActivity {
    /**
     * The target zone, taken from the "zoneId" extra; it stays 0 when the intent has none.
     */
    private int zoneId;

    private EditText etTitle;
    private EditText etSummary;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentView = getLayoutInflater().inflate(R.layout.activity_message_create, null);
        setContentView(parentView);
        mActivity = this;

        parentTag = 2;

        Intent intent = getIntent();
        if (null != intent) {
            zoneId = intent.getIntExtra("zoneId", 0);
        }

        // One picture category, so the adapter and grid arrays below each get one slot, filled in
        // before initBase and initView run.
        typeNameEn = new String[] { "media" };
        typeNameCh = new String[] { "图片" };

        typeAdapters = new GridAdapter[typeNameEn.length];
        typeGridViews = new GridView[typeNameEn.length];

        initBase();
        initView();
    }

    public void initView() {
        originalMap = new HashMap<>();
        // The picture list starts empty under "mediaItems", the key the task renames to "item"
        // when sending.
        originalMap.put("mediaItems", new ArrayList<>());

        ViewUtil.setViewOnClickListener(this, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back runs reset() instead of finish(), the same call a successful post makes.
                reset();
            }
        });

        LinearLayout contentView = (LinearLayout) parentView.findViewById(R.id.contentView);
        // Adds the picture grids to the form's content container.
        initGridViews(contentView);

        etTitle = (EditText) findViewById(R.id.et_title);
        etSummary = (EditText) findViewById(R.id.et_summary);

        //表情过滤器
        etTitle.setFilters(new InputFilter[]{MainUtils.emojiFilter()});
        etSummary.setFilters(new InputFilter[]{MainUtils.emojiFilter()});

        Button submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = etTitle.getText().toString();
                String summary = etSummary.getText().toString();

                // The title is checked first, so when both fields are empty only the title message
                // shows.
                if(StringUtil.isInvalid(title)) {
                    ToastUtil.show(mActivity, "标题不可为空");
                } else if (StringUtil.isInvalid(summary)) {
                    ToastUtil.show(mActivity, "内容不可为空");
                } else {
                    // originalMap is written only after both fields pass. A rejected submit leaves
                    // it as it was, and a repeat submit overwrites the same keys.
                    originalMap.put("zoneId", zoneId);
                    originalMap.put("title", title);
                    originalMap.put("summary", summary);

                    new CreateMessageTask().execute();
                }
            }
        });
    }

    final class CreateMessageTask extends BaseAsyncTask<String, Map> {

        @Override
        protected void onPreExecute() {
            String msg = getString(R.string.dialog_waiting);
            dialog = ProgressDialog.show(mActivity, null, msg);
            // Cancelling the dialog only hides it; the post request keeps going.
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(String... strings) {
            // The server expects the media list under "item", so it is moved there in a copy:
            // originalMap keeps "mediaItems" for the picture grid and for a retry.
            Map message = new HashMap(originalMap);
            message.put("item", message.remove("mediaItems"));
            System.out.println("message==" + message);

            // Sent with the token held in DoctorApplication.
            return RestClient.getZytClient().createMessage(DoctorApplication.token, message);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            DialogUtil.dismiss(dialog);
            // On any status other than 200 the form is left filled in, so the user can submit
            // again with the same text and pictures.
            if (MapUtil.getInt(map, "status")==200) {
                ToastUtil.show(mActivity, "帖子发布成功");
                reset();
            } else {
                ToastUtil.show(mActivity, "帖子发布失败，请重新试试看");
            }
        }
    }
}
