/*
 * Builds a doctor's profile screen from server data and lets the user follow the doctor, book a
 * video or in-person visit, or open a free chat. onCreate records the doctor id and starts two
 * background tasks: DoctorDetailTask fills the profile, the intro video, the three collapsible
 * text sections and the booking buttons, and MyFollowDoctorListTask marks whether the user already
 * follows this doctor. Task results land in shared fields (hadFollow, followCount, doctorStatus,
 * videoMap, visitMap, canOrder) that onClick reads later, so most buttons act on whatever has
 * arrived by the time they are tapped. Video booking depends on a chained step: DoctorDetailTask
 * starts DoctorListScheduleTask only after it finds a video product, and only that task can set
 * canOrder. Returning from the chat screen with request code 100 records an inquiry history entry.
 */
package com.zendeza.app.customer.ui.doctor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.thirdparty.easemob.chatuidemo.activity.ChatActivity;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.appointment.AppointmentMakeActivity;
import com.zendeza.app.customer.utils.MainUtils;
import com.zendeza.app.customer.view.MyVideoView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DoctorDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Read from the "id" intent extra in onCreate, defaulting to 0; each task is handed this value
     * when it is constructed.
     */
    private int doctorId = 0;

    private String doctorName = "";

    /**
     * Decides whether tapping the follow button cancels or follows; it changes only after a follow
     * or cancel request returns status 200, or when the followed list contains this doctor.
     */
    private boolean hadFollow = false;

    /**
     * First product of type "video" from the detail response; it stays null until DoctorDetailTask
     * finds one, and the video booking click reads its id, price and type.
     */
    private Map videoMap = null;

    /**
     * First product of type "guahao" from the detail response; the in-person booking button is
     * shown only after this is set.
     */
    private Map visitMap = null;

    /**
     * Puts the id under the same "id" key that onCreate reads back with getIntExtra.
     */
    public static void startActivity(Context context, int id){
        context.startActivity(new Intent(context,DoctorDetailActivity.class).putExtra("id",id));
    }


    // 屏幕高度
    private int screenHeight;
    // 屏幕宽度
    private int screenWidth;

    private DoctorDetailActivity mActivity;

    private MyVideoView mVideoView;

    private boolean isPrepared = false;

    /**
     * Seeded from the detail response, then moved by one locally on each successful follow or
     * cancel instead of being fetched again.
     */
    private int followCount = 0;

    private TextView doctorProfileInfo;

    private TextView doctorProfileShowMore;

    private TextView doctorConceptInfo;

    private TextView doctorConceptShowMore;

    private TextView doctorCaseInfo;

    private TextView doctorCaseShowMore;

    /**
     * Index into items (0 offline, 1 idle, 2 busy), used for the title text and to gate the free
     * inquiry.
     */
    private int doctorStatus = 0;

    private final String[] items = new String[] {
            "下线中", "空闲中", "忙绿中"
    };

    /**
     * Full texts kept so the show-more buttons can switch between the whole text and the shortened
     * version.
     */
    private String doctorProfileString,doctorConceptString,doctorCaseString;
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        initView();
        initEvent();
        // Must be set before the tasks below start, because their onPostExecute and the back
        // listener update views through mActivity.
        mActivity = this;
        // Read before the tasks are built so each one receives the real id rather than the default
        // 0.
        doctorId = getIntent().getIntExtra("id",0);

        // 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.centerLayout);
        // Video area is a third of the screen height, e.g. a 1920 px tall screen gives a 640 px
        // high area at full width.
        rl.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenHeight / 3));
        // Both requests start here and apply their results in their own onPostExecute; nothing
        // here makes one wait for the other.
        new DoctorDetailTask(doctorId).execute();
        new MyFollowDoctorListTask().execute();
        ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView iv = (ImageView)findViewById(R.id.video_image);
        iv.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight / 3));
        // Placeholder image is dimmed to 30% opacity over the video area until playback hides it.
        iv.setAlpha(0.3f);
        // Both booking buttons start hidden; DoctorDetailTask shows each once its product arrives.
        ViewUtil.setViewVisibility(mActivity,R.id.click_order_video,View.GONE);
        ViewUtil.setViewVisibility(mActivity,R.id.click_order_visit,View.GONE);
    }

    /**
     * Called only with a URL ending in ".mp4"; the URI is not given to the view here but on the
     * first touch, so nothing loads until the user taps.
     */
    public void playVideoView(String videoUrl){
        final Uri uri = Uri.parse(videoUrl);
        mVideoView = (MyVideoView)findViewById(R.id.video_view);
        mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight / 3));
        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            // A touch toggles playback: if playing it pauses and shows the pause icon, otherwise
            // it starts, and before the first preparation it also sets the URI and shows the
            // buffering indicator.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //先判断是否正在播放
                if (mVideoView.isPlaying()) {
                    //如果是正在播放则暂停
                    mVideoView.pause();
                    ViewUtil.setViewVisibility(mActivity, R.id.video_pause, View.VISIBLE);
                    ViewUtil.setViewVisibility(mActivity, R.id.video_image, View.GONE);
                } else {
                    //如果不是正在播放，并且之前没有播放过才设置文件
                    if (!isPrepared) {
                        //设置要播放的文件的路径
                        mVideoView.setVideoURI(uri);
                        //获得焦点
                        mVideoView.requestFocus();
                        //设置正在缓冲控件显示
                        ViewUtil.setViewVisibility(mActivity, R.id.video_progress, View.VISIBLE);
                    }
                    //开始播放
                    mVideoView.start();
                    //设置播放暂停控件不显示
                    ViewUtil.setViewVisibility(mActivity, R.id.video_pause, View.GONE);
                    ViewUtil.setViewVisibility(mActivity, R.id.video_image, View.GONE);
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });
        //设置上下文资源初始化完成后监听器
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Never reset, so later touches only start or pause without reloading the URI.
                isPrepared = true;
                ViewUtil.setViewVisibility(mActivity, R.id.video_progress, View.GONE);
            }
        });
        //设置视频播放结束监听器
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                //设置播放暂停控件显示
                ViewUtil.setViewVisibility(mActivity, R.id.video_pause, View.VISIBLE);
            }
        });
        //设置错误监听器
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            //错误回调方法
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //设置播放暂停控件隐藏
                ViewUtil.setViewVisibility(mActivity, R.id.video_pause, View.GONE);
                //设置正在缓冲控件隐藏
                ViewUtil.setViewVisibility(mActivity, R.id.video_progress, View.GONE);
                ViewUtil.setViewVisibility(mActivity, R.id.video_tip, View.VISIBLE);
                TextViewUtil.setText(mActivity, R.id.video_tip, "异常，无法获取视频...");
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    /**
     * Caches the six TextViews that the show-more toggles and DoctorDetailTask update directly.
     */
    protected void initView(){
        doctorProfileInfo = (TextView)findViewById(R.id.doctor_profile_info);
        doctorProfileShowMore = (TextView)findViewById(R.id.doctor_profile_show_more);
        doctorConceptInfo = (TextView)findViewById(R.id.doctor_concept_info);
        doctorConceptShowMore = (TextView)findViewById(R.id.doctor_concept_show_more);
        doctorCaseInfo = (TextView)findViewById(R.id.doctor_case_info);
        doctorCaseShowMore = (TextView)findViewById(R.id.doctor_case_show_more);
    }
    /**
     * Sends eight buttons to this activity's onClick, which switches on the view id.
     */
    protected void initEvent(){
        ViewUtil.setViewOnClickListener(this, R.id.click_follow_doctor, this);
        ViewUtil.setViewOnClickListener(this, R.id.click_order_video, this);
        ViewUtil.setViewOnClickListener(this, R.id.click_order_visit, this);
        ViewUtil.setViewOnClickListener(this, R.id.click_free_inquiry, this);
        ViewUtil.setViewOnClickListener(this, R.id.click_doctor_profile_video, this);
        ViewUtil.setViewOnClickListener(this, R.id.doctor_profile_show_more, this);
        ViewUtil.setViewOnClickListener(this, R.id.doctor_concept_show_more, this);
        ViewUtil.setViewOnClickListener(this, R.id.doctor_case_show_more, this);
    }

    /**
     * Strings that StringUtil reports invalid come back unchanged; longer than 40 chars gives the
     * first 40 plus "...", e.g. a 55-char text becomes 43 chars, while exactly 40 is left whole.
     */
    public String shortString(String str){

        if(StringUtil.isValid(str) == false)
            return str;
        if(str.length() > 40){
            return str.substring(0,40) +"...";
        }
        return str;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when opening ChatActivity; the history is recorded whatever
        // the result code is.
        if(requestCode == 100) {
            //咨询页返回后记录咨询历史
            new InquiryCreateHistoryTask(doctorId).execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.click_follow_doctor://医生关注
                // Fast double taps are ignored, so one tap sends at most one follow or cancel
                // request.
                if(MainUtils.isFastDoubleClick() == false){
                    if(hadFollow == true)
                        new CancelFollowDoctorTask(doctorId).execute();
                    else
                        new FollowDoctorListTask(doctorId).execute();
                }
                break;
            case R.id.click_order_video://视频预约
                // canOrder stays false until DoctorListScheduleTask returns a non-empty schedule,
                // so the user gets the no-available-time toast instead.
                if(canOrder == true) {
                    Intent it = new Intent(this, AppointmentMakeActivity.class);
                    it.putExtra("doctorId", doctorId);
                    // Falls back to 0 when the stored product has no "id".
                    it.putExtra("productId", MapUtil.getInt(videoMap, "id", 0));
                    it.putExtra("productPrice", MapUtil.getString(videoMap, "price"));
                    it.putExtra("productType",MapUtil.getString(videoMap,"type"));

                    System.out.println("productId=="+MapUtil.getInt(videoMap, "id", 0)+",productPrice=="+MapUtil.getString(videoMap, "price"));
                    startActivity(it);
                }else{
                    ToastUtil.show(this,"暂时不存在可预约时间");
                }
                break;
            case R.id.click_order_visit://现场预约
                // No schedule check here; the button is only visible once visitMap has been set by
                // DoctorDetailTask.
                Intent it = new Intent(this, AppointmentMakeActivity.class);
                it.putExtra("doctorId", doctorId);
                it.putExtra("productId", MapUtil.getInt(visitMap, "id"));
                it.putExtra("productPrice", MapUtil.getString(visitMap, "price"));
                it.putExtra("productType", MapUtil.getString(visitMap,"type"));
                startActivity(it);
                break;
            case R.id.click_free_inquiry://免费咨询
                // Status 0 (offline) and 2 (busy) show a matching toast and stop; other values
                // open the chat.
                if(doctorStatus == 0 || doctorStatus == 2){
                    ToastUtil.show(this,(doctorStatus == 0)?"医生下线中，无法咨询":"医生忙绿中，稍后再试");
                    return;
                }
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("id",doctorId);
                // The chat peer id is the doctor id prefixed with "d", e.g. 12 becomes "d12".
                intent.putExtra("userId","d"+doctorId);
                intent.putExtra("userName",doctorName+" - "+items[doctorStatus]);
                // Started for a result so onActivityResult sees request code 100 and records the
                // inquiry.
                startActivityForResult(intent,100);
                break;
            case R.id.doctor_profile_show_more://医生详情
                // The expanded or collapsed state is read from the button's own label: "显示更多"
                // (show more) means collapsed, so tapping expands and relabels it "关闭" (close).
                if(doctorProfileShowMore.getText().equals("显示更多")){
                    doctorProfileInfo.setText(doctorProfileString);
                    doctorProfileShowMore.setText("关闭");
                }else {
                    doctorProfileInfo.setText(shortString(doctorProfileString));
                    doctorProfileShowMore.setText("显示更多");
                }
                break;
            case R.id.doctor_concept_show_more://医学理念
                if(doctorConceptShowMore.getText().equals("显示更多")){
                    doctorConceptInfo.setText(doctorConceptString);
                    doctorConceptShowMore.setText("关闭");
                }else{
                    doctorConceptInfo.setText(shortString(doctorConceptString));
                    doctorConceptShowMore.setText("显示更多");
                }
                break;
            case R.id.doctor_case_show_more://成功案例
                if(doctorCaseShowMore.getText().equals("显示更多")){
                    doctorCaseInfo.setText(doctorCaseString);
                    doctorCaseShowMore.setText("关闭");
                }else{
                    doctorCaseInfo.setText(shortString(doctorCaseString));
                    doctorCaseShowMore.setText("显示更多");
                }
                break;
        }
    }

    //查询是否已关注医生
    final class  MyFollowDoctorListTask extends BaseAsyncTask<String,Map>{

        /**
         * Fetches the user's followed doctors with the app token; if any entry's id equals
         * doctorId, hadFollow becomes true and the button reads "取消关注" (unfollow), otherwise the
         * layout's label stays.
         */
        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().myFollowDoctor(DoctorApplication.token);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);

            if(MapUtil.getInt(map,"status") == 200){
                List<Map> dataList = (List<Map>)map.get("data");
                if(CollectionUtil.isValid(dataList)){
                    for(Map data : dataList){
                        if(MapUtil.getInt(data,"id",0) == doctorId){
                            hadFollow = true;
                            TextViewUtil.setText(mActivity,R.id.click_follow_doctor,"取消关注");
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Unfollows the doctor; on status 200 it relabels the button "+关注", lowers followCount and
     * clears hadFollow, and any other status leaves everything unchanged.
     */
    final class CancelFollowDoctorTask extends BaseAsyncTask<String,Map>{
        /**
         * Copy of the outer doctorId taken at construction, shadowing the activity's field inside
         * this task.
         */
        private int doctorId;

        public CancelFollowDoctorTask(int doctorId) {
            this.doctorId = doctorId;
        }

        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().cancelFollowDoctor(DoctorApplication.token,doctorId);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if(MapUtil.getInt(map,"status") == 200){
                TextViewUtil.setText(mActivity,R.id.click_follow_doctor,"+关注");
                // Local adjustment only, e.g. 10 followers becomes 9 and is shown as "9粉丝".
                followCount--;
                TextViewUtil.setText(mActivity, R.id.doctor_followCount, followCount + "粉丝");
                hadFollow = false;
            }
        }
    }

    /**
     * Follows the doctor; on status 200 it mirrors the cancel task, relabelling the button "取消关注",
     * raising followCount by one and setting hadFollow.
     */
    final class FollowDoctorListTask extends BaseAsyncTask<String,Map>{
        private int doctorId;

        public FollowDoctorListTask(int doctorId) {
            this.doctorId = doctorId;
        }

        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().followDoctor(DoctorApplication.token,doctorId);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);

            if(MapUtil.getInt(map,"status") == 200){
                TextViewUtil.setText(mActivity,R.id.click_follow_doctor,"取消关注");
                followCount++;
                TextViewUtil.setText(mActivity,R.id.doctor_followCount,followCount+"粉丝");
                hadFollow = true;
            }
        }
    }

    /**
     * Records a chat inquiry with this doctor after returning from ChatActivity; the response is
     * not used.
     */
    final class InquiryCreateHistoryTask extends BaseAsyncTask<String,Map>{
        private int doctorId;

        public InquiryCreateHistoryTask(int doctorId) {
            this.doctorId = doctorId;
        }

        @Override
        protected Map doInBackground(String... strings) {

            return RestClient.getZytClient().inquiryCreateHistory(DoctorApplication.token,doctorId);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
        }
    }

    /**
     * Gate for video booking, set only by DoctorListScheduleTask.
     */
    private boolean canOrder = false;

    /**
     * Loads the "video" schedule for the activity's doctorId; the task's dialog is dismissed
     * first, then canOrder becomes true when a status-200 response carries at least one entry.
     */
    final class DoctorListScheduleTask extends BaseAsyncTask<String,Map>{

        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().listSchedule(doctorId,"video");
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);

            DialogUtil.dismiss(dialog);
            if(MapUtil.getInt(map,"status") == 200){
                List<Map> dataList = (List<Map>)map.get("data");
                canOrder = dataList.size() > 0;
            }
        }
    }

    /**
     * Loads the full doctor record and populates the whole screen; nothing is updated unless the
     * status is 200 and "data" is present.
     */
    final class DoctorDetailTask extends BaseAsyncTask<String,Map>{
        private int doctorId;

        public DoctorDetailTask(int doctorId) {
            this.doctorId = doctorId;
        }

        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().getDoctor(doctorId);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);

            if(MapUtil.getInt(map,"status") == 200){
                Map data = (Map)map.get("data");
                if(data != null){
                    Map basic = (Map)data.get("basic");
                    String doctorName = MapUtil.getString(basic,"name");
                    // Stored on the activity so the chat title in onClick can reuse it.
                    DoctorDetailActivity.this.doctorName = doctorName;
                    // A gender value of 1 shows "男" (male); any other value shows "女" (female).
                    String gender = MapUtil.getInt(basic,"gender") == 1?"男":"女";
                    TextViewUtil.setText(mActivity,R.id.doctor_name,doctorName+" "+gender);
                    // Defaults to 0 (offline) when missing, and is used straight away as the index
                    // into items for the title.
                    doctorStatus = MapUtil.getInt(basic,"doctorStatus",0);
                    TextViewUtil.setText(mActivity, R.id.tv_title, doctorName + " - " + items[doctorStatus]);
                    String hospital = MapUtil.getString(basic,"hospital");
                    TextViewUtil.setText(mActivity,R.id.doctor_hospital,hospital);
                    followCount = MapUtil.getInt(basic,"followCount",0);
                    TextViewUtil.setText(mActivity,R.id.doctor_followCount,followCount+"粉丝");

                    String diseases = MapUtil.getString(basic,"diseases");
                    // Only the first comma is removed, e.g. ",fever,cough" shows as "fever,cough".
                    TextViewUtil.setText(mActivity,R.id.doctor_other_sickness_tv,diseases.replaceFirst(",",""));

                    MainUtils.showImage(MapUtil.getString(basic,"logo"),mActivity,R.id.doctor_portrait);

                    //basic
                    doctorProfileString = MapUtil.getString(basic,"description","");
                    doctorConceptString = MapUtil.getString(basic,"background","");
                    doctorCaseString = MapUtil.getString(basic,"achievement","");
                    doctorProfileInfo.setText(shortString(doctorProfileString));
                    doctorConceptInfo.setText(shortString(doctorConceptString));
                    doctorCaseInfo.setText(shortString(doctorCaseString));
                    // The show-more button is hidden for an invalid text or one under 40 chars,
                    // e.g. a 30-char profile shows whole with no button, while a 60-char one shows
                    // 40 chars plus "..." and the button.
                    if(StringUtil.isInvalid(doctorProfileString) || (StringUtil.isValid(doctorProfileString) && doctorProfileString.length() < 40))
                        doctorProfileShowMore.setVisibility(View.GONE);
                    else
                        doctorProfileShowMore.setVisibility(View.VISIBLE);
                    if(StringUtil.isInvalid(doctorConceptString) || (StringUtil.isValid(doctorConceptString) && doctorConceptString.length() < 40))
                        doctorConceptShowMore.setVisibility(View.GONE);
                    else
                        doctorConceptShowMore.setVisibility(View.VISIBLE);
                    if(StringUtil.isInvalid(doctorCaseString) || (StringUtil.isValid(doctorCaseString) && doctorCaseString.length() < 40))
                        doctorCaseShowMore.setVisibility(View.GONE);
                    else
                        doctorCaseShowMore.setVisibility(View.VISIBLE);


                    String introVideo = MapUtil.getString(basic,"introVideo");
                    // Only a valid URL ending in ".mp4" is set up for playback; otherwise the
                    // pause and progress views are hidden and the tip is shown.
                    if(StringUtil.isValid(introVideo) && introVideo.endsWith(".mp4"))
                        playVideoView(introVideo);
                    else {
                        ViewUtil.setViewVisibility(mActivity, R.id.video_pause, View.GONE);
                        ViewUtil.setViewVisibility(mActivity, R.id.video_progress, View.GONE);
                        ViewUtil.setViewVisibility(mActivity, R.id.video_tip, View.VISIBLE);
                    }
                    // Only inquiryFlag 1 reveals the free inquiry button; with any other value its
                    // visibility is left as the layout sets it.
                    boolean enableFreeInquiry = MapUtil.getInt(basic,"inquiryFlag") == 1;
                    if(enableFreeInquiry == true){
                        ViewUtil.setViewVisibility(mActivity,R.id.click_free_inquiry,View.VISIBLE);
                    }
                    //products
                    List<Map> products = (List<Map>)data.get("products");
                    boolean hadVideo = false;
                    // Takes the first "video" product only, storing it as the button tag and in
                    // videoMap, and showing its price per session.
                    for(Map product : products){
                        String productType = MapUtil.getString(product,"type");
                        if(productType.equals("video")) {
                            hadVideo = true;
                            String price = MapUtil.getString(product, "price");
                            ViewUtil.setViewTag(mActivity, R.id.click_order_video, product);
                            TextViewUtil.setText(mActivity, R.id.order_video_price, price + "元/次");
                            videoMap = product;
                            break;
                        }
                    }
                    if(hadVideo == true){
                        ViewUtil.setViewVisibility(mActivity,R.id.click_order_video, View.VISIBLE);
                        // The schedule check runs only when a video product exists, so without one
                        // canOrder stays false.
                        new DoctorListScheduleTask().execute();
                    }

                    // A second pass takes the first "guahao" product for in-person booking and
                    // shows that button only when one is found.
                    for(Map product : products){
                        String productType = MapUtil.getString(product,"type");
                        if(productType.equals("guahao")) {
                            String price = MapUtil.getString(product, "price");
                            ViewUtil.setViewTag(mActivity, R.id.click_order_visit, product);
                            TextViewUtil.setText(mActivity, R.id.order_visit_price, price + "元/次");
                            visitMap = product;
                            ViewUtil.setViewVisibility(mActivity, R.id.click_order_visit, View.VISIBLE);
                            break;
                        }
                    }

                }
            }
        }
    }
}
