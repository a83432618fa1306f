/*
 * Shows the user's schools and classes in the left sliding menu, loads them from the server each
 * time the fragment resumes, and lets the user join, create, switch or delete a class. Tapping a
 * row posts a switch request. If it succeeds, the account returned in the response and the row's
 * schoolId are saved, and then SwitchClassListener is notified. Long-pressing a deletable row
 * stores its classId and opens a reusable confirm dialog whose confirm button posts the delete,
 * then reloads the list and asks MainActivity to change its main view. The host must be a
 * MainActivity, and the listener must be set before any switch can succeed.
 */
package cn.com.melvonex.lxx.module.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.PreferencesUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ParseNetResponseUtils;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.account.UserTypeInfo;
import cn.com.melvonex.lxx.module.school.addclass.AddClassActivity;
import cn.com.melvonex.lxx.module.school.bean.SchoolItemBean;
import cn.com.melvonex.lxx.module.school.bean.SchoolItemList;
import cn.com.melvonex.lxx.module.school.createclass.SchoolCreateClassActivity;
import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlidingMenuLeftFragment extends BaseFragment {

    /**
     * Set in onAttach and used for intents, toasts, network checks, adapter creation and request
     * callbacks, so it is null before attachment.
     */
    private Context context;

    private RelativeLayout add_to_class_layout;//加入班级

    private RelativeLayout create_class_layout;//创建班级

    private LinearLayout my_classes_layout;//班级列表布局

    private ListViewForScrollView my_classes_list;//班级列表

    private CommonAdapter<SchoolItemBean> schoolclasses;//班级适配器

    /**
     * Backing list for the row click handlers; a click position indexes it directly because the
     * adapter is filled from this same list in getListData.
     */
    private ArrayList<SchoolItemBean> resultDatas;

    /**
     * Called without a null check after a successful switch, so the host must set it beforehand.
     */
    private SwitchClassListener switchClassListener;

    /**
     * Same object as context, cast in onAttach; used for preferences and to refresh the main view
     * after a delete.
     */
    private MainActivity mainActivity;

    /**
     * Written by the long-press handler and read when confirm is tapped; the dialog's listener is
     * built only once, so it must read this field at click time rather than capture a value.
     */
    private String classId;

    /**
     * Built lazily on the first delete request and shown again, not rebuilt, on later ones.
     */
    private AlertDialog deleteCreateClassDialog;

    public SwitchClassListener getSwitchClassListener() {
        return switchClassListener;
    }

    public void setSwitchClassListener(SwitchClassListener switchClassListener) {
        this.switchClassListener = switchClassListener;
    }

    /**
     * The cast to MainActivity throws ClassCastException if the fragment is attached to any other
     * activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context != null) {
            this.context = context;
            this.mainActivity = (MainActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so the layout_* attributes of the layout's top view are not
        // applied.
        View view = inflater.inflate(R.layout.school_main_slidingmenu_left, null);
        // Order matters: initViews fills the view fields that initListeners and init then use.
        initViews(view);
        initListeners();
        init();
        return view;
    }

    private void initViews(View view) {
        add_to_class_layout = (RelativeLayout) view.findViewById(R.id.add_to_class_layout);
        create_class_layout = (RelativeLayout) view.findViewById(R.id.create_class_layout);
        my_classes_layout = (LinearLayout) view.findViewById(R.id.my_classes_layout);
        my_classes_list = (ListViewForScrollView) view.findViewById(R.id.my_classes_list);
    }

    private void initListeners() {
        add_to_class_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AddClassActivity.class));
            }
        });

        create_class_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SchoolCreateClassActivity.class));
            }
        });
    }

    /**
     * Only builds the empty adapter and the row handlers; rows appear when getListData runs from
     * onResume.
     */
    public void init() {
        resultDatas = new ArrayList<>();

        schoolclasses = new CommonAdapter<SchoolItemBean>(context, R.layout.school_chooseschools_item_slidingmenu) {
            @Override
            public void convert(ViewHolder holder, SchoolItemBean schoolItemBean, int position) {

                // A value of 1 in active marks the currently selected class and gets the
                // highlighted background.
                if (schoolItemBean.getActive() == 1) {
                    holder.setBackgroundRes(R.id.rl_class_item, R.drawable.slidingmenu_item_bg_current);
                } else {
                    holder.setBackgroundRes(R.id.rl_class_item, R.drawable.slidingmenu_item_bg);
                }
                // When system is 1 the row shows the address icon and the "未认证" label, and the
                // class name is hidden. Otherwise it shows the other icon, "已认证" and the class
                // name. The setVisibility calls run in both branches because recycled rows keep
                // their earlier state.
                if (schoolItemBean.getSystem() == 1) {
                    holder.getImageView(R.id.class_choose_icon).setBackgroundResource(R.mipmap.address_class_icon);
                    holder.setText(R.id.class_choose_status, "未认证");
                    holder.getTextView(R.id.class_choose_classes).setVisibility(View.GONE);
                } else {
                    holder.getImageView(R.id.class_choose_icon).setBackgroundResource(R.mipmap.ic_class_v);
                    holder.setText(R.id.class_choose_status, "已认证");
                    holder.getTextView(R.id.class_choose_classes).setVisibility(View.VISIBLE);
                    holder.setText(R.id.class_choose_classes, schoolItemBean.getClassName());
                }
                holder.setText(R.id.class_choose_name, schoolItemBean.getSchoolName());
            }
        };

        my_classes_list.setAdapter(schoolclasses);


        my_classes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (resultDatas != null && resultDatas.get(position) != null) {
                    //切换班级
                    swichSchool(resultDatas.get(position));
                }
            }
        });

        my_classes_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (resultDatas != null && resultDatas.get(position) != null) {
                    // Only rows with both system == 1 and create == 1 can be deleted. For other
                    // rows the long press does nothing.
                    if (resultDatas.get(position).getSystem() == 1 && resultDatas.get(position).getCreate() == 1) {
                        //删除班级
                        classId = resultDatas.get(position).getClassId();
                        showDeleteClassDialog();
                    }
                }
                // Returning true consumes the long press, so the item click (a class switch) does
                // not also fire.
                return true;
            }
        });
    }

    /**
     * On the first call the dialog is shown before its window content is replaced, because
     * AlertDialog installs its own layout when first shown. Later calls only show it again with
     * the listeners already wired.
     */
    public void showDeleteClassDialog() {
        if (deleteCreateClassDialog == null) {
            // Sizing the window to MATCH_PARENT makes logout_layout cover the whole screen, so
            // tapping outside the buttons can dismiss the dialog.
            deleteCreateClassDialog = new AlertDialog.Builder(context, R.style.SendNoticeDialog).create();
            deleteCreateClassDialog.show();
            Window window = deleteCreateClassDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteCreateClassDialog.isShowing()) {
                        deleteCreateClassDialog.dismiss();
                    }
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
                    if (deleteCreateClassDialog.isShowing()) {
                        deleteCreateClassDialog.dismiss();
                    }
                }
            });

            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed whether or not the request was sent. Without a
                    // network, only a toast is shown.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        deleteCreateClass(classId);
                    } else {
                        Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT).show();
                    }
                    deleteCreateClassDialog.dismiss();
                }
            });
        } else {
            deleteCreateClassDialog.show();
        }
    }

    /**
     * Posts classId and parses the response body as an Integer. A value of 0 means success and
     * triggers a list reload and a main-view refresh; any other value or a request error shows a
     * failure toast. The loading dialog opened in onBefore is closed on both paths.
     */
    public void deleteCreateClass(String classId) {
        OkHttpUtils.post(API.SCHOOL_MAIN_CHOOSE_DELETE)
                .params("classId", classId)
                .execute(new JsonCallback<Integer>(Integer.class, context) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showCommonSendAlertDialog("删除中...", context);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(context, "删除班级失败", Toast.LENGTH_SHORT).show();
                        closeCommonSendAlertDialog();
                        // Clears the base class's send dialog reference after closing it, the same
                        // as every other callback here.
                        send_common_dialog = null;
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        send_common_dialog = null;
                        if (integer.equals(0)) {
                            getListData();
                            // The list reload is asynchronous, so MainActivity is refreshed before
                            // the new list arrives.
                            mainActivity.changeMainFragmentView();
                        } else {
                            Toast.makeText(context, "删除班级失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //切换学校
    public void swichSchool(final SchoolItemBean bean) {
        // The request is tagged with this fragment, so onDestroy cancels it, but cancelRequest
        // does not.
        if (NetworkUtils.isNetworkAvailable(context)) {
            OkHttpUtils.post(API.SCHOOL_SWICH_SCHOOL)
                    .params("schoolId", bean.getSchoolId()).params("classId", bean.getClassId()).tag(this)
                    .execute(new StringCallback(context) {
                        @Override
                        public void onBefore(BaseRequest request) {
                            super.onBefore(request);
                            showCommonSendAlertDialog("正在进入", context);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            closeCommonSendAlertDialog();
                            send_common_dialog = null;
                            Toast.makeText(context, "切换班级失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String responseString, Call call, Response response) {
                            closeCommonSendAlertDialog();
                            send_common_dialog = null;
                            // The parse helper's status must be 0 before the body is treated as a
                            // switch result. Any other status shows the failure toast and leaves
                            // the stored account and schoolId untouched.
                            int status = ParseNetResponseUtils.parseNetDataHelper(context, responseString);
                            if (status == 0) {
                                //切换班级，UserType获取已经改变，更新userType
                                if (!changeUserType(responseString)) {
                                    Toast.makeText(context, "切换班级失败", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                PreferencesUtils.setPreferences(mainActivity, "schoolId", "schoolId", bean.getSchoolId());

                                switchClassListener.onSwitchClass();
                            } else {
                                Toast.makeText(context, "切换班级失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            Toast.makeText(context, "当前网络不可用，不能切换班级", Toast.LENGTH_SHORT).show();
        }
    }

    //根据切换结果更新保存的账户信息
    private boolean changeUserType(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getString("result");
            JSONObject accountObj = new JSONObject(result);
            Account account = new Account();
            ArrayList<UserTypeInfo> utfArray = new ArrayList<>();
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
            account.setSchoolId(accountObj.getString("schoolId"));

            JSONArray usertypelist = accountObj.getJSONArray("userTypeList");
            if (usertypelist != null) {
                for (int i = 0; i < usertypelist.length(); i++) {
                    UserTypeInfo userTypeInfo = new UserTypeInfo();
                    userTypeInfo.setTypeId(usertypelist.getJSONObject(i).getInt("typeId"));
                    userTypeInfo.setTypeName(usertypelist.getJSONObject(i).getString("typeName"));
                    utfArray.add(userTypeInfo);
                }
            }
            account.setUserTypeList(utfArray);
            AccountUtils.saveAccount(context, account);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    //获取列表数据
    public void getListData() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            OkHttpUtils.get(API.SCHOOL_SWICH_SCHOOL_LIST)
                    .tag(tagName).execute(new JsonCallback<SchoolItemList>(SchoolItemList.class, context, 1) {
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // A failed load hides the whole class section but leaves the adapter's rows as
                    // they were.
                    my_classes_layout.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(SchoolItemList list, Call call, Response response) {
                    // Clearing first means a response without a result ends with an empty adapter,
                    // while the section keeps whatever visibility it had.
                    resultDatas.clear();
                    if (list != null && list.getResult() != null) {
                        my_classes_layout.setVisibility(View.VISIBLE);
                        // Replaces the list reference with the server's list, so the click
                        // handlers index the new rows from now on.
                        resultDatas = list.getResult();
                        for (int i = 0; i < resultDatas.size(); i++) {
                            // Only the first active row's schoolId is saved. For example, if rows
                            // 1 and 3 are both active, row 1 wins and the loop stops.
                            if (resultDatas.get(i).getActive() == 1) {
                                PreferencesUtils.setPreferences(mainActivity, "schoolId", "schoolId", resultDatas.get(i).getSchoolId());
                                break;
                            }
                        }
                    }
                    schoolclasses.replaceAll(resultDatas);
                }
            });
        }
    }

    //取消请求
    public void cancelRequest() {
        OkHttpUtils.getInstance().cancelTag(tagName);
    }

    /**
     * Static, so this same tag is shared by every instance of the fragment, and cancelling it
     * affects list loads from all of them.
     */
    private static String tagName = "CancelRequest";

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up classes added or created in the activities started
        // from this menu.
        getListData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tags are cancelled so that neither a list load nor a switch callback runs after the
        // fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(tagName);
        OkHttpUtils.getInstance().cancelTag(this);
    }


}
