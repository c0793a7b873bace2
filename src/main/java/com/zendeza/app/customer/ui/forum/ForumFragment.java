/*
 * Loads a paged list of forum zones into a pull-to-refresh list and opens a zone's message list
 * when a row is tapped. zoneInit wires the adapter and listeners and requests the first page.
 * Pulls down or up start a ZoneListListTask with the shared mOffset. The task's onPostExecute
 * either replaces the rows (offset 0) or appends them, and rolls mOffset back when a later page
 * fails. Each row's map is stored as the row view's tag, which is how the click listener finds the
 * zone's id and name.
 */
package com.zendeza.app.customer.ui.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshBase;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept from onCreateView so zoneInit can look up the list view once the activity is created.
     */
    private View root;

    private ZoneListAdapter zoneListAdapter;
    private PullToRefreshListView mListView;

    /**
     * Start of the most recently requested page; only the refresh listeners and onPostExecute
     * change it.
     */
    private int mOffset = 0;
    /**
     * Page size, used both for requests and to detect a short last page.
     */
    private int mLength = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return root = inflater.inflate(R.layout.fragment_patient_circle, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has set root, which zoneInit needs for findViewById.
        zoneInit();
    }



    @Override
    public void onClick(View v) {

    }

    public void zoneInit() {
        mListView = (PullToRefreshListView) root.findViewById(R.id.mPullToRefreshListView);
        zoneListAdapter = new ZoneListAdapter(getActivity());
        mListView.setAdapter(zoneListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the row's map, set in ZoneListAdapter.fillView.
                Map map = (Map) view.getTag();
                MessageListActivity.startActivity(getActivity(), MapUtil.getInt(map, "id"), MapUtil.getString(map, "name"));
            }
        });
        // The first page loads at offset 0 without touching mOffset, which already starts at 0.
        new ZoneListListTask(null, 0, mLength).execute();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 0 makes the task replace the adapter contents instead of appending.
                mOffset = 0;
                new ZoneListListTask(null, mOffset, mLength).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances before requesting. For example, with length 10, offsets go 0, 10, 20,
                // so the second pull asks for rows 10 to 19; a failed or empty page steps back.
                mOffset += mLength;
                new ZoneListListTask(null, mOffset, mLength).execute();
            }
        });
    }

    /**
     * Fetches one page of zones and merges it into the adapter. The task keeps its own offset, so
     * onPostExecute judges the page it asked for, not whatever mOffset has become since.
     */
    final class ZoneListListTask extends BaseAsyncTask<String, Map> {

        private String keyword;
        private int offset;
        private int length;

        public ZoneListListTask(String keyword, int offset, int length) {
            this.keyword = keyword;
            this.offset = offset;
            this.length = length;
        }

        @Override
        protected void onPreExecute() {
            String msg = getActivity().getString(R.string.dialog_waiting);
            dialog = ProgressDialog.show(getActivity(), null, msg);
            // The user can cancel the waiting dialog; the request itself keeps running.
            dialog.setCancelable(true);
        }

        @Override
        protected Map doInBackground(String... strings) {
            Map<String, Object> params = new HashMap<>();

            // Every caller here passes a null keyword, and it is still sent as a key.
            params.put("keyword", keyword);
            params.put("offset", offset);
            params.put("length", length);

            return RestClient.getZytClient().queryZone(params);
        }

        @Override
        protected void onPostExecute(Map map) {
            super.onPostExecute(map);
            DialogUtil.dismiss(dialog);
            // Stops the refresh spinner whatever the outcome, before any result is checked.
            mListView.onRefreshComplete();
            // A pull-up page that fails or comes back empty gives its page back, so the next
            // pull-up asks for it again.
            if (offset > 0 && (MapUtil.getInt(map, "status") != 200 || CollectionUtil.isInvalid((List) map.get("data")))) {
                mOffset -= mLength;
            }
            // Only a 200 status with a non-empty "data" list changes the rows; a failed or empty
            // first page leaves the current rows in place.
            if (MapUtil.getInt(map, "status") == 200) {
                List<Map> mapList = (List<Map>) map.get("data");
                if (CollectionUtil.isValid(mapList)) {
                    int mapSize = mapList.size();
                    if (offset == 0) {
                        zoneListAdapter.clear();
                        zoneListAdapter.cleanAddAll(mapList);
                    } else {
                        zoneListAdapter.addAll(mapList);
                        // A short page means the end was reached: with length 10, a page of 7
                        // shows the notice. A final page of exactly 10 shows nothing, and the next
                        // pull-up returns empty and steps mOffset back.
                        if (mapSize < mLength) {
                            ToastUtil.show(getActivity(), "没有更多内容了");
                        }
                    }
                    // Runs only after the rows have changed.
                    zoneListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    final class ZoneListAdapter extends ArrayListAdapter<Map> {

        public ZoneListAdapter(Context context) {
            super(context, R.layout.item_patient_circle_category);
        }

        @Override
        public void fillView(ViewGroup parent, View view, Map map, int position) {
            // The click listener reads this tag to get the zone's "id" and "name".
            view.setTag(map);
            TextViewUtil.setText(view, R.id.zone_name, MapUtil.getString(map, "name"));
            // Fills the count field from the row's "maxUserCount" value.
            TextViewUtil.setText(view, R.id.zone_count, MapUtil.getString(map, "maxUserCount"));
        }
    }
}
