/*
 * Lets the user pick a time slot for a doctor's service and returns the choice to the caller. On
 * start, two AppointmentListTask runs, first with status 0 and then with status 1, collect the
 * user's appointments into appointmentList. Only after the second run does DoctorListScheduleTask
 * fetch the doctor's slots for serverName. Slots already tied to one of those appointments are
 * left out, and the rest fill the list through DoctorListScheduleAdapter. Tapping a slot that is
 * neither full nor already booked finishes the screen with result code 102, a scheduleId extra and
 * a scheduleTime text.
 */
package com.zendeza.app.customer.ui.appointment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.DateUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppointmentScheduleActivity extends Activity implements View.OnClickListener{
    private AppointmentScheduleActivity mActivity;
    private int doctorId;
    private String serverName;
    /**
     * The user's appointments from both status queries; the list is filled before the slots load
     * and is read when slots are filtered.
     */
    private List<Map> appointmentList=new ArrayList<Map>();
    /**
     * Index 0 is Sunday; fillView maps the day-of-week number onto this array.
     */
    String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_appointment_make_schedule);
        doctorId=getIntent().getIntExtra("doctorId",0);
        serverName=getIntent().getStringExtra("serverName");
        mActivity = this;
        System.out.println("doctorId=="+doctorId+",serverName=="+serverName);
        // The adapter starts empty, and its rows are filled when DoctorListScheduleTask finishes.
        listScheduleAdapter = new DoctorListScheduleAdapter(this);
        listScheduleAdapter.notifyDataSetInvalidated();
        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setAdapter(listScheduleAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // fillView stores each row's slot map as the view tag, so the tap reads the slot
                // from the view rather than by position.
                Map map= (Map) view.getTag();

                int count=MapUtil.getInt(map,"count");
                int quota=MapUtil.getInt(map,"quota");
                // For example, count 5 with quota 5 is full; only a count below quota goes on to
                // the booked check.
                if(count>=quota){//人数已满,请选择其他时间段
                    ToastUtil.show(mActivity, "人数已满,请选择其他时间段");
                }else{
                    boolean hadOrder=MapUtil.getBoolean(map,"hadOrder");
                    if(hadOrder){//已预约该时间,请选择其他时间段
                        ToastUtil.show(mActivity, "已预约该时间,请选择其他时间段");
                    }else{
                        int scheduleId=MapUtil.getInt(map,"id");

                        // The result text joins the full start time with the end time of day,
                        // giving the form yyyy-MM-dd HH:mm-HH:mm; DateUtils converts both
                        // timestamps.
                        String fromTime= DateUtils.timeStamp2Date(MapUtil.getString(map,"fromTime"),"yyyy-MM-dd HH:mm");
                        String toTime=DateUtils.timeStamp2Date(MapUtil.getString(map,"toTime"),"HH:mm");
                        String scheduleTime=fromTime+"-"+toTime;
                        Intent intent=new Intent();
                        intent.putExtra("scheduleId",scheduleId);
                        intent.putExtra("scheduleTime",scheduleTime);
                        // 102 is the result code AppointmentMakeActivity waits for on request 101.
                        setResult(102,intent);
                        finish();
                    }
                    }



            }
        });
        // Starts the load chain with status 0, offset 0 and page size 100; each step starts the
        // next one in its onPostExecute.
        new AppointmentListTask(0,0,100).execute();
        ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private ListView mListView;

    private DoctorListScheduleAdapter listScheduleAdapter;
    @Override
    public void onClick(View v) {


    }







    final class DoctorListScheduleTask extends BaseAsyncTask<String, Map> {

        @Override
        protected void onPreExecute() {
            // Shows a cancelable waiting dialog unless one already exists; onPostExecute dismisses
            // it whatever the status turns out to be.
            String msg = mActivity.getString(R.string.dialog_waiting);
            if (dialog == null) {
                dialog = ProgressDialog.show(mActivity, null, msg);
                dialog.setCancelable(true);
            }
        }

        @Override
        protected Map doInBackground(String... strings) {
            // The slot request carries only the doctor id and the service name, with no token.
            return RestClient.getZytClient().listSchedule(doctorId,serverName);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            DialogUtil.dismiss(dialog);
            if (MapUtil.getInt(map, "status") == 200) {
                List<Map> tempList = new ArrayList<Map>();
                // data is read as a list of slot maps, and each slot's id is matched against the
                // scheduleRecordId of every collected appointment.
                List<Map> mapList = (List<Map>) map.get("data");

                for(Map schedule:mapList){
                    int temp=0;

                    // temp counts the matches, while hadOrder is overwritten on every comparison,
                    // so it keeps the result of the last appointment checked.
                    for(Map appointment:appointmentList){
                        if(MapUtil.getInt(schedule,"id")==MapUtil.getInt(appointment,"scheduleRecordId")){
                            temp++;
                            schedule.put("hadOrder",true);
                        }else {
                            schedule.put("hadOrder",false);
                        }

                    }
                    // Only slots with no matching appointment are kept, so each kept slot ends
                    // with hadOrder false, or with no hadOrder key when appointmentList is empty.
                    if(temp==0){//不包含
                        tempList.add(schedule);
                    }

                }
                // When no slot remains, the adapter is left alone and keeps its earlier rows,
                // which are empty on the first load.
                if (CollectionUtil.isValid(tempList)) {
                    listScheduleAdapter.cleanAddAll(tempList);
                    listScheduleAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    final class DoctorListScheduleAdapter extends ArrayListAdapter<Map> {

        public DoctorListScheduleAdapter(Context context) {
            super(context, R.layout.item_find_doctor_sick_child);
        }

        @Override
        public void fillView(ViewGroup viewGroup, View view, Map map, int i) {
            // The tag lets the item click handler read this row's slot map.
            view.setTag(map);
            String fromTime= DateUtils.timeStamp2Date(MapUtil.getString(map,"fromTime"),"yyyy-MM-dd HH:mm");
            String toTime=DateUtils.timeStamp2Date(MapUtil.getString(map,"toTime"),"HH:mm");
            int week = DateUtil.getDayOfWeek(DateUtil.getDate(fromTime, "yyyy-MM-dd HH:mm"));
            // Maps a day number from 1 to 7 onto weekDays, so 1 gives index 0 (星期日) and 7 gives
            // index 6 (星期六).
            week=week-1;
            int count=MapUtil.getInt(map,"count");
            int quota=MapUtil.getInt(map,"quota");
            // Shows filled places over the quota, so count 3 and quota 10 gives "3/10"; once count
            // reaches quota, the full note is added.
            String quotaText=count+"/"+quota;
            // A slot that is full or already booked is orange; the hadOrder check below keeps the
            // orange of a full slot.
            if(count>=quota){
                quotaText=quotaText+"  预约已满";
                TextViewUtil.setTextColorResource(view, R.id.name, R.color.orange);
            }else{
                TextViewUtil.setTextColorResource(view, R.id.name, R.color.black);
            }
            boolean hadOrder=MapUtil.getBoolean(map,"hadOrder");
            if(hadOrder){
                quotaText=quotaText+"  已预约该时间";
                TextViewUtil.setTextColorResource(view, R.id.name, R.color.orange);
            }else if(count<quota){
                TextViewUtil.setTextColorResource(view, R.id.name, R.color.black);
            }
            TextViewUtil.setText(view, R.id.name,fromTime+"-"+toTime+"  "+weekDays[week]+"  "+quotaText);
        }
    }





    final class AppointmentListTask extends BaseAsyncTask<String, Map> {
        /**
         * status chooses which appointments are fetched and also the next step in the chain: 0
         * leads to a run with 1, and 1 leads to the slot task.
         */
        private int  status;
        private int offset;
        private int pageSize;

        public AppointmentListTask(int status,int offset,int pageSize ){
            this.status=status;
            this.offset=offset;
            this.pageSize=pageSize;
        }
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().listAppointment(DoctorApplication.token,status,offset, pageSize);
        }

        @Override
        protected void onPostExecute(Map map) {

            super.onPostExecute(map);
            if(MapUtil.getInt(map, "status") == 200){
                List<Map> mapList= (List<Map>) map.get("data");
                if(CollectionUtil.isValid(mapList)){
                    for(Map appointment:mapList){
                        // Appointments from both runs are added to the same list, and repeats are
                        // not removed.
                        appointmentList.add(appointment);
                    }
                }
            }
            // The chain goes on whatever the status, so the slot list loads even when a list of
            // appointments could not be had.
            if(status==0){
                new AppointmentListTask(1,0,100).execute();
            }else if(status==1){
                new DoctorListScheduleTask().execute();
            }

        }
    }



    @Override
    public void onBackPressed() {//覆写系统BACK事件，回退
        finish();
    }

}
