/*
 * Shows a paged list of apply records loaded over HTTP and lets the user open one, accept one, or
 * switch to an edit mode to select and delete several. findViewById binds the views that
 * setListener and init then use, so it has to run before them. getListData appends each page to
 * datas and hands the whole list to the adapter. Accepting, deleting and a result from the detail
 * screen all change datas and then refresh the adapter or reload from page 1. A local broadcast
 * carrying actionName closes the screen.
 */
package cn.com.melvonex.lxx.module.address;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.address.adapter.ApplyListAdapter;
import cn.com.melvonex.lxx.module.address.bean.AddApplyItemBean;
import cn.com.melvonex.lxx.module.address.bean.AddApplyListBean;
import cn.com.melvonex.lxx.module.school.circle.widget.ListViewLoadMore;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class AddressAddApplyActivity extends BaseActivity {
    private FrameLayout app_common_net,app_common_nodata;
    private ImageView app_common_back;
    private TextView app_common_title, app_common_edit,edit_select_all,edit_delete_all;
    private ListViewLoadMore msg_load_listview;		
    /**
     * The activity's copy of every row loaded so far, in list order. Positions from the list and
     * the adapter are used directly as indexes into it.
     */
    private ArrayList<AddApplyItemBean> datas = new ArrayList<>();
    private LinearLayout edit_msg_layout;
    
    /**
     * While true, the bottom select/delete bar is shown and tapping a row does not open its
     * details.
     */
    private boolean isEditMode = false;
    /**
     * Tracks the select-all toggle. The adapter's changeSelect callback also sets it, so the label
     * keeps up with selections made row by row.
     */
    private boolean isAllSelect = false;
    
    /**
     * Page number sent with each request, starting at 1. A failed load-more steps it back.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Stays -1 until the first page returns, so a load-more before then never fetches.
     */
    private int pageCount = -1;
    
    private ApplyListAdapter adapter;
    /**
     * Ids picked for deletion. deleteData reads them once the server has confirmed the delete.
     */
    private ArrayList<String> ids;
    /**
     * The same ids joined by commas, for example "a,b", as sent in the delete request.
     */
    private String deleteIdsStr;
    private AlertDialog alertDialog;
    
    private LocalBroadcastManager localBroadcastManager;
    
    /**
     * 广播名称 
     */
    public static final String actionName = "click_send_msg";
    
    /**
     * Registered in init and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new FinishReceiver();
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.address_add_apply_list_activity);
	}

	@Override
    protected void findViewById() {
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        app_common_back =  (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);

        msg_load_listview = (ListViewLoadMore) findViewById(R.id.msg_load_listview);
        edit_msg_layout = (LinearLayout) findViewById(R.id.edit_msg_layout);
        edit_select_all = (TextView) findViewById(R.id.edit_select_all);
        edit_delete_all = (TextView) findViewById(R.id.edit_delete_all);
    }

	@Override
    protected void setListener() {
        app_common_back.setOnClickListener(listener);
        app_common_edit.setOnClickListener(listener);
        edit_select_all.setOnClickListener(listener);
        edit_delete_all.setOnClickListener(listener);
        app_common_net.setOnClickListener(listener);

        msg_load_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are not opened while edit mode is on.
				if(isEditMode || datas == null){
					return;
				}
				// Positions past the end of datas are skipped.
				if(datas != null && position < datas.size()){
					AddApplyItemBean addApplyItemBean = (AddApplyItemBean) datas.get(position);
					Intent intent = new Intent(AddressAddApplyActivity.this, PersonDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userId", addApplyItemBean.getUserId());
					bundle.putString("applyId", addApplyItemBean.getId());
					bundle.putInt("userStatus", addApplyItemBean.getDealResult());
					bundle.putString("content", addApplyItemBean.getContent()==null?"":addApplyItemBean.getContent());
					bundle.putInt("type", addApplyItemBean.getApplyType());
					intent.putExtras(bundle);
					// onActivityResult reloads the list from page 1 when this request code 100
					// returns with result code 7890.
					AddressAddApplyActivity.this.startActivityForResult(intent, 100);
				}
			}
		});
	}
	
	@Override
    protected void init() {
	    localBroadcastManager = LocalBroadcastManager.getInstance(this);
	    IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(actionName);
        // Registered on the same manager instance that onDestroy unregisters from.
        localBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
		
		app_common_title.setText("申请列表");
		app_common_edit.setText("编辑");
		// The edit button stays hidden until a page that contains rows arrives.
		app_common_edit.setVisibility(View.GONE);

		datas = new ArrayList<>();
		ids = new ArrayList<String>();
		if (adapter == null) {
            adapter = new ApplyListAdapter(this);
        }
		msg_load_listview.setAdapter(adapter);
		
		adapter.setApplyOptListener(new ApplyListAdapter.ApplyOptListener() {

			@Override
			public void accept(String id, final int position) {
				OkHttpUtils.post(API.Address_Apply_Msg_DO).tag(AddressAddApplyActivity.this)
				.params("id", id)
				.params("dealResult", "1")
				.execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
					@Override
					public void onBefore(BaseRequest request) {
						super.onBefore(request);
						showCommonSendAlertDialog("同意中...", AddressAddApplyActivity.this);
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						closeCommonSendAlertDialog();
					}

					@Override
					public void onSuccess(Integer integer, Call call, Response response) {
						closeCommonSendAlertDialog();
						if (integer.equals(0)) {
							datas.get(position).setDealResult(1);
							adapter.notifyDataSetChanged();
						}
					}
				});
				
			}

			@Override
			public void changeSelect(boolean isSelectAll) {
				if (isSelectAll) {
					isAllSelect = true;
					edit_select_all.setText("取消");
				} else {
					isAllSelect = false;
					edit_select_all.setText("全选");
				}
			}
		});
		
		msg_load_listview.setOnLoadingListener(new ListViewLoadMore.IsLoadingListener() {
			@Override
			public void onLoad() {
				// pageIndex is raised only when a further page exists. With pageCount 3, a load at
				// page 3 only stops the spinner.
				if (pageIndex < pageCount) {
					pageIndex++;
					getListData();
				} else {
					msg_load_listview.complateLoad();
				}
			}
		});
		
		getListData();
	}
	
	/**
	 * Fetches page pageIndex and appends it to datas. Callers that restart the list set pageIndex
	 * to 1 and clear datas first, otherwise the page is added to the rows already held.
	 */
	private void getListData() {
		OkHttpUtils.get(API.Address_Apply_Msg_List).tag(this)
		.params("pageSize", pageSize + "")
		.params("pageIndex", pageIndex + "")
		.execute(new JsonCallback<AddApplyListBean>(AddApplyListBean.class, getApplicationContext(), 0) {

			@Override
			public void onError(Call call, Response response, Exception e) {
				msg_load_listview.complateLoad();
				if (pageIndex > 1) {
					// Undoes the increment made by onLoad, so the next load-more asks for the same
					// page again.
					pageIndex--;
				}
				if (datas == null || datas.size() == 0) {
					app_common_nodata.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(AddApplyListBean listBean, Call call, Response response) {
				msg_load_listview.complateLoad();
				if (listBean != null) {
					pageCount = listBean.getPageCount();
					if(listBean.getData() != null && datas != null){
						datas.addAll(listBean.getData());
					}
					
					if (datas != null && datas.size() > 0) {
						app_common_edit.setTextColor(Color.parseColor("#ffffff"));
						app_common_edit.setVisibility(View.VISIBLE);
						// The adapter always receives the whole accumulated list, not just the new
						// page.
						adapter.replaceAll(datas);
						app_common_nodata.setVisibility(View.GONE);
					} else {
						app_common_edit.setVisibility(View.GONE);
						app_common_nodata.setVisibility(View.VISIBLE);
					}
				} else {
					app_common_nodata.setVisibility(View.VISIBLE);
					app_common_edit.setVisibility(View.GONE);
				}
			}
		});
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.edit_select_all:
				if (!isAllSelect) {
					isAllSelect = true;
					edit_select_all.setText("取消");
				} else {
					isAllSelect = false;
					edit_select_all.setText("全选");
				}

				adapter.setAllSelect(isAllSelect);
				break;
			case R.id.edit_delete_all:
				// ids.toString() gives "[a, b]". The substring removes the brackets and replaceAll
				// drops the spaces, giving "a,b".
				ids.clear();
				ids = adapter.getDeleteSelectIds();
				// If no row is selected, no dialog is shown.
				if (ids != null && ids.size() > 0) {
					String s_ids = ids.toString();
					deleteIdsStr = s_ids.substring(s_ids.indexOf("[") + 1, s_ids.indexOf("]")).replaceAll(" ", "");
					showDeleteAlertDialog();
				} 
				break;
			case R.id.app_common_back:
				finish();
				break;
			case R.id.app_common_edit:
				if (!isEditMode) {
					isEditMode = true;
					edit_msg_layout.setVisibility(View.VISIBLE);
					app_common_edit.setText("取消");
					// A 50dp bottom margin keeps the edit bar from covering the last rows. Leaving
					// edit mode sets it back to 0.
					setMargins(msg_load_listview, 0, 0, 0, UIUtils.dip2px(AddressAddApplyActivity.this, 50));
					// Each time edit mode is entered, it starts with nothing selected.
					adapter.setAllSelect(false);
				} else {
					isEditMode = false;
					edit_msg_layout.setVisibility(View.GONE);
					app_common_edit.setText("编辑");
					setMargins(msg_load_listview, 0, 0, 0, 0);
				}
				adapter.setEditMode(isEditMode);
				break;
			case R.id.app_common_net:
				if (NetworkUtils.isNetworkAvailable(AddressAddApplyActivity.this)) {
					app_common_net.setVisibility(View.GONE);
					// Retry reloads from the first page.
					pageIndex = 1;
					datas.clear();
					getListData();
				} else {
					app_common_net.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * Sends the comma-joined ids. Only a response of 0 removes the rows locally through
	 * deleteData.
	 */
	public void deleteSelect(String idStr) {
		OkHttpUtils.post(API.Address_Apply_Msg_Delete).tag(this)
		.params("idStr", idStr)
		.execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
			@Override
			public void onError(Call call, Response response, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onSuccess(Integer integer, Call call, Response response) {
				closeCommonSendAlertDialog();
				if(integer.equals(0)){
					deleteData();
				}
			}
		});
	}
	
	/**
	 * Removes every row whose id is in ids. When the list becomes empty, it also leaves edit mode
	 * and hides the edit button.
	 */
	public void deleteData() {
		if(ids != null && ids.size() > 0){
			for (int i = 0; i < datas.size(); i++) {
				for (int j = 0; j < ids.size(); j++) {
					if (datas.get(i).getId().equals(ids.get(j))) {
						datas.remove(i);
						// re-check the item that moved into this index
						i--;
						break;
					}
				}
			}

			adapter.replaceAll(datas);
			adapter.notifyDataSetChanged();
			
			if (datas.size() == 0) {
				app_common_nodata.setVisibility(View.VISIBLE);
				isEditMode = false;
				edit_msg_layout.setVisibility(View.GONE);
				app_common_edit.setText("编辑");
				app_common_edit.setVisibility(View.GONE);
				setMargins(msg_load_listview, 0, 0, 0, 0);
				adapter.setEditMode(isEditMode);
			} else {
				app_common_nodata.setVisibility(View.GONE);
			}
		}
		
		// Reloads from page 1 when fewer than 20 rows remain, 20 being the page size. For example,
		// 25 rows minus 6 deleted leaves 19, which triggers a reload.
		if (datas.size() < 20) {
			pageIndex = 1;
			datas.clear();
			getListData();
		}
	}
	
    /**
     * Only changes the margins when the view's layout params support margins; otherwise it does
     * nothing.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
	}

	/**
	 * Builds the dialog on the first call and only shows it again after that. The delete button
	 * reads deleteIdsStr when it is clicked, so a reused dialog deletes the current selection.
	 */
	public void showDeleteAlertDialog() {
		if (alertDialog == null) {
			alertDialog = new AlertDialog.Builder(AddressAddApplyActivity.this, R.style.SendNoticeDialog).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.app_common_dialog);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// Tapping the outer layout dismisses the dialog without deleting.
			RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
			logout_layout.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
			        if (alertDialog.isShowing()) {
			            alertDialog.dismiss();
			        }
			    }
			});

			TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
			TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
			TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);

			app_common_dialog_title.setText("确定删除申请记录?");
			logout_no.setText("取消");
			logout_yes.setText("删除");
			logout_no.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
			        if (alertDialog.isShowing()) {
			            alertDialog.dismiss();
			        }
			    }
			});
			logout_yes.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
					deleteSelect(deleteIdsStr);
			        alertDialog.dismiss();
			    }
			});
		} else {
			alertDialog.show();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 7890) {
        	pageIndex = 1;
    		datas.clear();
    		getListData();
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes to the front, so the offline banner follows the current
		// network state.
		if (NetworkUtils.isNetworkAvailable(AddressAddApplyActivity.this)) {
			app_common_net.setVisibility(View.GONE);
		} else {
			app_common_net.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(localBroadcastManager != null && receiver != null) {
			localBroadcastManager.unregisterReceiver(receiver);
		}
		
		// Every request in this class is tagged with this activity, so this cancels all of the
		// ones still pending.
		OkHttpUtils.getInstance().cancelTag(this);
		if (alertDialog != null)
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
				alertDialog = null;
			} else {
				alertDialog = null;
			}
		if (adapter != null) {
			adapter = null;
		}
		if (datas != null) {
			datas = null;
		}
	}
	
	/**
	 * Closes the screen when a local broadcast with actionName arrives.
	 */
	public class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals(actionName)){
				finish();
			}
		}
	}
	
}
