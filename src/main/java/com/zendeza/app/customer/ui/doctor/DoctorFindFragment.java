/*
 * Shows a pageable list of doctors in one of two consultation modes, chosen by the "tag" argument
 * and optionally narrowed to a disease. The disease can come from setDiseaseData, from the
 * category picker's result, or stay at id 0. Each change resets the shared mOffset to 0 and starts
 * a ListDoctorTask, which calls the inquiry or the plain doctor query depending on tag. The task
 * replaces the adapter's rows for offset 0, appends them otherwise, and steps mOffset back when a
 * later page brings nothing. Typed search text is not used here; submitting it opens
 * DoctorSearchActivity.
 */
package com.zendeza.app.customer.ui.doctor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.ButtonUtil;
import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.thirdparty.easemob.chatuidemo.activity.ChatActivity;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.utils.DateUtils;
import com.zendeza.app.customer.utils.MainUtils;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshBase;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorFindFragment extends Fragment implements View.OnClickListener {

	private String TAG = "FindDoctorFragment";

	/**
	 * Mode read from the "tag" argument: 1 selects free-inquiry rows and the inquiry query, and
	 * any other value selects video rows and the plain doctor query.
	 */
	private int tag;

	private String diseaseTitle = "找医生";
	/**
	 * 0 means no disease chosen; the value is sent unchanged as "diseaseId" in every request.
	 */
	private int diseaseId = 0;
	private TextView diseaseName;
	private TextView followDiseaseName;

	private PullToRefreshListView mListView;

	private EditText query;
	private ListDoctorAdapter listDoctorAdapter;
	/**
	 * Set by setDiseaseData and consumed once by onStart, which clears it before reloading.
	 */
	private boolean isRefreshDisease;
	/**
	 * Shared by pull-down, pull-up and the task's step-back, so a failed later page returns it to
	 * the previous page's offset.
	 */
	private int mPage = 0;
	private int mOffset = 0;
	/**
	 * Page size sent with every request, and the row count below which an appended page shows the
	 * "no more" toast.
	 */
	private int mLength = 10;

	private boolean hadFollow = false;

	/**
	 * Set in onActivityCreated so that setUserVisibleHint starts no load before the views and
	 * adapter exist.
	 */
	private boolean isCreated = false;

	private InputMethodManager inputMethodManager;
	private RelativeLayout searchBarView;

	private Button cancelSearch;

	private ImageButton clearSearch;

	/**
	 * Only stores the values: onActivityCreated uses the id and title if it has not run yet, and
	 * onStart reloads the list while isRefreshDisease is true.
	 */
	public void setDiseaseData(boolean isRefreshDisease, int id, String title) {
		System.out.println("diseaseId==" + id + ",diseaseTitle==" + title);
		this.isRefreshDisease = isRefreshDisease;
		diseaseId = id;
		diseaseTitle = title;
	}

	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater
				.inflate(R.layout.fragment_find_doctor, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		isCreated = true;
		super.onActivityCreated(savedInstanceState);
		// Bundle.getInt returns 0 for a missing "tag", which selects the video mode.
		tag = getArguments().getInt("tag");
		// The mode title, unless setDiseaseData already chose a disease (diseaseId > 0), whose
		// title stays.
		if (diseaseId == 0)
			diseaseTitle = tag == 1 ? "免费咨询" : "视频问诊";

		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		diseaseName = (TextView) root.findViewById(R.id.sicknessName);
		followDiseaseName = (TextView) root
				.findViewById(R.id.click_follow_sickness_info);

		searchBarView = (RelativeLayout) root
				.findViewById(R.id.search_bar_view);

		query = (EditText) getView().findViewById(R.id.query);
		clearSearch = (ImageButton) getView().findViewById(R.id.search_clear);

		// The bar starts hidden; the search button shows it and the cancel button hides it again.
		searchBarView.setVisibility(View.GONE);

		ViewUtil.setViewOnClickListener(root,
				R.id.click_follow_sickness_info, this);

		ViewUtil.setViewOnClickListener(root,
				R.id.click_follow_sickness_circle, this);

		ViewUtil.setViewOnClickListener(root, R.id.category, this);
		ViewUtil.setViewOnClickListener(root, R.id.search, this);
		ViewUtil.setViewOnClickListener(root, R.id.search_submit, this);
		ViewUtil.setViewOnClickListener(root, R.id.search_cancel, this);

		diseaseName.setText(diseaseTitle);

		mOffset = 0;
		onSearch();
		// Builds the adapter and list and starts the first load; every ListDoctorTask result
		// writes to the mListView and listDoctorAdapter created here.
		listDoctor();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.out.println("Home setUserVisibleHint");
		// Loads only once the views exist and the fragment becomes visible to the user.
		if (isCreated && isVisibleToUser) {
			// Requests offset 0, which replaces the list, so paging starts again from there.
			mOffset = 0;
			new ListDoctorTask(diseaseId, null, 0, mLength).execute();
		}
	}
	
	  /**
	   * Hides the bar, sets the hint, and makes the clear button follow the text: visible while
	   * there is any text, invisible when it is empty.
	   */
	  public void onSearch() {
	      searchBarView.setVisibility(View.GONE);

	      String strSearch = getResources().getString(R.string.search);
	      query.setHint(strSearch);


	      query.addTextChangedListener(new TextWatcher() {

	          @Override
	          public void onTextChanged(CharSequence s, int start, int before, int count) {
	              
	              if(s.length() > 0){
	                  clearSearch.setVisibility(View.VISIBLE);
                  }else{
                	  clearSearch.setVisibility(View.INVISIBLE);
                  }
	          }

	          @Override
	          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	          }

	          @Override
	          public void afterTextChanged(Editable s) {

	          }
	      });

	      clearSearch.setOnClickListener(new View.OnClickListener() {

	          @Override
	          public void onClick(View v) {
	              // Clearing fires onTextChanged with length 0, which hides the clear button as
	              // well.
	              query.getText().clear();
	              hideSoftKeyboard();
	          }
	      });
	 }


	@Override
	public void onStart() {
		super.onStart();
		System.out.println(TAG + " onStart");
		if (isRefreshDisease) {
			isRefreshDisease = false;
			// With no disease chosen, the title and mOffset are kept, so the request repeats the
			// current offset instead of the first page.
			if (diseaseId > 0) {
				diseaseName.setText(diseaseTitle);
				mOffset = 0;
			}
			new ListDoctorTask(diseaseId, null, mOffset, mLength).execute();
		}
	}
	
	 /**
	  * 隐藏软键盘
	  */
	 public void hideSoftKeyboard() {
	     // Hides the keyboard only if the window's soft-input state is not already hidden and some
	     // view has focus, because the window token comes from the focused view.
	     if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
	         if (getActivity().getCurrentFocus() != null)
	             inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
	                     InputMethodManager.HIDE_NOT_ALWAYS);
	     }
	 }
	 
	 
	 public void showSoftKeyboard() {
	     if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
	         // The keyboard is asked for the search field, which takes the focus first.
	         query.requestFocus();
	         if (getActivity().getCurrentFocus() != null)
	        	 inputMethodManager.showSoftInput(query,
	                     InputMethodManager.SHOW_IMPLICIT);
	     }
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			searchBarView.setVisibility(View.VISIBLE);
			showSoftKeyboard();
			break;

		case R.id.category:
				Intent intent = new Intent(getActivity(),
						DiseaseCategoryActivity.class);
				// Request code 100 is matched in onActivityResult, together with result code 101.
				startActivityForResult(intent, 100);
			break;
		case R.id.search_cancel:
			query.getText().clear();	
			searchBarView.setVisibility(View.GONE);
			hideSoftKeyboard();
			break;
			
		case R.id.search_submit:
			String key = query.getText().toString();
        	// Only a key that StringUtil.isValid accepts opens the search screen; otherwise a
        	// toast says the box cannot be empty.
        	if (StringUtil.isValid(key)){
        		DoctorSearchActivity.startActivity(getActivity(), key);
        	}
        	else {
        		ToastUtil.show(getActivity(), "搜索框不能为空");
        	}
			break;


		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The row chat button also uses request code 100, so a result changes the disease only
		// when its result code is 101. The "name" and "id" extras are then read, and id defaults
		// to 0, which drops the filter.
		if (requestCode == 100 && resultCode == 101) {
			String name = data.getStringExtra("name");
			int id = data.getIntExtra("id", 0);
			diseaseName.setText(name);
			diseaseTitle = name;
			diseaseId = id;
			mOffset = 0;
			
			new ListDoctorTask(diseaseId, null, mOffset, mLength).execute();
		}
	}

	/**
	 * Must run before any ListDoctorTask finishes, since the task's onPostExecute uses the list
	 * and adapter created here.
	 */
	public void listDoctor() {
		mListView = (PullToRefreshListView) root
				.findViewById(R.id.mPullToRefreshListView);
		listDoctorAdapter = new ListDoctorAdapter(getActivity());
		mListView.setAdapter(listDoctorAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the row's map, set in ListDoctorAdapter.fillView; its "id" opens the
				// doctor's detail screen.
				Map map = (Map) view.getTag();
				DoctorDetailActivity.startActivity(getActivity(),
						MapUtil.getInt(map, "id"));
			}
		});

		new ListDoctorTask(diseaseId,null, 0, mLength).execute();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mOffset = 0;
				new ListDoctorTask(diseaseId, null, mOffset, mLength).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pages step by mLength: 0, 10, 20. The offset advances before the result arrives
				// and steps back if that page fails or comes back empty.
				mOffset = mOffset + mLength;
				new ListDoctorTask(diseaseId, null, mOffset, mLength).execute();
			}
		});
	}

	/**
	 * Keeps its own copy of the filter and page, so later changes to diseaseId or mOffset do not
	 * alter a request that is already running. Here the keyword is always null.
	 */
	final class ListDoctorTask extends BaseAsyncTask<String, Map> {
		private String keyword;
		private int diseaseId;
		private int offset;
		private int length;

		public ListDoctorTask(int diseaseId,String keyword, int offset, int length) {
			this.diseaseId = diseaseId;
			this.keyword = keyword;
			this.offset = offset;
			this.length = length;
		}

		@Override
		protected void onPreExecute() {
			String msg = getActivity().getString(R.string.dialog_waiting);
			dialog = ProgressDialog.show(getActivity(), null, msg);
			// The waiting dialog can be dismissed by the user; onPostExecute dismisses it in any
			// case.
			dialog.setCancelable(true);
		}

		@Override
		protected Map doInBackground(String... strings) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("diseaseId", diseaseId);
			map.put("keyword", keyword);
			map.put("offset", offset);
			map.put("length", length);
			 // Reads the fragment's tag when the request runs: mode 1 calls the inquiry query, and
			 // any other mode calls the plain doctor query.
			 return tag==1 ? RestClient.getZytClient().queryInquiryDoctor(map) : RestClient.getZytClient().queryDoctor(map);
		}

		@Override
		protected void onPostExecute(Map map) {
			super.onPostExecute(map);
			DialogUtil.dismiss(dialog);
			// Runs for every response, so the pull indicator always stops. A non-200 status leaves
			// the list as it was; an empty first page empties it.
			mListView.onRefreshComplete();
			if (MapUtil.getInt(map, "status") == 200) {
				List<Map> mapList = (List<Map>) map.get("data");
				if (CollectionUtil.isValid(mapList)) {
					int mapSize = mapList.size();
					// Offset 0 replaces the rows; any other offset appends to them.
					if (offset == 0) {
						listDoctorAdapter.clear();
						listDoctorAdapter.cleanAddAll(mapList);
					} else {
						listDoctorAdapter.addAll(mapList);
						// With mLength 10, an appended page of 4 rows shows the "no more" toast.
						if (mapSize < mLength) {
							ToastUtil.show(getActivity(), "没有更多内容了");
						}
					}
					listDoctorAdapter.notifyDataSetChanged();
				} else if (offset == 0) {
					listDoctorAdapter.clear();
					listDoctorAdapter.notifyDataSetChanged();
				} else {
					// An empty later page undoes the pull-up advance. For example, mOffset goes
					// from 10 to 20, page 20 is empty, and mOffset returns to 10, so the next pull
					// asks for 20 again.
					mOffset -= mLength;
				}
			} else if (offset != 0) {
				// A failed later page steps back the same way; a failed first page leaves mOffset
				// at 0.
				mOffset -= mLength;
			}

		}
	}

	
	final class ListDoctorAdapter extends ArrayListAdapter<Map> {

		/**
		 * Labels indexed by the row's doctorStatus (0, 1 or 2); only status 1 enables the chat
		 * button.
		 */
		final String[] items = { "下线中","空闲中", "忙绿中"};

		public ListDoctorAdapter(Context context) {
			super(context, R.layout.item_find_doctor);
		}

		@Override
		public void fillView(ViewGroup viewGroup, View view, final Map map,
				int position) {

			// Lets the list's item click recover this row's map.
			view.setTag(map);
			final int doctorId = MapUtil.getInt(map, "id");

			ViewUtil.setViewVisibility(view, R.id.doctor_click_free_inquiry,
					tag == 1 ? View.VISIBLE : View.GONE);
			ViewUtil.setViewVisibility(view, R.id.doctor_status,
					tag == 1 ? View.VISIBLE : View.GONE);

			ViewUtil.setViewVisibility(view, R.id.doctor_video_count,
					tag == 1 ? View.GONE : View.VISIBLE);
			ViewUtil.setViewVisibility(view, R.id.doctor_week_index,
					tag == 1 ? View.GONE : View.VISIBLE);
			// Mode 1 shows the doctor's diseases and status; other modes show the description, the
			// visit count and the bookable weekdays.
			if (tag == 1) {
				TextViewUtil.setText(view, R.id.doctor_best,
						MapUtil.getString(map, "diseases"));
				int status = MapUtil.getInt(map, "doctorStatus", 0);
				TextViewUtil.setText(view, R.id.doctor_status, items[status]);
				ButtonUtil.setViewEnabled(view, R.id.doctor_click_free_inquiry,
						status == 1);
			} else {
				TextViewUtil.setText(view, R.id.doctor_best,
						MapUtil.getString(map, "description"));

				TextViewUtil.setText(view, R.id.doctor_video_count,
						MapUtil.getInt(map, "videoCount") + "人就诊");
				String videoTime = "";

				// Each entry is parsed as an int and passed to DateUtils.getWeekByNum, and each
				// result is joined with a leading space. An empty or missing list clears the text.
				List<String> weekIndex = (List<String>) map.get("weekIndex");
				if (CollectionUtil.isValid(weekIndex)) {
					for (String wi : weekIndex) {
						videoTime += " " + DateUtils.getWeekByNum(Integer.parseInt(wi));
					}
					TextViewUtil.setText(view, R.id.doctor_week_index,"可预约时间：" + videoTime);
				} else {
					TextViewUtil.setText(view, R.id.doctor_week_index, "");
				}
			}

			String gender = "";
			// Gender 1 gives the male label, and any other value, including a missing one (default
			// 0), gives the female label.
			if (MapUtil.getInt(map, "gender", 0) == 1) {
				gender = "男";
			} else {
				gender = "女";
			}
			final String doctorName = MapUtil.getString(map, "name");
			TextViewUtil.setText(view, R.id.doctor_name, doctorName + " ("
					+ gender + ")   " + MapUtil.getString(map, "title"));
			TextViewUtil.setText(view, R.id.doctor_hospital,
					MapUtil.getString(map, "hospital"));

			// The "logo" value is turned into a URL by MainUtils.getImageUrl before the portrait
			// is loaded.
			MainUtils.showImage(
					MainUtils.getImageUrl(MapUtil.getString(map, "logo")), view,
					R.id.doctor_portrait);

			ViewUtil.setViewVisibility(view, R.id.doctor_click_free_inquiry,
					tag == 1 ? View.VISIBLE : View.GONE);

			// The chat is opened with the numeric id, a userId of "d" plus the id (42 gives
			// "d42"), and a userName made of the doctor's name and status label.
			ButtonUtil.setViewOnClickListener(view,
					R.id.doctor_click_free_inquiry,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ChatActivity.class);
							intent.putExtra("id", doctorId);
							intent.putExtra("userId", "d" + doctorId);
							intent.putExtra(
									"userName",
									doctorName
											+ " - "
											+ items[MapUtil.getInt(map,
													"doctorStatus", 0)]);
							startActivityForResult(intent, 100);
						}
					});
		}
	}
}
