/*
 * Shows the signed-in user's profile (portrait, nickname, phone, gender, birthday and region) and
 * lets each row start an edit. Each onStart runs GetAccountInfoTask with DoctorApplication.token
 * to fill the text views. Region ids from that profile become names through RegionProvinceTask and
 * then RegionCityTask. Gender and birthday edits, and the portrait URL returned after an upload,
 * are sent through UpdateUserInfoTask, which fetches the profile again on status 200. The portrait
 * path runs through onActivityResult: a camera or gallery result is cropped into cropFile, and the
 * crop result is previewed and handed to UploadImageTask.
 */
package com.zendeza.app.customer.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeapp.android.util.AndroidUtil;
import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.file.FileUtil;
import com.makeapp.javase.http.HttpException;
import com.makeapp.javase.http.HttpParams;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.DataUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.utils.DateUtils;
import com.zendeza.app.customer.utils.DialogUtils;
import com.zendeza.app.customer.utils.MainUtils;
import com.zendeza.app.customer.view.DatePickerDialog;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户资料
 */
public class AccountActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AccountFragment";
    private Activity mActivity;

    /**
     * Temp jpg that every crop request writes to and that the crop-result branch reads back, so
     * one file is reused for every portrait change.
     */
    private File cropFile;
    /**
     * File the camera is told to write, set when the avatar row is tapped and cleared once its
     * crop has started.
     */
    private File cameraFile;

    private ImageView userPortrait;
    private TextView userNickName;
    private TextView userPhoneNumber;
    private TextView userGender;
    private TextView userAge;
    private TextView userAddress;

    private View portrait;
    private View nickname;
    private View phoneNumber;
    private View gender;
    private View age;
    private View address;
    private Calendar ageCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_infomation);
        mActivity = this;
        // Must exist before onActivityResult runs, since every crop branch passes it as the output
        // target.
        cropFile = AndroidUtil.getApplicationTempFile(mActivity, "tmp","jpg");

        // initView has to run first because initEvent calls setOnClickListener on the row views
        // that initView looks up; reversing the calls would dereference null fields.
        initView();
        initEvent();

        ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Looks up the six clickable rows and the views that show their values; the rows are kept for
     * listener wiring and the text views are written by the async tasks.
     */
    public void initView(){
        ageCalendar = Calendar.getInstance();

        nickname = findViewById(R.id.rl_nickname);
        phoneNumber = findViewById(R.id.rl_phonenumber);
        gender = findViewById(R.id.rl_sex);
        age = findViewById(R.id.rl_age);
        portrait = findViewById(R.id.rl_avatar);
        address = findViewById(R.id.rl_address);

        userPortrait = (ImageView) findViewById(R.id.iv_head);
        userNickName = (TextView) findViewById(R.id.tv_usernickname);
        userPhoneNumber = (TextView) findViewById(R.id.tv_phonenumber);
        userGender = (TextView) findViewById(R.id.tv_usersex);
        userAge = (TextView) findViewById(R.id.tv_userage);
        userAddress = (TextView) findViewById(R.id.tv_useraddress);
    }

    public void initEvent(){
        portrait.setOnClickListener(this);
        nickname.setOnClickListener(this);
        phoneNumber.setOnClickListener(this);
        gender.setOnClickListener(this);
        age.setOnClickListener(this);
        address.setOnClickListener(this);
    }
    /**
     * Crop requests ask MainUtils for an 80 by 80 output written into cropFile; the camera and
     * gallery branches only start a crop, and the upload begins in the crop branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 257: 拍照, 258: 相册, 259: 裁剪
        if (requestCode == 257 && FileUtil.isValid(cameraFile)) {
            MainUtils.startPhotoCrop(mActivity, Uri.fromFile(cameraFile), 80, 80, cropFile);
            // Cleared so a later camera result only crops if a new file was set from the image
            // dialog.
            cameraFile = null;

        } else if (requestCode == 258 && data != null) {
            MainUtils.startPhotoCrop(mActivity, data.getData(), 80, 80, cropFile);

        } else if (requestCode == 259 && data != null) {
            // A null bitmap means the cropped file could not be decoded, so nothing is uploaded
            // and the message is shown instead.
            Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath());
            if (bitmap != null) {
                userPortrait.setImageBitmap(bitmap);
                // The local preview is set before the upload, so UploadImageTask fetches the
                // profile again on failure to restore the stored portrait.
                new UploadImageTask(cropFile).execute();
            } else {
                ToastUtil.show(mActivity,"用户存储空间不足，请整理空间后上传!");
            }
        } else if (requestCode == 200 && resultCode == 201) {
            // Only the address screen is started with code 200, and this branch also needs result
            // code 201 before it reads the extras.
            String province = data.getStringExtra("province");
            String city = data.getStringExtra("city");
            userAddress.setText(province + "-" + city);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every return to the screen, so changes made in AccountUpdateActivity or the
        // address screen are shown once the fetch completes.
        new GetAccountInfoTask().execute();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 设置头像
            case R.id.rl_avatar:
                // The returned file is kept so the camera-result branch can check and crop it.
                cameraFile = DialogUtils.showImageDialog(mActivity);
                break;
            // 设置昵称
            case R.id.rl_nickname:
                AccountUpdateActivity.startActivity(mActivity, "nickname");
                break;
            //设置电话号
            case R.id.rl_phonenumber:
                ToastUtil.show(mActivity,"手机号暂时不允许更改");
                break;
            //设置性别
            case R.id.rl_sex:
                showSexDialog();
                break;
            //设置年龄
            case R.id.rl_age:
                setAccountAge();
                break;
            //设置地址
            case R.id.rl_address:
                Intent intent = new Intent(mActivity, AccountAddressActivity.class);
                startActivityForResult(intent, 200);
                break;
        }

    }
    //设置我的年龄
    public void setAccountAge(){
        // The picker opens on today's date from a fresh Calendar, not on the stored birthday.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog pickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker reports months from 0, so one is added before formatting.
                monthOfYear += 1;
                ageCalendar.set(year, monthOfYear, dayOfMonth);
                HashMap<String,Object> userMap = new HashMap<String,Object>();
                // Day and month are zero-padded; for example year 1990, picker month 2 and day 5
                // give monthOfYear 3 and the string 1990-03-05.
                String birthday = year + "-" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                System.out.println("birthday=="+birthday);
                // The date at midnight is turned into a timestamp by DateUtils; if DataUtil cannot
                // read it as a long, 0 is sent as the birthday.
                long bir = DataUtil.getLong(DateUtils.date2TimeStamp(birthday + " 00:00:00", "yyyy-MM-dd HH:mm:ss") , 0l);
                userMap.put("birthday",bir);
                System.out.println("birthday=="+bir);
                new UpdateUserInfoTask(userMap).execute();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        pickerDialog.setTitle("请选择一个日期");
        pickerDialog.show();
    }
    /**
     * 设置性别
     */
    private void showSexDialog() {
        // The bottom dialog's top button becomes male with gender 1 and its bottom button female
        // with gender 2.
        final Dialog dialog = DialogUtils.createBottomDialog(mActivity, R.layout.setting_dialog_bottom);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.dialog_btn_top) {
                    HashMap<String, Object> userMap = new HashMap<String,Object>();
                    userMap.put("gender", 1);
                    new UpdateUserInfoTask(userMap).execute();
                } else if (id == R.id.dialog_btn_bottom) {
                    HashMap<String,Object> userMap = new HashMap<String,Object>();
                    userMap.put("gender", 2);
                    new UpdateUserInfoTask(userMap).execute();
                }
                // Every button shares this listener, so the third button matches neither id and
                // only closes the dialog.
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.dialog_btn_top).setOnClickListener(listener);
        ((Button) dialog.findViewById(R.id.dialog_btn_top)).setText("男");
        dialog.findViewById(R.id.dialog_btn_bottom).setOnClickListener(listener);
        ((Button) dialog.findViewById(R.id.dialog_btn_bottom)).setText("女");
        dialog.findViewById(R.id.dialog_btn_cancer).setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Fetches the user record and fills each row; nothing changes unless the status is 200 and
     * data is present. Gender 1 shows 男 and any other value shows 女, and the phone number comes
     * from the name key.
     */
    final class GetAccountInfoTask extends BaseAsyncTask<String, Map> {
        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().getUserInfo(DoctorApplication.token);
        }
        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200){
                Map result = (Map) map.get("data");
                if (result != null) {
                    //显示头像
                    MainUtils.showImage(MapUtil.getString(result, "logo"), userPortrait);
                    //昵称
                    String nickname = MapUtil.getString(result, "nickName");
                    userNickName.setText(nickname);
                    //手机号
                    String phone = MapUtil.getString(result, "name");
                    userPhoneNumber.setText(MainUtils.isValid(phone) ? phone : "未知");
                    //性别
                    int uSex = MapUtil.getInt(result, "gender");
                    userGender.setText(uSex == 1 ? "男" : "女");
                    //生日
                    String birthday = DateUtils.timeStamp2Date(MapUtil.getString(result, "birthday"), "yyyy-MM-dd");
                    userAge.setText(MainUtils.isValid(birthday) ? birthday : "未知");
                    //位置
                    String province = MapUtil.getString(result,"province");
                    String city = MapUtil.getString(result,"city");

                    // Both ids are needed, because the city name is looked up among the chosen
                    // province's children.
                    if (MainUtils.isValid(province) && MainUtils.isValid(city)){
                        new RegionProvinceTask(province,city).execute();
                    }else{
                        userAddress.setText("未知");
                    }
                }
            }
        }
    }

    /**
     * Sends only the keys in userMap to the update endpoint behind a cancelable progress dialog
     * held in the inherited dialog field. On status 200 it fetches the whole profile again instead
     * of patching views; any other status just closes the dialog.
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
                new GetAccountInfoTask().execute();
            }
        }
    }

    /**
     * Posts the cropped file as the multipart field imageFile and returns the response body as
     * text, or null when the file is not valid or an HttpException is thrown. The body is parsed
     * on the main thread and its data.url is saved as the user's logo.
     */
    final class UploadImageTask extends BaseAsyncTask<String, String> {
        private File file;
        public UploadImageTask(File file){
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            String msg = getString(R.string.dialog_waiting);
            dialog = ProgressDialog.show(mActivity, null, msg);
            dialog.setCancelable(true);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (FileUtil.isValid(file)) {
                    HttpParams fileParam = new HttpParams();
                    fileParam.put("imageFile", file);
                    return RestClient.getHttpClient().multipartPostGetText("http://api.clinic.example:8181/v1/image/uploadThumb.json",fileParam);
                }
            } catch (HttpException e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            DialogUtil.dismiss(dialog);
            // 上传失败时没有结果: the profile is shown again as the server holds it
            if (result == null) {
                ToastUtil.show(mActivity, "头像上传失败，请重新试试看");
                new GetAccountInfoTask().execute();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // The status is only printed; whether the logo is saved depends on data.url alone.
                int status = Integer.parseInt(json.getString("status"));
                System.out.println("status==" + status);
                JSONObject data = json.getJSONObject("data");
                String url = data.getString("url");
                System.out.println("url==" + url);
                // A blank url saves nothing, and the local preview stays on screen.
                if (StringUtil.isValid(url)){
                    HashMap<String,Object> userMap = new HashMap<String,Object>();
                    userMap.put("logo",url);
                    new UpdateUserInfoTask(userMap).execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.show(mActivity, "头像上传失败，请重新试试看");
                new GetAccountInfoTask().execute();
            }
        }
    }

    /**
     * First of two chained lookups: fetches the region list for id 100000, the same id
     * AccountAddressActivity uses as PARENT, and finds the entry whose id equals the profile's
     * province id. A non-200 status ends the chain and leaves the address text as it was.
     */
    final class RegionProvinceTask extends BaseAsyncTask<String, Map>{
        private String province;
        private String city;
        public RegionProvinceTask(String province,String city){
            this.province = province;
            this.city = city;
        }
        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().region("100000");
        }
        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200){
                List<Map> mapList = (List<Map>)map.get("data");
                // Stays 未知 when no entry's id matches the province id.
                String provinceName = "未知";
                for(Map m : mapList){
                    if (MapUtil.getString(m,"id").equals(province)){
                        provinceName = MapUtil.getString(m,"abbrCnName");
                        break;
                    }
                }
                // The city lookup starts even when no province matched, carrying 未知 as the name.
                new RegionCityTask(province,city,provinceName).execute();
            }

        }
    }

    /**
     * Fetches the children of the province id and matches the city id among them. For example, a
     * matched province named X with no matching city shows X-未知; a non-200 status leaves the text
     * unchanged.
     */
    final class RegionCityTask extends BaseAsyncTask<String, Map>{
        private String province;
        private String provinceName;
        private String city;
        public RegionCityTask(String province,String city,String provinceName){
            this.province = province;
            this.city = city;
            this.provinceName = provinceName;
        }
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().region(province);
        }
        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200){
                List<Map> mapList = (List<Map>)map.get("data");
                String cityName = "未知";
                for(Map m : mapList){
                    if (MapUtil.getString(m,"id").equals(city)){
                        cityName = MapUtil.getString(m,"abbrCnName");
                        break;
                    }
                }
                userAddress.setText(provinceName+"-"+cityName);
            }

        }
    }

}
