/*
 * Shows either the user's own forum posts or the comments they have posted, in one pull-to-refresh
 * list, with a two-button radio group to switch between them. The shared topicFlag decides three
 * things: which request MyTopicListTask sends, how MyTopicListAdapter words each row, and which
 * map key a row tap reads as the message id. Every load asks for offset 0 and length 100 and
 * replaces the whole row set, so refreshing never pages. Tapping a row opens MessageDetailActivity
 * for that message, or shows a toast when no positive id is found.
 */
package com.zendeza.app.customer.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.forum.MessageDetailActivity;
import com.zendeza.app.customer.utils.DateUtils;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshBase;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyForumActivity extends Activity implements RadioGroup.OnCheckedChangeListener{
	private MyForumActivity mActivity;
	private RadioGroup topicType;
	private RadioButton topicType0;
	private RadioButton topicType1;
	private PullToRefreshListView mListView;
	private  MyTopicListAdapter myTopicListAdapter;
	/**0 是自己的帖子, 1 自己跟帖*/
	private int topicFlag=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_patient_circle);
		mActivity = this;
		
		topicType = (RadioGroup) ViewUtil.findViewById(mActivity, R.id.rg_type);
		 topicType0= (RadioButton) ViewUtil.findViewById(mActivity, R.id.rb0);
		 topicType1= (RadioButton) ViewUtil.findViewById(mActivity, R.id.rb1);
		topicType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb0 selects own posts (flag 0); any other checked id, rb1 included, selects
				// comments (flag 1), and the chosen label is recoloured.
				if(checkedId==R.id.rb0){
					topicType1.setTextColor(getResources().getColor(R.color.black));
					topicType0.setTextColor(getResources().getColor(R.color.color_yuyan));
					topicFlag=0;
				}else{
					topicType1.setTextColor(getResources().getColor(R.color.color_yuyan));
					topicType0.setTextColor(getResources().getColor(R.color.black));
					topicFlag=1;
				}
				 // A new task is built for each load because an AsyncTask instance can only be
				 // executed once.
				 new MyTopicListTask().execute();
			}
		});
		
		// Wires the list, its adapter and its listeners, and starts the first load with topicFlag
		// still 0.
		myTopicList();
		ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only marks the button whose id matches; the mode switch and reload are done by the
		// anonymous listener set in onCreate.
		if(checkedId==R.id.rb0){
			topicType0.setChecked(true);
		}else if(checkedId==R.id.rb1){
			topicType1.setChecked(true);
		}
	}

	/** 我的帖子列表*/
	public void myTopicList() {
		mListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
		myTopicListAdapter = new MyTopicListAdapter(mActivity);
		mListView.setAdapter(myTopicListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tag holds the row's data map, set by fillView.
				Map map=(Map) view.getTag();
				// Post rows keep the message id under "id", comment rows under "messageId"; a
				// missing key gives -1, which falls to the toast branch.
				int messageId=topicFlag==0? MapUtil.getInt(map, "id", -1): MapUtil.getInt(map, "messageId", -1);
				if(messageId > 0){
					MessageDetailActivity.startActivity(mActivity,messageId);
				}else{
					ToastUtil.show(mActivity, "帖子异常");
				}
			}
		});
		 new MyTopicListTask().execute();
				
		// Both pull directions run the same full reload from offset 0.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new MyTopicListTask().execute();
			}
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new MyTopicListTask().execute();
			}
		});
	}
	/**
	 * Shows a cancelable waiting dialog, fetches the list for the current topicFlag on a
	 * background thread, then replaces the adapter rows.
	 */
	final class MyTopicListTask extends BaseAsyncTask<String, Map> {
		@Override
		protected void onPreExecute() {
			String msg = getString(R.string.dialog_waiting);
			dialog = ProgressDialog.show(mActivity, null, msg);
			dialog.setCancelable(true);
		}

		@Override
		protected Map doInBackground(String... params) {
			HashMap requestVO = new HashMap();
			requestVO.put("offset", 0);
			requestVO.put("length", 100);
			// topicFlag is read when the task runs, so a switch made while a load is pending
			// changes the request.
			System.out.println("topicFlag=="+topicFlag);
			// Flag 0 calls queryMyMessage and any other value calls queryMyComment, both with the
			// app token and the same paging map.
			return topicFlag==0?RestClient.getZytClient().queryMyMessage(DoctorApplication.token,requestVO):RestClient.getZytClient().queryMyComment(DoctorApplication.token,requestVO);
		}
		@Override
		protected void onPostExecute(Map result) {
			super.onPostExecute(result);
			// The refresh indicator is stopped whatever the status, so a failed load does not
			// leave it spinning.
			mListView.onRefreshComplete();
			int status = MapUtil.getInt(result, "status");
			// Any status other than 200 keeps the current rows and shows no message.
			if (status == 200) {
				List<Map> list = (List<Map>) result.get("data");
				// Any list, empty or not, replaces the rows; a missing one leaves them.
				if(list != null){
					myTopicListAdapter.cleanAddAll(list);
					myTopicListAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	/**
	 * Rows are inflated from item_my_topic, and each row's text depends on topicFlag at the moment
	 * it is drawn.
	 */
	final class MyTopicListAdapter extends ArrayListAdapter<Map> {
		public MyTopicListAdapter(Context context) {
			super(context, R.layout.item_my_topic);
		}
		@Override
		public void fillView(ViewGroup paren, View v, Map map, int position) {
			// The row's map is stored on the view so the item-click handler can read the message
			// id.
			v.setTag(map);
			String time="";
			if(topicFlag==0){
			  // A post row reads "<time> 发表帖子：<title>", with time taken from creationDate.
			  time=DateUtils.timeStamp2Date(MapUtil.getString(map, "creationDate"), "yyyy-MM-dd HH:mm:ss");
				TextViewUtil.setText(v, R.id.topic_name, time+" 发表帖子："+MapUtil.getString(map, "title"));
			}else{
			    time=DateUtils.timeStamp2Date(MapUtil.getString(map, "commentDate"), "yyyy-MM-dd HH:mm:ss");
			   // A comment row takes its time from commentDate and the nickname from the nested
			   // "customer" map.
			   Map userModel= (Map) map.get("customer");
              String nickName=MapUtil.getString(userModel, "nickName");
              // When isInvalid reports the nickname unusable, 匿名 is shown in its place.
              if(StringUtil.isInvalid(nickName)){
            	  nickName="匿名";
              }
				TextViewUtil.setText(v, R.id.topic_name, time+" 对"+nickName+"的帖子 发表评论："+MapUtil.getString(map, "remark"));
			}
		}
	}
}
