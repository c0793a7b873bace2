/*
 * Drives a home screen made of a banner pager, a line about the next appointment, an
 * unread-message badge, a grid of doctors and a short list of posts, each filled by its own
 * background task that calls RestClient and writes into views under root. onCreateView must run
 * first, since it inflates root and sets isCreated; onActivityCreated then binds the views and
 * starts the first loads. onStart, visibility changes, activity results and pull-to-refresh start
 * loads again. The tasks share fragment fields: urls for the banners, the two unread counters and
 * the two adapters. Clicks either ask the host activity to switch tabs or open other screens, some
 * for a result that triggers a reload.
 */
package com.zendeza.app.customer.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.thirdparty.easemob.chatuidemo.activity.ChatActivity;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.appointment.AppointmentActivity;
import com.zendeza.app.customer.ui.doctor.DoctorDetailActivity;
import com.zendeza.app.customer.ui.forum.ForumIntroActivity;
import com.zendeza.app.customer.ui.forum.MessageDetailActivity;
import com.zendeza.app.customer.ui.message.MessageActivity;
import com.zendeza.app.customer.ui.record.MyMedicalHistoryActivity;
import com.zendeza.app.customer.ui.record.MySymMedListActivity;
import com.zendeza.app.customer.utils.DateUtils;
import com.zendeza.app.customer.utils.MainUtils;
import com.zendeza.app.customer.view.AdImageViewPager;
import com.zendeza.app.customer.view.PullToRefresh.RefreshableView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements View.OnClickListener, RefreshableView.RefreshListener {

    /**
     * Inflated layout; every lookup and every task result writes into views found under it, so it
     * must be set before any task finishes.
     */
    private View root;
    private GridView hotDoctorGridView;
    private HotDoctorGridAdapter hotDoctorGridAdapter;
    private AdImageViewPager myPager;    //声明viewPager
    private LinearLayout ovalLayout;
    private RefreshableView mRefreshableView;

    /**
     * Set from the data id returned by LockAssistantTask, and zeroed by ReleaseAssistantTask after
     * a successful release.
     */
    private int assistantId = 0;

    /**
     * Banner entries from the last ShowPicListTask, each read by PagerAd for its picLogo and
     * picUrl keys.
     */
    private List<Map> urls;
    /**
     * Together with appointmentCount this is filled by the chained GetNewMessageCountTask runs and
     * passed to MessageActivity on click; both stay 0 until the first successful answer.
     */
    private int systemNoticeCount;     //系统消息未读条数
    private int appointmentCount;      //预约消息未读条数
    private ListView patientCircleListView;
    private PatientCircleListAdapter patientCircleListAdapter;

    /**
     * Set once in onCreateView and never cleared, so setUserVisibleHint can skip loads that would
     * otherwise touch root before it exists.
     */
    private boolean isCreated = false;

    public HomeFragment() {

    }

    /**
     * Host activity, cast in onAttach; used only by button_1_0 and button_1_1.
     */
    public FragmentSelectedInterface selectedInterface;

    public interface FragmentSelectedInterface {
        /**
         * Receives the tab index to switch to: 1 for button_1_0, 2 for button_1_1.
         */
        public void selectedFragment(int index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreated = true;
        root = inflater.inflate(R.layout.fragment_home, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are bound and listeners set before any task starts, because each task's
        // onPostExecute writes into those views and adapters.
        super.onActivityCreated(savedInstanceState);
        initView();
        initEvent();

        InitViewPager();

        GetNewMessageCount();// 获取是否有新消息

        scrollHotDoctor();

        patientCircle();

        // The smooth scroll is followed by an immediate scrollTo, so the scroll view ends up at
        // the top.
        ScrollView scrollView = (ScrollView) root.findViewById(R.id.pagerScrollView);
        scrollView.setFocusable(true);
        scrollView.smoothScrollTo(0, 20);
        scrollView.scrollTo(0, 0);

        // The refresh listener is attached last; until then onRefresh cannot be triggered by a
        // pull.
        mRefreshableView = (RefreshableView) root.findViewById(R.id.refresh_root);
        mRefreshableView.setRefreshListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        System.out.println("Home setUserVisibleHint");

        // Status 1, offset 0, page size 1 asks for a single appointment, which is all the summary
        // line shows.
        new AppointmentListTask(1, 0, 1).execute();

        GetNewMessageCount();// 获取是否有新消息
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        System.out.println("Home setUserVisibleHint");

        // Loads only once the view exists and the page is shown; before onCreateView a visibility
        // change does nothing here.
        if (isCreated && isVisibleToUser) {

            System.out.println("Home setUserVisibleHint");

            new AppointmentListTask(1, 0, 1).execute();

            GetNewMessageCount();// 获取是否有新消息
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 comes back from the chat screen, whether opened by button_3_0 or by
        // LockAssistantTask, and reloads only the appointment line.
        if (requestCode == 100) {
            new AppointmentListTask(1, 0, 1).execute();
        }

        // Code 1000 comes back from the appointment list or a post detail and reloads every
        // section through onRefresh, which accepts a null view.
        if (requestCode == 1000) {
            onRefresh(null);
        }
    }

    public void initView() {
        // Both sections are forced visible on each setup, whatever the layout declares.
        ViewUtil.setViewVisibility(root, R.id.scrollHotDoctor, View.VISIBLE);
        ViewUtil.setViewVisibility(root, R.id.scrollHotSick, View.VISIBLE);
    }

    public void initEvent() {
        ViewUtil.setViewOnClickListener(root, R.id.button_1_0, this);
        ViewUtil.setViewOnClickListener(root, R.id.button_1_1, this);
        ViewUtil.setViewOnClickListener(root, R.id.button_1_2, this);    //问医生

        ViewUtil.setViewOnClickListener(root, R.id.button_2_0, this);    //症状列表
        ViewUtil.setViewOnClickListener(root, R.id.button_2_1, this);    //我的症状
        ViewUtil.setViewOnClickListener(root, R.id.button_2_2, this);    //病例档案

        ViewUtil.setViewOnClickListener(root, R.id.button_3_0, this);
        ViewUtil.setViewOnClickListener(root, R.id.button_3_1, this);    //消息
        ViewUtil.setViewOnClickListener(root, R.id.button_3_2, this);    //预约列表
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_1_0:
                // Throws if the host activity did not implement FragmentSelectedInterface, since
                // onAttach then leaves selectedInterface null.
                selectedInterface.selectedFragment(1);
                break;
            case R.id.button_1_1:
                selectedInterface.selectedFragment(2);
                break;
            case R.id.button_1_2:    //问医生
                Intent qaIntent = new Intent(getActivity(), ForumIntroActivity.class);
                startActivity(qaIntent);
                break;

            case R.id.button_2_0:    //症状列表
                // Both buttons open the same screen and differ only in the int argument, 0 or 1.
                MySymMedListActivity.startActivity(getActivity(), 0);
                break;
            case R.id.button_2_1:    //我的症状
                MySymMedListActivity.startActivity(getActivity(), 1);

                break;
            case R.id.button_2_2:    //病例档案
                MyMedicalHistoryActivity.startActivity(getActivity(), 2);
                break;

            case R.id.button_3_0:
                // Opens the chat with a fixed id of 20 and user id "a20", built the same way
                // LockAssistantTask builds "a" plus the assistant id.
                Intent nurseStationIntent = new Intent(getActivity(), ChatActivity.class);
                nurseStationIntent.putExtra("id", 20);
                nurseStationIntent.putExtra("userId", "a" + 20);
                nurseStationIntent.putExtra("userName", "客服问答");
                this.startActivityForResult(nurseStationIntent, 100);
                break;
            case R.id.button_3_1:    //消息
                Intent messageIntent = new Intent(getActivity(), MessageActivity.class);
                // The counts are those last fetched, so they can lag the badge if a count task is
                // still running.
                messageIntent.putExtra(MessageActivity.extra_message_count_user, appointmentCount);
                messageIntent.putExtra(MessageActivity.extra_message_count_sys, systemNoticeCount);
                startActivity(messageIntent);
                break;
            case R.id.button_3_2:    //预约列表
                Intent orderIntent = new Intent(getActivity(), AppointmentActivity.class);
                orderIntent.putExtra("tag", 1);
                // Request code 1000 makes onActivityResult reload the whole page when the list
                // screen returns.
                startActivityForResult(orderIntent, 1000);
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh(RefreshableView view) {
        new ShowPicListTask(10).execute();
        new AppointmentListTask(1, 0, 1).execute();
        new HotDoctorTask().execute();
        new PatientCircleTask(5).execute();
    }

    public void GetNewMessageCount() {
        // Starts a chain: this run fetches the system-notice count and, on success, launches a
        // second run for the appointment count, which updates the badge.
        new GetNewMessageCountTask("system_notice", "1233444").execute();
    }

    private void InitViewPager() {
        myPager = (AdImageViewPager) root.findViewById(R.id.myvp);
        ovalLayout = (LinearLayout) root.findViewById(R.id.vb);

        // Must be assigned before the ShowPicListTask below is built, because its constructor
        // clears urls.
        urls = new ArrayList<>();

        new ShowPicListTask(10).execute();
    }

    public void PagerAd() {
        System.out.println("PagerAd");
        // Rebuilds every page from scratch and hands the whole list to the pager, so each call
        // replaces the banners shown before.
        List<View> listViews = new ArrayList<View>();
        System.out.println("urls == " + urls.size());
        // Each image shows picLogo and opens picUrl in a web view when tapped. The entry is
        // captured per image, so a refresh that empties urls leaves the shown banners working.
        // The pager's own context is used, as the fragment may have left its activity by now.
        for (int i = 0; i < urls.size(); i++) {
            final Map entry = urls.get(i);
            ImageView imageView = new ImageView(myPager.getContext());

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = MapUtil.getString(entry, "picUrl");
                    WebViewActivity.startActivity(getActivity(), url, "web");
                }
            });
            System.out.println("urls==" + urls.get(i));

            MainUtils.showImage(MapUtil.getString(urls.get(i), "picLogo"), imageView);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            listViews.add(imageView);
        }
        //5000代表ViewPager选项卡自动刷新的时间为5s
        myPager.start(myPager.getContext(), listViews, 5000, ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
    }

    public void scrollHotDoctor() {
        hotDoctorGridView = (GridView) root.findViewById(R.id.hotDoctorGridView);
        // Not focusable, so the grid does not take focus and scroll the page when it fills.
        hotDoctorGridView.setFocusable(false);
        // Empty until HotDoctorTask fills it; the grid's width and column count are also set only
        // then.
        hotDoctorGridAdapter = new HotDoctorGridAdapter(getActivity());
        hotDoctorGridView.setAdapter(hotDoctorGridAdapter);

        new HotDoctorTask().execute();
    }

    public void patientCircle() {
        patientCircleListView = (ListView) root.findViewById(R.id.patientCircleListView);
        patientCircleListView.setFocusable(false);
        patientCircleListAdapter = new PatientCircleListAdapter(getActivity());
        patientCircleListView.setAdapter(patientCircleListAdapter);

        patientCircleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is the post map set in PatientCircleListAdapter.fillView, whose id
                // key selects the post to open.
                Map map = (Map) view.getTag();
                Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                intent.putExtra("id", MapUtil.getInt(map, "id"));
                // Request code 1000 reloads all sections on return from the post.
                startActivityForResult(intent, 1000);
            }
        });
        new PatientCircleTask(5).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is only logged; the fragment still attaches with selectedInterface left
        // null.
        try {
            selectedInterface = (FragmentSelectedInterface) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in two modes chosen by groups: "system_notice" queries system messages, any other value
     * queries appointment messages.
     */
    final class GetNewMessageCountTask extends BaseAsyncTask<String, Map> {
        private String groups;
        private String last_dates;

        public GetNewMessageCountTask(String groups, String last_dates) {
            this.groups = groups;
            this.last_dates = last_dates;
        }

        @Override
        protected Map doInBackground(String... strings) {
            // The same last_dates string goes to either query; groups alone picks which endpoint
            // is called.
            return groups.equals("system_notice") ?
                    RestClient.getZytClient().querySystemMessage(DoctorApplication.token, last_dates) :
                    RestClient.getZytClient().queryAppointmentMessage(DoctorApplication.token, last_dates);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            // Dismisses the dialog field before the status is checked, so it closes on failure
            // too.
            DialogUtil.dismiss(dialog);
            // On any status other than 200 the chain stops and the badge keeps its previous state.
            if (MapUtil.getInt(map, "status") == 200) {
                Map data = (Map) map.get("data");
                if (groups.equals("system_notice")) {
                    systemNoticeCount = MapUtil.getInt(data, "system_notice", 0);
                    // The second run starts only after the first succeeds, so systemNoticeCount is
                    // already set when the total is summed below.
                    new GetNewMessageCountTask("appointment", "1233444").execute();
                }
                if (groups.equals("appointment")) {
                    appointmentCount = MapUtil.getInt(data, "appointment", 0);

                    // For example 2 system notices and 3 appointment messages show "5"; with both
                    // at 0 the badge is hidden.
                    int totalCount = systemNoticeCount + appointmentCount;

                    if (totalCount > 0) {
                        TextViewUtil.setViewVisibility(root, R.id.tv_message_count, View.VISIBLE);
                        TextViewUtil.setText(root, R.id.tv_message_count, "" + totalCount);
                    } else {
                        // INVISIBLE keeps the badge's space in the layout, unlike GONE.
                        TextViewUtil.setViewVisibility(root, R.id.tv_message_count, View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Releases the given assistant on the server and, when isLock is set and the release succeeds,
     * chains LockAssistantTask to get a new one.
     */
    final class ReleaseAssistantTask extends BaseAsyncTask<String, Map> {
        /**
         * Shadows the fragment field of the same name, so the reset below must name
         * HomeFragment.this explicitly.
         */
        private int assistantId;
        private boolean isLock;

        public ReleaseAssistantTask(int assistantId, boolean isLock) {
            this.assistantId = assistantId;
            this.isLock = isLock;
        }

        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().releaseAssistant(DoctorApplication.token, assistantId);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                if (isLock) {
                    // The lock task is started before the id is zeroed, but it runs in the
                    // background, so its own write of assistantId happens after this reset.
                    new LockAssistantTask().execute();
                }
                HomeFragment.this.assistantId = 0;
            } else {
                ToastUtil.show(getActivity(), "护士台异常！");
            }
        }
    }

    /**
     * Asks the server for an assistant; success with data stores its id and opens the chat for a
     * result, while a missing data map or another status shows a busy message.
     */
    final class LockAssistantTask extends BaseAsyncTask<String, Map> {
        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().lockAssistant(DoctorApplication.token);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                Map data = (Map) map.get("data");
                if (data != null) {
                    // Writes the fragment's assistantId, as this class has no field of that name.
                    assistantId = MapUtil.getInt(data, "id");
                    Intent nurseStationIntent = new Intent(getActivity(), ChatActivity.class);
                    nurseStationIntent.putExtra("id", assistantId);
                    nurseStationIntent.putExtra("userId", "a" + assistantId);
                    // Request code 100 refreshes the appointment line when the chat closes.
                    startActivityForResult(nurseStationIntent, 100);
                } else {
                    ToastUtil.show(getActivity(), "护士台忙碌，请稍后联系");
                }
            } else {
                ToastUtil.show(getActivity(), "护士台忙碌，请稍后联系");
            }
        }
    }

    class ShowPicListTask extends BaseAsyncTask<String, Map> {
        /**
         * Number of banners requested from showPicList.
         */
        private int length;

        public ShowPicListTask(int length) {
            this.length = length;
            // urls must already be non-null when a task is built. InitViewPager assigns it before
            // creating the first task. The banner click handlers keep their own entries, so they
            // do not read this list.
            urls.clear();
            urls = new ArrayList<>();
        }

        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().showPicList(length);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                // The list is cleared again here because another task may have filled urls since
                // this one was built.
                List<Map> bannerList = (List) map.get("data");
                urls.clear();
                // With an empty or missing list PagerAd is not called, so the pager keeps the
                // pages it already shows while urls stays empty.
                if (CollectionUtil.isValid(bannerList)) {
                    for (Map banner : bannerList) {
                        urls.add(banner);
                    }
                    PagerAd();
                }
            }
        }
    }

    final class PatientCircleTask extends BaseAsyncTask<String, Map> {
        /**
         * Number of posts requested from listHotMessage; callers in this class pass 5.
         */
        private int length;

        public PatientCircleTask(int length) {
            this.length = length;
        }

        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().listHotMessage(length);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            // Stops the pull-to-refresh spinner whatever the status, including on the first load
            // when no pull is in progress.
            mRefreshableView.finishRefresh();

            if (MapUtil.getInt(map, "status") == 200) {
                List<Map> list = (List<Map>) map.get("data");
                if (CollectionUtil.isValid(list)) {
                    // Replaces the adapter's items rather than appending, so a reload never
                    // duplicates posts.
                    patientCircleListAdapter.cleanAddAll(list);
                    patientCircleListAdapter.notifyDataSetChanged();
                    // Resizes the list to fit all its rows, as it sits inside the page's scroll
                    // view.
                    MainUtils.setListViewHeightBasedOnChildren(patientCircleListView);
                }
            }
        }
    }

    final class HotDoctorTask extends BaseAsyncTask<String, Map> {
        @Override
        protected Map doInBackground(String... params) {
            return RestClient.getZytClient().listHotDoctor();
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            // Stops the spinner for any status, like PatientCircleTask.
            mRefreshableView.finishRefresh();

            if (MapUtil.getInt(map, "status") == 200) {
                List<Map> doctorList = (List) map.get("data");
                if (CollectionUtil.isValid(doctorList)) {

                    int doctorCount = doctorList.size();

                    // The grid's resources give the density, as the fragment may have left its
                    // activity before this answer came.
                    DisplayMetrics dm = new DisplayMetrics();
                    dm.setTo(hotDoctorGridView.getResources().getDisplayMetrics());
                    float density = dm.density;
                    // Each column takes 100 dp plus 2 dp; for example 5 doctors at density 2.0
                    // give 5 * 102 * 2 = 1020 px of width.
                    int gridviewWidth = (int) (doctorCount * (100 + 2) * density);
                    // Each item is 92 dp, so at density 2.0 a column is 184 px.
                    int itemWidth = (int) (92 * density);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    hotDoctorGridView.setLayoutParams(params); // 设置GirdView布局参数,横向布局的关键
                    hotDoctorGridView.setColumnWidth(itemWidth); // 设置列表项宽
                    // One column per doctor keeps all of them in a single row.
                    hotDoctorGridView.setNumColumns(doctorCount); // 设置列数量=列表集合数

                    // A new listener is set on each successful load; it reads the doctor map that
                    // fillView stored as the cell's tag.
                    hotDoctorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Map map = (Map) view.getTag();
                            DoctorDetailActivity.startActivity(getActivity(), MapUtil.getInt(map, "id"));
                        }
                    });
                    hotDoctorGridAdapter.cleanAddAll(doctorList);
                    hotDoctorGridAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    final class HotDoctorGridAdapter extends ArrayListAdapter<Map> {

        public HotDoctorGridAdapter(Context context) {
            super(context, R.layout.item_home_hot_doctor);
        }

        /**
         * Stores the doctor map as the cell's tag, which the grid's item listener reads for the
         * id.
         */
        @Override
        public void fillView(ViewGroup parent, View view, Map map, int i) {
            System.out.println("i==" + i);
            view.setTag(map);
            TextViewUtil.setText(view, R.id.item_doctor_name, MapUtil.getString(map, "name"));
            TextViewUtil.setText(view, R.id.item_doctor_sick, MapUtil.getString(map, "title"));
            MainUtils.showImage(MapUtil.getString(map, "logo"), view, R.id.item_doctor_icon);
        }
    }

    final class PatientCircleListAdapter extends ArrayListAdapter<Map> {
        public PatientCircleListAdapter(Context context) {
            super(context, R.layout.item_patient_circle_sickness);
        }

        @Override
        public void fillView(ViewGroup parent, View view, Map map, int i) {
            view.setTag(map);
            // publishDate is turned into text by DateUtils with the pattern yyyy-MM-dd HH:mm:ss.
            TextViewUtil.setText(view, R.id.message_author_publish_date, DateUtils.timeStamp2Date(MapUtil.getString(map, "publishDate"), "yyyy-MM-dd HH:mm:ss"));
            TextViewUtil.setText(view, R.id.message_title, MapUtil.getString(map, "title"));
            // The zone field is always set to an empty string.
            TextViewUtil.setText(view, R.id.message_from_zone, "");
            TextViewUtil.setText(view, R.id.message_likeCount, MapUtil.getString(map, "likeCount"));
            TextViewUtil.setText(view, R.id.message_commentCount, MapUtil.getString(map, "commentCount"));
            List<Map> items = (List) map.get("item");
            // Hidden first and shown only when the post has items, so a row shows a thumbnail only
            // for a post that has one.
            ViewUtil.setViewVisibility(view, R.id.message_image, View.GONE);
            if (items != null && items.size() > 0) {
                // Only the first item's thumbUrl is shown.
                Map item = items.get(0);
                ViewUtil.setViewVisibility(view, R.id.message_image, View.VISIBLE);
                MainUtils.showImage(MapUtil.getString(item, "thumbUrl"), view, R.id.message_image);
            }
            Map customerMap = (Map) map.get("customer");
            // With no customer map the portrait and author name are not set for this row.
            if (customerMap != null) {
                System.out.println("listHotMessage==" + MapUtil.getString(customerMap, "logo"));
                MainUtils.showImage(MapUtil.getString(customerMap, "logo"), view, R.id.message_customer_portrait);
                TextViewUtil.setText(view, R.id.message_author_name, MapUtil.getString(customerMap, "nickName"));
            }

        }
    }// 病友圈适配器

    /**
     * Fetches appointments with the given status and paging and shows the first one as a single
     * line, or a fixed placeholder text when none comes back.
     */
    final class AppointmentListTask extends BaseAsyncTask<String, Map> {
        private int status;
        private int offset;
        private int pageSize;

        public AppointmentListTask(int status, int offset, int pageSize) {
            this.status = status;
            this.offset = offset;
            this.pageSize = pageSize;

            System.out.println("Home AppointmentListTask");
        }

        @Override
        protected Map doInBackground(String... strings) {
            return RestClient.getZytClient().listAppointment(DoctorApplication.token, status, offset, pageSize);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            if (MapUtil.getInt(map, "status") == 200) {
                List<Map> data = (List) map.get("data");
                if (CollectionUtil.isValid(data)) {

                    // Only the first entry is used, matching the page size of 1 every caller
                    // passes.
                    Map item = data.get(0);

                    String fromTime = DateUtils.timeStamp2Date(MapUtil.getString(item, "beginDate"), "yyyy-MM-dd HH:mm");
                    String toTime = DateUtils.timeStamp2Date(MapUtil.getString(item, "endDate"), "HH:mm");

                    // Joins the begin date as yyyy-MM-dd HH:mm and the end as HH:mm with a hyphen,
                    // then the doctor name follows after a space.
                    String scheduleTime = fromTime + "-" + toTime;
                    String doctorName = MapUtil.getString(item, "doctor");

                    TextViewUtil.setText(root, R.id.appointment_name, scheduleTime + " " + doctorName);
                } else {
                    TextViewUtil.setText(root, R.id.appointment_name, "暂时没有已支付的预约");
                }

            } else {
                // A failed request shows the same placeholder as an empty list, so the two cannot
                // be told apart on screen.
                TextViewUtil.setText(root, R.id.appointment_name, "暂时没有已支付的预约");
            }
        }
    }
}
