/*
 * Shows appointment messages as a list on the first page of the message screen. onCreateView
 * inflates the list layout and keeps its views, and onActivityCreated then attaches a row adapter
 * and starts MessageAppointmentListTask. That task fetches the messages in the background with the
 * app token and, when the status is HTTP 200, replaces the adapter's rows with the returned rows
 * list. Each row is a Map whose subject, creationTime and content keys fill one list item.
 */
package com.zendeza.app.customer.ui.message;

import android.app.Activity;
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
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.utils.DateUtils;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class MessageAppointmentFragment extends Fragment {
    private Activity mActivity;
    private MessageListAdapter adapter;

    private ListView listView;
    private View noDataView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.parenting_message_list, container, false);
        listView = (ListView) root.findViewById(R.id.listView);
        noDataView = root.findViewById(R.id.iv_no_data);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView is already set when the adapter is attached.
        mActivity = this.getActivity();
        adapter = new MessageListAdapter(mActivity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Starts the fetch; the list stays empty until onPostExecute fills the adapter.
        new MessageAppointmentListTask("1233444").execute();
    }

    final class MessageListAdapter extends ArrayListAdapter<Map> {
        public MessageListAdapter(Context context) {
            super(context, R.layout.parenting_message_item);
        }


        @Override
        public void fillView(ViewGroup parent, View view, Map map, int position) {
            // The row's map is stored as the item view's tag so it can be read back from the view.
            view.setTag(map);
            String creationTimeStamp = MapUtil.getString(map, "creationTime");
            // Subject and creation time share one line, separated by three spaces; the time is the
            // creationTime stamp formatted as year-month-day and 24-hour time.
            TextViewUtil.setText(view, R.id.tv_subject, MapUtil.getString(map, "subject") + "   " +
                                        DateUtils.timeStamp2Date(creationTimeStamp, "yyyy-MM-dd HH:mm:ss"));
            TextViewUtil.setText(view, R.id.tv_content, MapUtil.getString(map, "content"));
        }
    }

    final class MessageAppointmentListTask extends BaseAsyncTask<String, Map> {
        /**
         * Sent as the last_date argument of the query; the params given to execute are not read.
         */
        private String last_date;

        public MessageAppointmentListTask(String last_date) {
            this.last_date = last_date;
        }

        @Override
        protected Map doInBackground(String... params) {
            // Runs off the main thread; the returned map carries a status and a rows list.
            return RestClient.getZytClient().queryAppointmentMessage(DoctorApplication.token, last_date);
        }

        @Override
        protected void onPostExecute(Map result) {
            super.onPostExecute(result);
            // Closes the base task's progress dialog before the status is checked, so it closes on
            // failure as well.
            DialogUtil.dismiss(dialog);
            // Only status 200 updates the list; any other status, or a rows list that
            // CollectionUtil.isValid rejects, leaves the current rows in place.
            if (MapUtil.getInt(result, "status") == HttpURLConnection.HTTP_OK) { // 服务器请求成功
                List<Map> list = (List<Map>) result.get("rows");
                if (CollectionUtil.isValid(list)) {
                    // cleanAddAll replaces the old rows, and notifyDataSetChanged then redraws the
                    // list with them.
                    adapter.cleanAddAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }


    }
}
