/*
 * Shows the customer's account page. Once the host activity exists, it wires ten rows to one click
 * handler and loads the profile in the background to fill in nickname, phone, city and portrait.
 * Most rows open another screen, while the medicine and symptom rows open the same list screen
 * with different modes. The host activity must implement FragmentReplaceInterface, which is
 * captured in onAttach, because signing out and request-201 results report back through it. Coming
 * back from the basic-info screen (request 101) reloads the profile so that edits show up.
 */
package com.zendeza.app.customer.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.appointment.AppointmentActivity;
import com.zendeza.app.customer.ui.record.MyMedicalHistoryActivity;
import com.zendeza.app.customer.ui.record.MySymMedListActivity;
import com.zendeza.app.customer.utils.MainUtils;
import com.zendeza.app.customer.utils.user.UserUtils;
import com.zendeza.app.customer.utils.version.VersionCheckTask;

import java.util.Map;

public class AccountFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated once in onCreateView and reused by the listeners and by GetUserInfoTask to find
     * child views.
     */
    private View root;
    /**
     * Set in onAttach from the host activity, and called on exit and when a request-201 result
     * arrives.
     */
    public FragmentReplaceInterface replaceInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_account, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Wiring happens here rather than in onCreateView because root exists by now. Each id
        // routes to onClick below, and the profile load starts in the same step.
        ViewUtil.setViewOnClickListener(root, R.id.click_my_info, this);
        ViewUtil.setViewOnClickListener(root, R.id.click_my_order, this);
        ViewUtil.setViewOnClickListener(root, R.id.click_my_record_manager, this);
        ViewUtil.setViewOnClickListener(root, R.id.click_my_medicine, this);
        ViewUtil.setViewOnClickListener(root, R.id.click_my_symptom, this);
        ViewUtil.setViewOnClickListener(root, R.id.click_my_follow_doctor, this);
        ViewUtil.setViewOnClickListener(root, R.id.click_my_topic, this);
        ViewUtil.setViewOnClickListener(root, R.id.click_my_feedback, this);
        ViewUtil.setViewOnClickListener(root, R.id.click_exit, this);
        ViewUtil.setViewOnClickListener(root, R.id.check_update, this);
        new GetUserInfoTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_my_info://基本信息
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                // Request code 101 is the value onActivityResult checks in order to reload the
                // profile after this screen returns.
                startActivityForResult(intent, 101);
                break;
            case R.id.click_my_order://我的订单
                Intent orderIntent = new Intent(getActivity(), AppointmentActivity.class);
                startActivity(orderIntent);
                break;
            case R.id.click_my_record_manager://档案管理
                Intent recordIntent = new Intent(getActivity(), MyMedicalHistoryActivity.class);
                startActivity(recordIntent);
                break;
            case R.id.click_my_medicine://我的药品
                // Medicines pass 0 and symptoms pass 1 to the same list screen.
                MySymMedListActivity.startActivity(getActivity(), 0);
                break;
            case R.id.click_my_symptom://我的症状
                MySymMedListActivity.startActivity(getActivity(), 1);
                break;
            case R.id.click_my_follow_doctor://我的关注
                Intent doctorIntent = new Intent(getActivity(), MyDoctorActivity.class);
                startActivity(doctorIntent);
                break;
            case R.id.click_my_topic://我的话题
                Intent topicIntent = new Intent(getActivity(), MyForumActivity.class);
                startActivity(topicIntent);
                break;
            //我的反馈
            case R.id.click_my_feedback:
                Intent feedbackIntent = new Intent(getActivity(), MyFeedBackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.click_exit://退出账号
                // Local user state is cleared before the login screen opens. The host is then
                // notified with tag 1001, id 0 and a null name.
                UserUtils.getInstance().userExit(getActivity());
                Intent exitIntent = new Intent(getActivity(), AccountLoginActivity.class);

                startActivity(exitIntent);
                replaceInterface.replaceInterface(1001, 0, null);
                break;
            case R.id.check_update://检查更新
                new VersionCheckTask(getActivity(), "android_customer", MainUtils.getVersion(getActivity()), true).execute();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 201 combined with result 202 is forwarded. Missing int extras default to 0
        // and a missing name arrives as null.
        if (requestCode == 201 && resultCode == 202) {
            int tag = data.getIntExtra("tag", 0);
            int diseaseId = data.getIntExtra("id", 0);
            String diseaseName = data.getStringExtra("name");
            replaceInterface.replaceInterface(tag, diseaseId, diseaseName);
        }
        // Reloads the profile whatever result code the info screen returned, including cancel.
        if (requestCode == 101) {
            new GetUserInfoTask().execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast succeeds only when the host activity implements FragmentReplaceInterface.
            // Otherwise the exception is just printed and the field keeps its previous value.
            replaceInterface = (FragmentReplaceInterface) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface FragmentReplaceInterface {
        public void replaceInterface(int tag, int diseaseId, String diseaseName);
    }

    final class GetUserInfoTask extends BaseAsyncTask<String, Map> {
        @Override
        protected Map doInBackground(String... strings) {
            // Runs off the main thread using the token held in DoctorApplication. The returned map
            // is handed to onPostExecute.
            return RestClient.getZytClient().getUserInfo(DoctorApplication.token);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            // Only status 200 with a non-null data map updates the header. The phone row is filled
            // from the server's name key, which is the key AccountUpdateActivity writes when the
            // phone number is changed.
            if (MapUtil.getInt(map, "status") == 200) {
                Map data = (Map) map.get("data");
                if (data != null) {
                    TextViewUtil.setText(root, R.id.customer_nickname, MapUtil.getString(data, "nickName"));
                    TextViewUtil.setText(root, R.id.customer_phone, MapUtil.getString(data, "name"));
                    TextViewUtil.setText(root, R.id.customer_city, MapUtil.getString(data, "city"));
                    MainUtils.showImage(MapUtil.getString(data, "logo"), root, R.id.customer_portrait);
                }
            }
        }
    }
}
