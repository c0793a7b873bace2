/*
 * Lets the user book a doctor's service. The doctor id, product id, price and type arrive as
 * intent extras, and the screen shows the price and the booking terms; a time slot must be picked
 * before the booking can be submitted. Picking a slot starts AppointmentScheduleActivity with
 * request 101, and a result of 102 puts the slot id into recordId and its text into orderTime.
 * Submit is refused while recordId is still -1. Otherwise AppointmentMakeTask posts recordId and
 * the remark with DoctorApplication.token, and on status 200 it resets the form and opens
 * AppointmentActivity.
 */
package com.zendeza.app.customer.ui.appointment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.makeapp.android.util.EditTextUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.utils.MainUtils;

import java.util.HashMap;
import java.util.Map;

public class AppointmentMakeActivity extends Activity implements View.OnClickListener{
    private AppointmentMakeActivity mActivity;
    private TextView orderTime;
    private EditText orderCellphone;
    private EditText orderRemark;

    /**
     * Id of the chosen schedule slot; -1 means none is picked yet, which blocks submission, and it
     * is set back to -1 after a successful booking.
     */
    private int recordId=-1;
    private int doctorId;
    private int produceId;
    private String productPrice;
    private String productType;

    /**
     * Booking terms, shown as they are in the user_note view when initView builds the screen.
     */
    private String noteText="1．请于提交预约请求后30分钟内支付服务费用，" +
            "30分钟内未支付，系统将自动取消用户已经提交的预约请求，" +
            "如支付过程中遇到问题，请致电示例平台官方热线：400xxxxxxx。\n " +
            "2．支付完成后，系统将根据用户选择的服务时间段按照支付先后顺序自动分配预约时间并以短信通知。\n " +
            "3．请用户尽早在 “我的病例“中上传自己的病历资料，完整的病历资料可以让医生更好地了解您的病情。\n " +
            "4．视频问诊过程中，请尽量使用wifi，如用户无法保证网络稳定性，医生将使用电话呼叫用户完成问诊服务。\n "+
            "5．视频问诊时长为10分钟，系统将在视频开始第10分59秒后自动挂断，" +
            "请用户提早准备好需要咨询医生的问题并保证视频设备电量足够完成整个视频问诊服务。\n " +
            "6．视频问诊以医生口述为主要服务内容，请用户准备好纸和笔用以记录医生口述内容。\n " +
            "7．视频问诊为示例平台提供给用户有偿服务的一种服务形式，用户可以享受到和教授/副教授级医师一对一视频通话问诊服务。" +
            "未经示例平台允许，用户不得拍摄、录制和传播服务过程中的任何影像资料。\n " +
            "8．视频问诊为单次有偿服务，视频问诊完成则表示有偿服务已经结束。服务完成后如用户有更多问题需要咨询，" +
            "请使用”免费在线咨询”功能，将有专职的主治医师根据您的描述为您解答。\n " +
            "9．用户一旦预约并支付成功，便视为已经阅读并同意以上服务条款。";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_order_add);
        mActivity = this;
        // A missing int extra falls back to 0 and a missing string extra to null; productType is
        // later passed on to the schedule screen as serverName.
        doctorId=getIntent().getIntExtra("doctorId",0);
        produceId=getIntent().getIntExtra("productId",0);
        productPrice=getIntent().getStringExtra("productPrice");
        productType=getIntent().getStringExtra("productType");
        System.out.println("AppointmentMakeActivity doctorId=="+doctorId+",produceId=="+produceId
                +",productPrice=="+productPrice+",productType=="+productType);
        // initView must run before initEvent and before any result arrives, since onClick and
        // onActivityResult use the views it looks up.
        initView();
        initEvent();
        ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

    }

    public  void initView() {
        orderTime= (TextView) findViewById(R.id.order_time);
        orderCellphone= (EditText) findViewById(R.id.order_cellphone);
        orderRemark= (EditText) findViewById(R.id.order_remark);
        // setFilters replaces the remark field's whole filter list with the single filter from
        // MainUtils.emojiFilter.
        orderRemark.setFilters(new InputFilter[]{MainUtils.emojiFilter()});

        // Shows the price with a per-visit unit, so a productPrice of "200" is shown as "200元/次".
        EditTextUtil.setText(mActivity, R.id.order_price, productPrice+"元/次");

        TextViewUtil.setText(mActivity, R.id.user_note, noteText);

    }



    public  void initEvent(){
        ViewUtil.setViewOnClickListener(mActivity, R.id.view_order_time, this);
        ViewUtil.setViewOnClickListener(mActivity, R.id.order_submit, this);
        ViewUtil.setViewOnClickListener(mActivity, R.id.tv_my_appointment, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_order_time:
                // The schedule screen gets the doctor id, and the product type as serverName; its
                // reply comes back to onActivityResult under request code 101.
                Intent intent=new Intent(mActivity,AppointmentScheduleActivity.class);
                intent.putExtra("doctorId",doctorId);
                intent.putExtra("serverName",productType);
                startActivityForResult(intent, 101);
                break;
            case R.id.tv_my_appointment:
                AppointmentActivity.startActivity(mActivity, 1);
                break;
            case R.id.order_submit:

                // A slot must be chosen first, and -1 is the unset value of recordId.
                if(recordId==-1){
                    ToastUtil.show(mActivity, "请选择预约时间");
                }else{
                    // The body sent to makeAppointment has two keys: recordId, and the remark with
                    // leading and trailing spaces trimmed.
                    Map map=new HashMap();
                    map.put("recordId",recordId);
                    map.put("remark",orderRemark.getText().toString().trim());
                    new AppointmentMakeTask(map).execute();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds a centred success dialog from activity_order_add_sucess; its yes button closes the
     * dialog and opens AppointmentActivity with 1, and a touch outside also closes it.
     */
    public void showDialog(){
        View v = LayoutInflater.from(mActivity).inflate(R.layout.activity_order_add_sucess, null);
        v.setMinimumWidth(10000);
        final Dialog dialog = new Dialog(mActivity, R.style.style_dialog_full_screen3);
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        //居中显示
        lp.gravity = Gravity.CENTER;
        // Applies the changed gravity to the dialog's window before the content view is set and
        // the dialog is shown.
        dialog.onWindowAttributesChanged(lp);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextViewUtil.setText(dialog, R.id.message, "恭喜!预约成功了");
        ViewUtil.setViewOnClickListener(dialog, R.id.yes, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AppointmentActivity.startActivity(mActivity, 1);

            }
        });

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 101/102 is handled, and the schedule screen sets 102 only together with a
        // result intent, so data is present here; a back press on that screen returns no 102 and
        // leaves the earlier choice in place.
        if(requestCode==101&&resultCode==102){
            int scheduleId=data.getIntExtra("scheduleId",0);
            String scheduleTime=data.getStringExtra("scheduleTime");
            System.out.println("scheduleId=="+ scheduleId);
            System.out.println("scheduleTime=="+scheduleTime);
            orderTime.setText(scheduleTime);
            // recordId now holds the chosen slot's schedule id, which lets the next submit go
            // through.
            recordId=scheduleId;

        }
    }

    /**
     * Runs makeAppointment in doInBackground and handles the reply map in onPostExecute, where
     * only a status of 200 counts as success.
     */
    final class AppointmentMakeTask extends BaseAsyncTask<String, Map> {
        private Map map;
        public AppointmentMakeTask( Map map){
            this.map=map;
        }

        @Override
        protected Map doInBackground(String... strings) {
            // Sends the login token held in DoctorApplication.token together with the map built in
            // onClick.
            return RestClient.getZytClient().makeAppointment(DoctorApplication.token,map);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if(MapUtil.getInt(map, "status") == 200){
                ToastUtil.show(mActivity, "提交预约成功");
                // The label, remark and chosen slot are cleared, so a new slot must be picked.
                orderTime.setText("点击选择时间");
                orderRemark.setText("");
                recordId=-1;
                AppointmentActivity.startActivity(mActivity, 1);
            }else {
                ToastUtil.show(mActivity,"预约失败");
            }
        }
    }

}
