/*
 * Hosts the four bottom tabs of the main screen, each paired by index with a fragment, and
 * switches between them by hiding and showing fragments in one container. Tab clicks, the home
 * fragment's selection callback, the account fragment's replace callback, the back key and an
 * intent extra all route through onClick, which keeps curIndex in step with the visible fragment.
 * A timer posts a message every minute that the main-thread handler turns into a
 * MainUtils.LoginJustalk call, and a service button fetches an idle assistant and opens a chat.
 */
package com.zendeza.app.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.makeapp.android.extras.FunctionAndroid;
import com.makeapp.android.util.ActivityUtil;
import com.makeapp.android.util.NetworkUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.DataUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.thirdparty.easemob.chatuidemo.activity.ChatActivity;
import com.zendeza.app.customer.ui.account.AccountFragment;
import com.zendeza.app.customer.ui.doctor.DoctorFindFragment;
import com.zendeza.app.customer.ui.home.HomeFragment;
import com.zendeza.app.customer.utils.MainUtils;
import com.zendeza.app.customer.utils.user.UserUtils;
import com.zendeza.app.customer.utils.version.VersionCheckTask;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity  implements View.OnClickListener,
                                        HomeFragment.FragmentSelectedInterface,
                                        AccountFragment.FragmentReplaceInterface {
    private String          TAG                 = MainActivity.class.getSimpleName();
    private View[]          mTabArray;
    private Fragment[]      mFragmentArray;
    private MainActivity    mActivity;
    private final int       size                = 4;
    private int             curIndex            = 0;
    private long            exitTime;
    private final Timer timer = new Timer();
    private DoctorFindFragment doctorFindFragment;

    /**
     * Created with the activity on the main thread, so messages sent from the timer thread are
     * handled there; every message triggers the call, whatever its what value.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            MainUtils.LoginJustalk(mActivity);
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        mActivity                           =  MainActivity.this;
        mTabArray                           = new View[size];
        mFragmentArray                      = new Fragment[size];
        mTabArray[0]                        = findViewById(R.id.btn0);
        mTabArray[1]                        = findViewById(R.id.btn1);
        mTabArray[2]                        = findViewById(R.id.btn2);
        mTabArray[3]                        = findViewById(R.id.btn3);
        // Only the tab at curIndex, index 0 at start, is marked selected and added below; the
        // other fragments are added the first time onClick reaches them.
        mTabArray[curIndex].setSelected(true);
        mFragmentArray[0]                   = Fragment.instantiate(this, HomeFragment.class.getName());
        // Tab 1 keeps a separate reference so replaceInterface can pass search data to it; tab 2
        // gets its own distinct instance of the same class.
        mFragmentArray[1]                   = doctorFindFragment = new DoctorFindFragment();
        mFragmentArray[2]                   = new DoctorFindFragment();
        mFragmentArray[3]                   = Fragment.instantiate(this, AccountFragment.class.getName());

        for (int i=0; i<size; i++){
            mTabArray[i].setOnClickListener(this);
        }
        for (int i=0; i < mFragmentArray.length; i++)
        {
            setArguments(i);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is tagged with its index as a string, which is how onClick finds it again.
        transaction.add(R.id.layout_container, mFragmentArray[curIndex],String.valueOf(curIndex));
        transaction.commit();
        FunctionAndroid.doCreate(this);

        ViewUtil.setViewOnClickListener(mActivity, R.id.btn_service, new View.OnClickListener() {
            public void onClick(View v) {
                new GetIdleAssistantTask().execute();
            }
        });
        new VersionCheckTask(mActivity,"android_customer", MainUtils.getVersion(mActivity)).execute();

        // First run after 1000 ms, then every 60000 ms until onDestroy cancels the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 1000, 60000);
    }

    /**
     * Gives each fragment a bundle whose "tag" is its own index; onCreate calls it before any
     * fragment is added, as arguments must be set before a fragment becomes active.
     */
    public void setArguments(int tag)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("tag", tag);
        mFragmentArray[tag].setArguments(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FunctionAndroid.doResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FunctionAndroid.doStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FunctionAndroid.doDestroy(this);
        timer.cancel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!NetworkUtil.checkNetwork(mActivity)){
            ToastUtil.show(mActivity, "网络异常！");
        }

        // The "home" extra is cleared after use so later onStart calls with the same intent do not
        // switch tabs again.
        if (getIntent()!=null && "home".equals(getIntent().getStringExtra("curIndex"))){
            getIntent().putExtra("curIndex","");
            onClick(mTabArray[0]);
        }
    }

    /**
     * 底部标签点击
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The tab index comes from the view's tag, not its position in mTabArray; values outside 0
        // to 3 are ignored.
        int tagIndex = DataUtil.getInt(v.getTag());
        if (tagIndex>=0 && tagIndex<size){
            for (int i=0; i<size; i++){
                mTabArray[i].setSelected(false);
            }
            mTabArray[tagIndex].setSelected(true);
            // Reselecting the current tab only refreshes the selected states; otherwise the
            // visible fragment is hidden and the target shown, being added first if the manager
            // has no fragment with its tag.
            if (tagIndex!=curIndex){
                Fragment from = getSupportFragmentManager().findFragmentByTag(String.valueOf(curIndex));
                Fragment to = getSupportFragmentManager().findFragmentByTag(String.valueOf(tagIndex));
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (to==null){
                    to = mFragmentArray[tagIndex];
                    transaction.add(R.id.layout_container, to, String.valueOf(tagIndex));
                }
                transaction.hide(from);
                transaction.show(to);
                transaction.commit();
                curIndex = tagIndex;
                // Switching to the account tab, index 3, runs a user validity check each time.
                if (curIndex==3){
                    UserUtils.getInstance().checkUserIsValid(mActivity);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true, consuming the event, only for a back press that exit accepts; every other
        // key and a first back press return false.
        return keyCode == KeyEvent.KEYCODE_BACK && exit();
    }

    private boolean exit() {
        // Two back presses within 2000 ms leave: with exitTime 10000, a press at 11500 gives 1500
        // and goes home, while one at 12500 gives 2500, resets exitTime and waits. A first press
        // also returns to the home tab.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            if (curIndex != 0) {
                onClick(mTabArray[0]);
            }
            ToastUtil.show(getApplicationContext(), "再按一次退出择医堂");
            exitTime = System.currentTimeMillis();
        }
        else {
            ActivityUtil.gotoHome(this);
            return true;
        }
        return false;
    }

    @Override
    public void selectedFragment(int tagIndex) {
        onClick(mTabArray[tagIndex]);
    }

    @Override
    public void replaceInterface(int index,int sectionsId, String keyword) {
        // 1001 closes this activity; any other index sends the section id and keyword to the tab-1
        // fragment, then switches to that tab.
        if (index == 1001){
            finish();
        }else {
            doctorFindFragment.setDiseaseData(true,sectionsId,keyword);
            onClick(mTabArray[1]);
        }
    }

    /**
     * Built with the no-arg constructor, so no progress dialog is shown while it runs.
     */
    final class GetIdleAssistantTask extends BaseAsyncTask<String, Map> {
        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().getIdleAssistant();
        }
        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            // Only status 200 with a non-null data map opens a chat; e.g. id 7 gives userId "a7"
            // and a user name of the fixed prefix followed by 7, started with request code 100.
            if (MapUtil.getInt(map, "status") == 200) {
                Map cusMap = (Map)map.get("data");
                if(cusMap != null) {
                    int id = MapUtil.getInt(cusMap,"id");
                    Intent intent = new Intent(mActivity, ChatActivity.class);
                    intent.putExtra("id",id);
                    intent.putExtra("userId","a"+id);
                    intent.putExtra("userName","客服"+id);
                    startActivityForResult(intent,100);
                }else{
                    ToastUtil.show(mActivity,"未找到在线的客服，请稍后再试哦");
                }
            } else {
                ToastUtil.show(mActivity, "发生异常");
            }
        }
    }

}
