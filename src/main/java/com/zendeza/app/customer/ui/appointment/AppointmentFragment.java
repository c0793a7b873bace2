/*
 * Shows one status tab of the user's appointments as a pull-to-refresh list that loads ten rows
 * per page from the server. From each row the user can pay, cancel or leave a message. The "tag"
 * argument picks the tab: tagToStatus turns it into the status sent to listAppointment, and it
 * also decides which buttons each row shows. refresh, pull down and pull up each start an
 * AppointmentListTask. mOffset tracks the latest requested page, while each task keeps the offset
 * it started with, so its result either replaces or appends rows. Paying and cancelling go through
 * a confirm dialog and then a task that shows a progress dialog and calls the REST client with
 * DoctorApplication.token; on success it shows a result dialog or reloads the first page.
 */
package com.zendeza.app.customer.ui.appointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.makeapp.android.adapter.ArrayListAdapter;
import com.makeapp.android.util.DialogUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.DateUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.DoctorApplication;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.utils.DateUtils;
import com.zendeza.app.customer.utils.DialogUtils;
import com.zendeza.app.customer.utils.MainUtils;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshBase;
import com.zendeza.app.customer.view.PullToRefresh.PullToRefreshListView;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class AppointmentFragment extends Fragment {
	/**
	 * Inflated layout, kept so initAppointment can look up the list after onCreateView has
	 * returned.
	 */
	private View root;
	private PullToRefreshListView mListView;
	private AppointmentAdapter appointmentAdapter;
	private Activity mActivity;
	private String TAG = "AppointmentFragment";
	/**
	 * Offset of the most recently requested page: pull up moves it forward, and
	 * AppointmentListTask moves it back when a later page fails or comes back empty.
	 */
	private int mOffset = 0;
	private int mLength = 10; // 每页数目
	/**
	 * Tab index read from the arguments, from 0 to 3. tagToStatus maps it for the server, and
	 * fillView and CancelAppointmentDialog read it directly.
	 */
	private int tag = 0;
	/**
	 * Set once the view exists, so a visibility change only triggers a refresh after the fragment
	 * has a view.
	 */
	private boolean isCreated = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isCreated = true;
		return root = inflater.inflate(R.layout.fragment_appointment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();
		// The fragment must be created with an arguments bundle; Bundle.getInt returns 0 for a
		// missing "tag", which selects status 0.
		tag = getArguments().getInt("tag");
		System.out.println("tag==" + tag);
		initAppointment();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads the first page every time the fragment starts, so the list is fetched again
		// whenever the user returns to it.
		refresh();
	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Also reloads each time the tab becomes visible, but only once the view has been created.
        if(isCreated && isVisibleToUser){
        	refresh();
        }
    }
	
	/**
	 * Reloads the first page; offset 0 makes the result replace the list instead of appending, and
	 * the next pull up asks for the second page.
	 */
	public void refresh() {
		mOffset = 0;
		new AppointmentListTask(tagToStatus(tag), 0, mLength).execute();
	}


	public void initAppointment() {
		// The list must be found and given its adapter before the first load, because the task's
		// onPostExecute fills appointmentAdapter and calls mListView.
		mListView = (PullToRefreshListView) root.findViewById(R.id.mPullToRefreshListView);
		appointmentAdapter = new AppointmentAdapter(getActivity());
		mListView.setAdapter(appointmentAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		refresh();
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull down goes back to offset 0, so its result replaces the rows instead of
				// being appended.
				mOffset = 0;
				new AppointmentListTask(tagToStatus(tag), mOffset, mLength).execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull up advances one page before requesting it: offsets go 0, 10, 20 with a page
				// size of 10. A page that fails or comes back empty steps it back.
				mOffset += mLength;
				new AppointmentListTask(tagToStatus(tag), mOffset, mLength).execute();
			}

		});

		
	}

	/**
	 * Binds each appointment map from listAppointment to an item_appointment row, using its id,
	 * creationDate, beginDate, endDate, product, doctor and remark.
	 */
	final class AppointmentAdapter extends ArrayListAdapter<Map> {

		public AppointmentAdapter(Context context) {
			super(context, R.layout.item_appointment);
		}
		
		@Override
		public void fillView(ViewGroup viewGroup, View view, final Map map, int i) {
			// The row's map is stored on the view as its tag.
			view.setTag(map);
			final int appointId = MapUtil.getInt(map, "id");
			String creationDateTimeStamp = MapUtil.getString(map, "creationDate");
			String createTime = DateUtils.timeStamp2Date(creationDateTimeStamp, "yyyy-MM-dd HH:mm:ss");
			TextViewUtil.setText(view, R.id.appointment_create_date, "创建时间："+createTime);
			String beginDateTimeStamp = MapUtil.getString(map, "beginDate");
			String endDateTimeStamp = MapUtil.getString(map, "endDate");
			String beginDate = DateUtils.timeStamp2Date(beginDateTimeStamp, "yyyy-MM-dd HH:mm:ss");
			// The end keeps only the time of day, so the row shows one full begin date-time
			// followed by an end time.
			String endTime = DateUtils.timeStamp2Date(endDateTimeStamp, "HH:mm:ss");
			
			String aDate = "预约时间："+beginDate + "-" + endTime;
			
			// The minutes from getMinuteBetween are subtracted from 30 and floored at 0. For
			// example, 12 gives 18 minutes left to pay, and 45 gives 0.
			int time = (int) DateUtil.getMinuteBetween(new Date(), DateUtil.toDate(createTime));
			time = 30 - time;
			if(time <=0){
				time = 0;
			}
			// Without a valid begin timestamp there is no slot yet, so the row shows the remaining
			// payment minutes instead of a time range.
			if(StringUtil.isInvalid(beginDateTimeStamp)){
				aDate = "请尽快支付确定具体预约时间,剩余支付时间:"+time+"分钟";
			}
			
			TextViewUtil.setText(view, R.id.appointment_date, aDate);

			
			// The price line is set only when a product map is present; without one, the title
			// ends with an empty product name.
			Map product = (Map) map.get("product");
			String productName = "";
			if(product != null){
				productName = MapUtil.getString(product, "name");
				TextViewUtil.setText(view, R.id.appointment_price, "预约费用："+MapUtil.getString(product, "price")+"￥");
			}
			
			// The title is formatted as "doctor/product name".
			TextViewUtil.setText(view, R.id.appointment_title, MapUtil.getString(map, "doctor")+"/"+productName);

			String remark = MapUtil.getString(map, "remark");
			// An invalid remark hides its view, so an empty line takes no space.
			if(StringUtil.isValid(remark)){
				TextViewUtil.setText(view, R.id.appointment_remark, remark);
				TextViewUtil.setViewVisibility(view, R.id.appointment_remark, View.VISIBLE);
			}else{
				TextViewUtil.setViewVisibility(view, R.id.appointment_remark, View.GONE);
			}
			
			final TextView payView = (TextView) view.findViewById(R.id.appointment_pay);
			final TextView cancelView = (TextView) view.findViewById(R.id.appointment_cancel);
			final TextView traceView = (TextView) view.findViewById(R.id.appointment_trace);
			// The message button is hidden first, and only tab 2 shows it again.
			traceView.setVisibility(View.GONE);
			
			// Only tab 0 leaves pay and cancel as the item layout defines them; tabs 1 to 3 hide
			// both.
			if(tag == 1)
			{
				payView.setVisibility(View.GONE);
				cancelView.setVisibility(View.GONE);
			}
			else if(tag == 2)
			{
				payView.setVisibility(View.GONE);
				cancelView.setVisibility(View.GONE);
				traceView.setVisibility(View.VISIBLE);
			}
			else if (tag==3)
			{
				payView.setVisibility(View.GONE);
				cancelView.setVisibility(View.GONE);
				traceView.setVisibility(View.GONE);
			}
			// The listeners are set on every bind and capture this row's appointId, so a reused
			// view always acts on the appointment it currently shows.
			view.findViewById(R.id.appointment_pay).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PayAppointmentDialog(appointId);
				}
			});
			
			view.findViewById(R.id.appointment_cancel).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CancelAppointmentDialog(appointId);
				}
			});
			
			// The date text is copied to a final local so the click listener can pass it, followed
			// by the doctor name, to the message screen.
			final String commentDate = aDate;
			view.findViewById(R.id.appointment_trace).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//留言
					AppointmentCommentActivity.startActivity(getActivity(), appointId, commentDate+"   "+MapUtil.getString(map, "doctor"));
				}
			});
		}
	}
	
	  private void doBuy(int price, int level) {
			final Dialog dialog = new Dialog(getActivity(), R.style.style_dialog_full_screen);
			DialogUtils.setBottomDialog(dialog, getActivity(), R.layout.dialog_pay_select);
		    dialog.setCancelable(true);
		    
			ViewUtil.setViewOnClickListener(dialog, R.id.btn_alipay, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String  out_trade_no = "20150825"+ MainUtils.getRandom(99);
					DialogUtil.dismiss(dialog);
				}
			});
			
			ViewUtil.setViewOnClickListener(dialog, R.id.btn_weixin, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String  out_trade_no = "20150825"+ MainUtils.getRandom(99);
					DialogUtil.dismiss(dialog);
					DialogUtil.dismiss(dialog);
				}
			});
			
			ViewUtil.setViewOnClickListener(dialog, R.id.btn_cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.dismiss(dialog);
				}
			});
	  
				dialog.show();
  }
	 
	  
	  /**
	   * Only the positive button starts PaidAppointmentTask, which ends in showPaySuccessDialog or
	   * a failure toast; the negative button just closes the dialog.
	   */
	  private void PayAppointmentDialog(final int appointId) {
		  String msg = "优惠期，可免费咨询医生，无需付费";
		  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		  builder.setTitle("提示");
		  builder.setMessage(msg);
		  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		              
		            	new PaidAppointmentTask(appointId).execute();
		            	
		            	dialog.dismiss();
		            	 
		           }
		       });
		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		          dialog.dismiss();
		          }
		      });
		  builder.create().show();
     }
	

	  private void CancelAppointmentDialog(final int appointId) {
		  String msg = "确认取消预约?";
		  // Tab 2 adds a note that the paid fee will be returned to the user's payment account;
		  // other tabs get the plain question.
		  if(tag == 2){
			  msg = "确认取消预约? 支付的预约费用会尽快转回你的支付账户";
		  }
		  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		  builder.setTitle("提示");
		  builder.setMessage(msg);
		  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		              
		            	new CancelAppointmentTask(appointId).execute();
		            	
		            	dialog.dismiss();
		            	 
		           }
		       });
		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		          dialog.dismiss();
		          }
		      });
		  builder.create().show();
     }
	  
	  /**
	   * Maps a tab index to a server status by position. For example, tag 3 gives 9 and tag 1
	   * gives 1. A tag outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	   */
	  public int tagToStatus(int tag){
		  int[] status = {0, 1, 2, 9};
		  return status[tag];
	  }

	/**
	 * Loads one page for one status. The offset is fixed at construction, so onPostExecute knows
	 * which page arrived even if mOffset has moved since.
	 */
	final class AppointmentListTask extends BaseAsyncTask<String, Map> {

		private int status;
		private int offset;
		private int pageSize;

		public AppointmentListTask(int status, int offset, int pageSize) {
			this.status = status;
			this.offset = offset;
			this.pageSize = pageSize;
		}

		@Override
		protected Map doInBackground(String... strings) {
			return RestClient.getZytClient().listAppointment(
					DoctorApplication.token, status, offset, pageSize);
		}

		@Override
		protected void onPostExecute(Map map) {
			super.onPostExecute(map);
			// The refresh indicator is stopped before the status is checked, so it stops on
			// success and on failure alike.
			mListView.onRefreshComplete();
			if (MapUtil.getInt(map, "status") == 200) {
				List<Map> mapList = (List) map.get("data");
				// An empty first page clears the list. An empty later page undoes the pull-up
				// step: a request at 20 that returns nothing sets mOffset back to 10.
				if (!CollectionUtil.isValid(mapList)) {
					// 如果数据为空，并且是第一页，清空
					if (offset == 0) {
						appointmentAdapter.clear();
					} else {
						mOffset -= mLength;
					}
				} else {
					int mapSize = mapList.size();
					// The first page always replaces the current rows, whichever of refresh or
					// pull down asked for it.
					if (offset == 0) {
						appointmentAdapter.clear();
						appointmentAdapter.cleanAddAll(mapList);
					} else {
						appointmentAdapter.addAll(mapList);
						// A later page shorter than a full page is still appended, and the toast
						// tells the user there is nothing more. For example, 4 rows at offset 20
						// are appended and the toast is shown.
						if (mapSize < mLength) {
							ToastUtil.show(AppointmentFragment.this.getActivity(),
									"没有更多内容了");
						}
					}
				}
				appointmentAdapter.notifyDataSetChanged();
			} else if (offset != 0) {
				mOffset -= mLength;
			}
		}
	}

	/**
	 * Marks one appointment as paid. The cancelable progress dialog shown in onPreExecute is
	 * dismissed in onPostExecute whatever the outcome.
	 */
	final class PaidAppointmentTask extends BaseAsyncTask<String, Map> {

		private int appointmentId;

		public PaidAppointmentTask(int appointmentId) {
			this.appointmentId = appointmentId;
		}

		@Override
		protected void onPreExecute() {
			String msg = getString(R.string.dialog_waiting);
			dialog = ProgressDialog.show(mActivity, null, msg);
			dialog.setCancelable(true);
		}

		@Override
		protected Map doInBackground(String... strings) {
			return RestClient.getZytClient().paidAppointment(
					DoctorApplication.token, appointmentId);
		}

		@Override
		protected void onPostExecute(Map map) {
			super.onPostExecute(map);
			DialogUtil.dismiss(dialog);
			if (MapUtil.getInt(map, "status") == 200) {
				// The summary reads beginTime, endTime and doctor from the response's data map,
				// then formats the dates the same way fillView does.
				Map data = (Map) map.get("data");
				
				String beginDateTimeStamp = MapUtil.getString(data, "beginTime");
				String endDateTimeStamp = MapUtil.getString(data, "endTime");

				String beginDate = DateUtils.timeStamp2Date(beginDateTimeStamp, "yyyy-MM-dd HH:mm:ss");
				String endTime = DateUtils.timeStamp2Date(endDateTimeStamp, "HH:mm:ss");
				
				String aDate = " 预约时间："+beginDate + "-" + endTime;
				
				String dName =  " 预约医生："+MapUtil.getString(data, "doctor");
				
				
				String aInfo = dName + aDate;
				
				showPaySuccessDialog(aInfo);
			} else {
				ToastUtil.show(mActivity, "支付失败");
			}
		}
		
		
	}
  
	
	   /**
	    * Cancels one appointment with the same progress-dialog handling as PaidAppointmentTask. On
	    * success it reloads the first page, so the cancelled row drops out or changes.
	    */
	   final class CancelAppointmentTask extends BaseAsyncTask<String, Map> {

			private int appointmentId;
	
			public CancelAppointmentTask(int appointmentId) {
				this.appointmentId = appointmentId;
			}
	
			@Override
			protected void onPreExecute() {
				String msg = getString(R.string.dialog_waiting);
				dialog = ProgressDialog.show(mActivity, null, msg);
				dialog.setCancelable(true);
			}
	
			@Override
			protected Map doInBackground(String... strings) {
				return RestClient.getZytClient().cancelAppointment(
						DoctorApplication.token, appointmentId);
			}
	
			@Override
			protected void onPostExecute(Map map) {
				super.onPostExecute(map);
				DialogUtil.dismiss(dialog);
				if (MapUtil.getInt(map, "status") == 200) {
					ToastUtil.show(mActivity, "取消成功");
					refresh();
				} else {
					ToastUtil.show(mActivity, "取消失败");
				}
			}
	   }
	
	/**
	 * Fetches one appointment by id, showing and dismissing a progress dialog like the other
	 * tasks.
	 */
	final class GetAppointmentTask extends BaseAsyncTask<String, Map> {

		private int appointmentId ;
		public GetAppointmentTask(int id){
			appointmentId = id;
		}
		@Override
		protected void onPreExecute() {
			String msg = getString(R.string.dialog_waiting);
			dialog = ProgressDialog.show(mActivity, null, msg);
			dialog.setCancelable(true);
		}

		@Override
		protected Map doInBackground(String... strings) {
			return RestClient.getZytClient().getAppointment(
					DoctorApplication.token, appointmentId);
		}

		@Override
		protected void onPostExecute(Map map) {
			super.onPostExecute(map);
			DialogUtil.dismiss(dialog);
			if (MapUtil.getInt(map, "status") == 200) {
				ToastUtil.show(mActivity, "");
			} else {
				ToastUtil.show(mActivity, "");
			}
		}
	}
	
	/**
	 * Shows a centred dialog that announces the successful booking together with the doctor and
	 * time text built by PaidAppointmentTask.
	 */
	public void showPaySuccessDialog(String aInfo) {
		
		View layout = LayoutInflater.from(mActivity).inflate(
				R.layout.activity_order_add_sucess, null);// 加載view
		// The large minimum width lets the content take the full width the dialog window allows.
		layout.setMinimumWidth(10000);// 设置布局的最小宽度
		final Dialog dialog = new Dialog(mActivity,R.style.style_dialog_full_screen3);
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		// Passing the changed attributes back to the dialog applies the centre gravity to its
		// window.
		dialog.onWindowAttributesChanged(lp);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextViewUtil.setText(dialog, R.id.message, ""+"恭喜!预约成功了," + aInfo);
		ViewUtil.setViewOnClickListener(dialog, R.id.yes, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirming closes the dialog and reloads the first page, so the paid appointment
				// shows its new state.
				dialog.dismiss();
				refresh();
			}
		});
	}
}
