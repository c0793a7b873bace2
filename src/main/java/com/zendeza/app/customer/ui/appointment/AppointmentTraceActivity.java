/*
 * Shows the follow-up history of one appointment as a pull-to-refresh list and decides whether to
 * offer a comment box under it. The appointment id arrives as an int extra, and each load (on
 * create, on pull down, on pull up) runs a new TraceListTask. That task fetches the whole list for
 * that id with the app token, shows a cancelable progress dialog, and replaces the adapter rows
 * when the list is non-empty. After each successful load it counts entries created by the user:
 * three or more hide the comment view, otherwise the view is shown and bound to this appointment.
 * onActivityResult passes image and login results on to the comment view's dialog.
 */
package com.zendeza.app.customer.ui.appointment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.ImageViewUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.utils.MainUtils;
import com.zendeza.app.customer.view.CommentView;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshBase;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import java.util.List;
import java.util.Map;

/**
 * Describe:预约单跟踪的界面
 */
public class AppointmentTraceActivity extends Activity implements View.OnClickListener {

    private int mOffset = 0;
    private int mLength = 10;

    /**
     * Read from the "id" extra in onCreate, 0 if absent, and passed to every TraceListTask and to
     * commentView.setData.
     */
    private int appointmentId = 0;
    private PullToRefreshListView mListView;
    private TraceListAdapter traceListAdapter;
    private View headView;

    private CommentView commentView;

    /**
     * Set to this in onCreate; the inner task and adapter use it as their Context.
     */
    private AppointmentTraceActivity mActivity;

    public static void startActivity(Context context, int appointmentId) {
        // The key "id" must match the one onCreate reads back with getIntExtra.
        context.startActivity(new Intent(context, AppointmentTraceActivity.class).putExtra("id", appointmentId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appointment_trace);
        mActivity=this;

        Intent intent = getIntent();
        appointmentId = intent.getIntExtra("id", 0);

        // commentListInit already starts a load whose onPostExecute touches commentView, but that
        // callback runs on the main thread after onCreate returns, so submitComment has assigned
        // the field by then.
        this.commentListInit();
        this.submitComment();

        ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //刷新跟踪列表信息
    public void refreshTraceList() {
        // Does the same full reload as a pull gesture, with its own progress dialog.
        new TraceListTask(appointmentId).execute();
    }

    //评价信息
    public void submitComment() {
        //评论
        commentView = (CommentView) findViewById(R.id.commentView);
        // Hidden until a successful load decides from the user entry count whether to show it.
        commentView.setVisibility(View.GONE);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 257 calls showImage() whatever the result code, 258 needs non-null data and passes its
        // Uri, 260 needs RESULT_OK; any other request is ignored here.
        if (requestCode == 257) {
            commentView.getCommentDialog().showImage();
        } else if (requestCode == 258 && data != null) {
            commentView.getCommentDialog().showImage(data.getData());
        } else if (requestCode == 260 && resultCode == RESULT_OK) {
            commentView.getCommentDialog().loginCompleteSubmit();
        }
    }

    public void onClick(View v) {
    }

    //评论列表
    public void commentListInit() {
        mListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
        traceListAdapter = new TraceListAdapter(mActivity);
        // The adapter starts empty; rows appear only after a task's onPostExecute fills it.
        mListView.setAdapter(traceListAdapter);

        LayoutInflater inflater = getLayoutInflater();
        headView = inflater.inflate(R.layout.activity_bbs_detail_header, null);

        //获取数据
        new TraceListTask(appointmentId).execute();

        //添加回调接口
        this.mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Both directions reload the whole list from the start rather than appending a page.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                new TraceListTask(appointmentId).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new TraceListTask(appointmentId).execute();
            }
        });
    }


    //获取预约跟踪信息
    final class TraceListTask extends BaseAsyncTask<String, Map> {
        /**
         * Captured at construction, so a task keeps the id it started with.
         */
        private int appointmentId;

        public TraceListTask(int appointmentId) {
            this.appointmentId = appointmentId;
        }

        @Override
        protected void onPreExecute() {
            String msg = mActivity.getString(R.string.dialog_waiting);
            // Cancelable, so back can close it early; onPostExecute dismisses it in any case.
            dialog = ProgressDialog.show(mActivity, null, msg);
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(String... strings) {
            // Runs off the main thread and reads the token at this moment.
            return RestClient.getZytClient().listTraceAppointment(DoctorApplication.token, appointmentId);
        }

        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            dismiss(dialog);
            // Runs before the status check so the pull indicator stops even when the request
            // fails.
            mListView.onRefreshComplete();

            // Any status other than 200 leaves both the rows and the comment view as they were.
            if (MapUtil.getInt(map, "status") == 200) {
                List<Map> mapList = (List<Map>) map.get("data");
                // A null or empty list keeps the previous rows on screen.
                if (CollectionUtil.isValid(mapList)) {
                    traceListAdapter.cleanAddAll(mapList);
                    traceListAdapter.notifyDataSetChanged();
                }

                // Counts entries whose creatorType is exactly "user"; for example two such entries
                // leave the comment box visible, a third hides it.
                int i = 0;
                if (mapList != null) {
                    for (Map trace : mapList) {
                        if (MapUtil.getString(trace, "creatorType").equals("user")) {
                            i++;
                        }
                    }
                }

                if (i >= 3) {
                    commentView.setVisibility(View.GONE);
                } else {
                    commentView.setVisibility(View.VISIBLE);
                    // Re-bound on every successful load that counts fewer than three user entries.
                    commentView.setData(mActivity, appointmentId, 2);
                }


            }
        }
    }

    //跟踪列表适配器
    final class TraceListAdapter extends ArrayListAdapter<Map> {

        public TraceListAdapter(Context mContext) {
            super(mContext, R.layout.item_appointment_trace);
        }

        @Override
        public void fillView(ViewGroup vg, View view, Map m, int position) {
            // Stores the row's map on the view so click handlers can read it back.
            view.setTag(m);
            // User rows hide the doctor part, and all other rows hide the user part, so each row
            // shows only one side. Each row also shows its own part, which a reused row may have
            // hidden.
            if (MapUtil.getString(m, "creatorType").equals("user")) {
                ViewUtil.setViewVisibility(view, R.id.trace_user_view, View.VISIBLE);
                ViewUtil.setViewVisibility(view, R.id.trace_doctor_view, View.GONE);
                MainUtils.showImage(MapUtil.getString(m, "logo"), view, R.id.trace_user_icon);
                TextViewUtil.setText(view, R.id.trace_user_remark, MapUtil.getString(m, "remark"));
            } else {

                ViewUtil.setViewVisibility(view, R.id.trace_doctor_view, View.VISIBLE);
                ViewUtil.setViewVisibility(view, R.id.trace_user_view, View.GONE);
                // Doctor rows always get the fixed drawable, whatever the entry holds.
                ImageViewUtil.setImageSrcId(view, R.id.trace_doctor_icon, R.drawable.icon_yisheng);
                MainUtils.showImage(MapUtil.getString(m, "logo"), view, R.id.trace_user_icon);
                TextViewUtil.setText(view, R.id.trace_doctor_remark, MapUtil.getString(m, "remark"));
            }
        }
    }
}
