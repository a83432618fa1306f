/*
 * Shows a list of schools and classes fetched from the server, lets the user switch into one, and
 * offers entry points to join or create a class. Each onResume fetches the list, or shows a
 * tappable retry frame when offline. Tapping a row posts the switch, rebuilds the saved Account
 * from the response and opens MainActivity. Long-pressing a deletable row asks for confirmation,
 * deletes that class and fetches the list again. The row click handlers read resultDatas and the
 * confirm dialog reads classId, and onPause cancels every request tagged with this activity.
 */
package cn.com.melvonex.lxx.module.school;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ParseNetResponseUtils;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.account.UserTypeInfo;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.module.personal.PersonalInfoNewActivity;
import cn.com.melvonex.lxx.module.school.addclass.AddClassActivity;
import cn.com.melvonex.lxx.module.school.bean.SchoolItemBean;
import cn.com.melvonex.lxx.module.school.bean.SchoolItemList;
import cn.com.melvonex.lxx.module.school.createclass.SchoolCreateClassActivity;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseSchoolActivity extends BaseActivity{
	
	private RelativeLayout add_to_class_layout;
	private RelativeLayout create_class_layout;
	private LinearLayout my_classes_layout;
	private ListView my_classes_list;
	private ImageView iv_personalInfo;//个人中心
	/**
	 * Serves as both the offline notice and the tap target that retries the fetch.
	 */
	private FrameLayout fy_nonet;
	/**
	 * Shown only when the fetch succeeds but returns no rows.
	 */
	private FrameLayout fl_blankpage;
    private TextView blankpage_tv1;
    private TextView blankpage_tv2;
    private ImageView blankpage_iv;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.school_chooseschools_activity);
	}

	@Override
	protected void findViewById() {
		add_to_class_layout=(RelativeLayout) findViewById(R.id.add_to_class_layout);
		create_class_layout=(RelativeLayout) findViewById(R.id.create_class_layout);
		my_classes_layout=(LinearLayout) findViewById(R.id.my_classes_layout);
		my_classes_list=(ListView) findViewById(R.id.my_classes_list);
		iv_personalInfo = (ImageView) findViewById(R.id.iv_personalInfo);
		fy_nonet = (FrameLayout) findViewById(R.id.fy_nonet);
		 fl_blankpage = (FrameLayout) findViewById(R.id.fl_blankpage);
		 // Must run after setContentView, because it looks up views in the inflated layout.
		 initBlankPageViews();
	}
	
    public void initBlankPageViews() {
        blankpage_iv = (ImageView) findViewById(R.id.blankpage_iv);
        blankpage_tv1 = (TextView) findViewById(R.id.blankpage_tv1);
        blankpage_tv2 = (TextView) findViewById(R.id.blankpage_tv2);
        // The empty-state image and text ask the user to join or create a class.
        blankpage_iv.setBackgroundResource(R.mipmap.blankpage_notice);
        blankpage_tv1.setText("还没有班级？");
        blankpage_tv2.setText("赶快加入/创建吧！");
    }

	
	@Override
	protected void setListener() {
		add_to_class_layout.setOnClickListener(listener);
		create_class_layout.setOnClickListener(listener);
		iv_personalInfo.setOnClickListener(listener);
		fy_nonet.setOnClickListener(listener);
	}
	@Override
	protected void init() {
	    // Created before any fetch, so the clear() in the first onSuccess has a list to work on.
	    resultDatas=new ArrayList<>();
		schoolclasses=new CommonAdapter<SchoolItemBean>(this,R.layout.school_chooseschools_item) {
			@Override
			public void convert(ViewHolder holder, SchoolItemBean t,int position) {
				// Each condition sets both the shown and the hidden state, because rows are
				// recycled and a branch that set only one would keep the previous row's state.
				if (t.getActive()==1) {
					holder.getImageView(R.id.class_choosed_tag).setVisibility(View.VISIBLE);
				}else{
					holder.getImageView(R.id.class_choosed_tag).setVisibility(View.GONE);
				}
				// A system value of 1 shows the uncertified icon and hides the class name. Any
				// other value shows the certified icon and fills the class name line.
				if (t.getSystem()==1) {
					holder.getImageView(R.id.class_choose_icon).setBackgroundResource(R.mipmap.address_class_icon);
					holder.setText(R.id.class_choose_status, "未认证");
					holder.getTextView(R.id.class_choose_classes).setVisibility(View.GONE);
				}else {
					holder.getImageView(R.id.class_choose_icon).setBackgroundResource(R.mipmap.address_class_icon_v);
					holder.setText(R.id.class_choose_status, "已认证");
					holder.getTextView(R.id.class_choose_classes).setVisibility(View.VISIBLE);
					holder.setText(R.id.class_choose_classes,t.getClassName());
				}
				holder.setText(R.id.class_choose_name,t.getSchoolName());
			}
			
		};
		my_classes_list.setAdapter(schoolclasses);
		my_classes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // Tapping a row switches to that row's school and class.
			    if(resultDatas!=null&&resultDatas.get(position)!=null){
			        swichSchool(resultDatas.get(position));
			    }
			}

		});
		/**
		 * 长按删除
		 */
		my_classes_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if(resultDatas!=null&&resultDatas.get(position)!=null){
                    // Only rows with both system and create equal to 1 can be deleted. The id is
                    // stored in the field because the reused dialog's confirm button reads it
                    // later.
                    if(resultDatas.get(position).getSystem()==1&&resultDatas.get(position).getCreate()==1){
                        classId=resultDatas.get(position).getClassId();
                        showCreateClassDialog();
                    }
                }
		        // Returns true even when no dialog opens, so the long press is consumed and not
		        // handed on as a click.
		        return true;
		    }
		  });
	}
	
	
	/**
	 * After a successful fetch this is the list object from the response, which is also handed to
	 * the adapter, so a row position indexes the same entry in both.
	 */
	private ArrayList<SchoolItemBean> resultDatas;
	private CommonAdapter<SchoolItemBean> schoolclasses;

	
	private void getListData() {
	    // When offline, the list is hidden, the retry frame is shown, and no request is sent.
	    if(!NetworkUtils.isNetworkAvailable(this)){
            my_classes_layout.setVisibility(View.GONE);
            fy_nonet.setVisibility(View.VISIBLE);
            return;
        }
	    fy_nonet.setVisibility(View.GONE);
	    my_classes_layout.setVisibility(View.VISIBLE);
		GetRequest request=OkHttpUtils.get(API.SCHOOL_SWICH_SCHOOL_LIST);
		// The activity tag lets onPause cancel this request through cancelTag.
		request.tag(this);
		request.execute(new JsonCallback<SchoolItemList>(SchoolItemList.class,getApplicationContext(),1) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed fetch only hides the list. Neither the empty page nor the offline frame
                // is shown.
                my_classes_layout.setVisibility(View.GONE);
            }
            @Override
			public void onSuccess(SchoolItemList list, Call call, Response response) {
			    resultDatas.clear();
			    // A null response, a null result or zero rows shows the empty page in place of the
			    // list.
			    if(list==null||(list.getResult()==null)||(list.getResult().size()<=0)){
			        my_classes_layout.setVisibility(View.GONE);
			        fl_blankpage.setVisibility(View.VISIBLE);
			        return;
			    }
                fl_blankpage.setVisibility(View.GONE);
                my_classes_layout.setVisibility(View.VISIBLE);
                resultDatas=list.getResult();
                schoolclasses.replaceAll(resultDatas);
			}
		});
	}

	
	public void swichSchool(SchoolItemBean bean) {
		// Sends the tapped row's schoolId and classId as form parameters.
		PostRequest request=OkHttpUtils.post(API.SCHOOL_SWICH_SCHOOL);
		request.params("schoolId", bean.getSchoolId());
		request.params("classId", bean.getClassId());
		request.tag(this);
		
		request.execute(new StringCallback(getApplicationContext()) {
			
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				// The progress dialog opens before the request goes out. Both onError and
				// onSuccess close it.
				showCommonSendAlertDialog("正在进入校园", ChooseSchoolActivity.this);
			}
			
			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				closeCommonSendAlertDialog();
				send_common_dialog=null;
				Toast.makeText(ChooseSchoolActivity.this, "切换学校失败", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(String s, Call call, Response response) {
				closeCommonSendAlertDialog();
				send_common_dialog=null;
				// Only status 0 goes on to rebuild the account. Any other status shows the failure
				// toast and keeps the user here.
				int status=ParseNetResponseUtils.parseNetDataHelper(ChooseSchoolActivity.this,s);
				if(status==0){
				    // The local account must be replaced from the response before MainActivity
				    // opens. If parsing fails, the user stays on this screen.
				    if(!changeUserType(s)){
				        Toast.makeText(ChooseSchoolActivity.this, "切换学校失败", Toast.LENGTH_SHORT).show();
				        return;
				    }
					startActivity(new Intent(ChooseSchoolActivity.this, MainActivity.class));
					ChooseSchoolActivity.this.overridePendingTransition(R.anim.sham_translate, R.anim.slide_out_to_left);
					// Finishing removes this screen from the back stack, so pressing back in
					// MainActivity does not return here.
					finish();
				}else{
					Toast.makeText(ChooseSchoolActivity.this, "切换学校失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
    /**
     * 切换学校后，用服务器返回的账户信息更新本地保存的账户
     */
    private boolean changeUserType(String response) {
        // Any missing key or wrongly typed value throws, which is caught below and returns false
        // before saveAccount, so the stored account is replaced only when every field parsed.
        try {
            JSONObject enty;
            enty = new JSONObject(response);
            // result is read as text and then parsed again, so it works whether the server sends
            // the account as a nested object or as a JSON-encoded string.
            String result = enty.getString("result");
            JSONObject accountObj = new JSONObject(result);
            Account account = new Account();
            ArrayList<UserTypeInfo> utfArray = new ArrayList<UserTypeInfo>();
            account.setUserId(accountObj.getString("userId"));
            account.setJsessionid(accountObj.getString("jsessionid"));
            account.setUserName(accountObj.getString("userName"));
            account.setSex(accountObj.getString("sex"));
            account.setPhoto(accountObj.getString("photo"));
            account.setMobileNo(accountObj.getString("mobileNo"));
            account.setUserMotto(accountObj.getString("userMotto"));
            account.setUserType(accountObj.getInt("userType"));
            account.setUserTypeNum(accountObj.getInt("userTypeNum"));
            account.setStatus(accountObj.getInt("status"));
            account.setPushUserId(accountObj.getString("pushUserId"));
            account.setPushPassword(accountObj.getString("pushPassword"));
            account.setBindStatus(accountObj.getInt("bindStatus"));
            account.setLogStatus(accountObj.getInt("logStatus"));
            account.setSchoolId(accountObj.getString("schoolId")); //更新学校信息

            // Each element needs an int typeId and a typeName. An empty array yields an empty
            // list.
            JSONArray usertypelist = accountObj.getJSONArray("userTypeList");
            if (usertypelist != null) {
                for (int i = 0; i < usertypelist.length(); i++) {
                    UserTypeInfo userTypeInfo = new UserTypeInfo();
                    userTypeInfo.setTypeId(usertypelist.getJSONObject(i).getInt("typeId"));
                    userTypeInfo.setTypeName(usertypelist.getJSONObject(i).getString("typeName"));
                    utfArray.add(userTypeInfo);
                }

            }
            //添加入口数组信息
            account.setUserTypeList(utfArray);
            // Saving is the last step, after every field has been read.
            AccountUtils.saveAccount(this, account);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
	/**
	 * click-event listener.
	 */
	
	private String classId;
	/**
	 * One listener serves four views and chooses its action by view id.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_personalInfo://个人中心
				startActivity(new Intent(ChooseSchoolActivity.this, PersonalInfoNewActivity.class));
				ChooseSchoolActivity.this.overridePendingTransition(R.anim.show_from_bottom, R.anim.sham_translate);
				break;
			case R.id.add_to_class_layout://加入班级
				startActivity(new Intent(ChooseSchoolActivity.this, AddClassActivity.class));
				break;
			case R.id.create_class_layout://创建班级
				startActivity(new Intent(ChooseSchoolActivity.this, SchoolCreateClassActivity.class));
				break;
			case R.id.fy_nonet:// 重新加载
				// Retrying from the offline frame runs the same fetch, which checks the network
				// again first.
				getListData();
				break;
			default:
				break;
			}
		}
	};
    /**
     * Built on the first long press and kept, so later long presses only show it again.
     */
    private  AlertDialog deleteCreateClassDialog;

    /**
     * 群主删除班级 dialog
     */
    public void showCreateClassDialog() {
        if (deleteCreateClassDialog == null) {
            deleteCreateClassDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            // show() runs before setContentView because AlertDialog installs its own content when
            // first shown, which would replace a layout set earlier.
            deleteCreateClassDialog.show();
            Window window = deleteCreateClassDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            // -1 is MATCH_PARENT, so the custom layout fills the whole window.
            window.setLayout(-1, -1);

            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            // Tapping the outer layout dismisses the dialog, the same as cancel.
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteCreateClassDialog.isShowing()) deleteCreateClassDialog.dismiss();
                }
            });
            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("确定删除该班级?");
            logout_no.setText("取消");
            logout_yes.setText("确定");
            logout_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteCreateClassDialog.isShowing()) deleteCreateClassDialog.dismiss();
                }
            });
            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network is checked when the user confirms. When offline, a toast is
                    // shown and nothing is sent, and the dialog closes either way.
                    if(NetworkUtils.isNetworkAvailable(ChooseSchoolActivity.this))
                        deleteCreateClass(classId);
                    else Toast.makeText(ChooseSchoolActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
                    deleteCreateClassDialog.dismiss();
                }
            });
        } else {
            deleteCreateClassDialog.show();
        }
    }
    /**
     * 群主删除班级
     */
    public void deleteCreateClass(String classId){
        // This request has no tag, so the cancelTag call in onPause does not cancel it.
        PostRequest request =OkHttpUtils.post(API.SCHOOL_MAIN_CHOOSE_DELETE);
        request.params("classId", classId);
        request.execute(new JsonCallback<Integer>(Integer.class,getApplicationContext()) {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showCommonSendAlertDialog("删除中...",ChooseSchoolActivity.this);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Toast.makeText(ChooseSchoolActivity.this, "删除班级失败", Toast.LENGTH_SHORT).show();
                closeCommonSendAlertDialog();
                send_common_dialog=null;
            }

            @Override
            public void onSuccess(Integer integer, Call call, Response response) {
                closeCommonSendAlertDialog();
                send_common_dialog=null;
                //刷新班级列表
                    if(integer.equals(0)){
                        getListData();
                    }else{
                        Toast.makeText(ChooseSchoolActivity.this, "删除班级失败", Toast.LENGTH_SHORT).show();
                    }

            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so back does nothing on this screen. Other keys return false
        // without calling super.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }


	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume refreshes the list after the user returns from the join, create
		// or personal screens.
		getListData();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Cancels the list fetch and the switch request, both of which are tagged with this
		// activity.
		OkHttpUtils.getInstance().cancelTag(this);
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the dialog reference once the activity is destroyed.
        if (deleteCreateClassDialog != null) deleteCreateClassDialog = null;
    }
}
