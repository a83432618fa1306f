package cn.com.melvonex.lxx.module.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.utils.GsonUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.account.UserTypeInfo;
import cn.com.melvonex.lxx.module.address.bean.Child;
import cn.com.melvonex.lxx.module.address.bean.ListChildResponse;
import cn.com.melvonex.lxx.module.commonbean.ResultBean;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.module.personal.notice.UserNotesActivity;
import cn.com.melvonex.lxx.module.personal.personalinfo.PersonalInfoActivity;
import cn.com.melvonex.lxx.module.personal.personaloption.PersonalOptionActivity;
import cn.com.melvonex.lxx.module.personal.personalshare.PersonalShareActivity;
import cn.com.melvonex.lxx.module.personal.personmessage.PersonalMessageActivity;
import cn.com.melvonex.lxx.module.personal.setting.PersonSettingActivity;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人主界面
 *
 */
public class PersonalMainFragment extends BaseFragment {

    private TextView relate_tv;

    private View personal_switch_divier;

    private RelativeLayout pessonal_sys;

    private RelativeLayout personal_setting;

    private RelativeLayout rl_top;

    private RelativeLayout personal_share;

    private RelativeLayout personal_opinion;

    private TextView personal_switch_name;

    private RelativeLayout personal_switch;

    private CircleImageView personal_user_avator;

    private TextView personal_user_name;

    private RelativeLayout personal_notice;

    private SwitchPersonalPopupWindow switchPersonalPopupWindow;

    private ArrayList<Child> childs;

    private Account account = null;

    /**
     * Static, so the listener passed to the most recent getPersonalMainFragmentInstance call is
     * shared by every instance, and it outlives the fragment that set it.
     */
    private static MainActivity.buttomRedListener redListener;

    private int SYSTEM_MSG_COUNT;

    private ImageView iv_sysMsgRed;

    private MainActivity mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            // The fragment must be attached to a MainActivity; any other host context makes this
            // cast throw ClassCastException.
            mainActivity = (MainActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent through mainActivity, so onAttach must have run before this
        // point.
        View view = View.inflate(mainActivity, R.layout.personal_main_fragment, null);
        initView(view);
        setListener();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Use this factory instead of the constructor so the bottom-tab badge listener gets set. It is
     * stored statically, not per instance.
     */
    public static PersonalMainFragment getPersonalMainFragmentInstance(MainActivity.buttomRedListener
                                                                               listener) {
        PersonalMainFragment personalMainFragment = new PersonalMainFragment();
        redListener = listener;
        return personalMainFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the avatar, name and system-message badge are re-read each time
        // the page comes back.
        init();
        getSysMsgRed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatService.onPageStart(getContext(), "个人中心页面");
            // Both requests run each time the page becomes visible. initUserType writes into the
            // account loaded by init(), loading it if missing; any failure in onSuccess hides the
            // switch row.
            initUserType();
            listChilds();
        } else {
            StatService.onPageEnd(getContext(), "个人中心页面");
            if (switchPersonalPopupWindow != null) {
                // Drops the reference without dismissing it. The next tap on the switch row builds
                // a fresh window whose icons match the current user type.
                switchPersonalPopupWindow = null;
            }
        }
    }

    private void initView(View view) {
        relate_tv = (TextView) view.findViewById(R.id.relate_tv);
        personal_user_avator = (CircleImageView) view.findViewById(R.id.personal_user_avator);
        rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
        personal_user_name = (TextView) view.findViewById(R.id.personal_user_name);
        personal_switch_divier = (View) view.findViewById(R.id.personal_switch_divier);
        personal_switch = (RelativeLayout) view.findViewById(R.id.personal_switch);
        pessonal_sys = (RelativeLayout) view.findViewById(R.id.pessonal_sys);
        personal_setting = (RelativeLayout) view.findViewById(R.id.personal_setting);
        personal_share = (RelativeLayout) view.findViewById(R.id.personal_share);
        personal_opinion = (RelativeLayout) view.findViewById(R.id.personal_opinion);
        personal_notice = (RelativeLayout) view.findViewById(R.id.personal_notice);
        personal_switch_name = (TextView) view.findViewById(R.id.personal_switch_name);
        iv_sysMsgRed = (ImageView) view.findViewById(R.id.iv_sysMsgRed);

    }

    private void setListener() {
        rl_top.setOnClickListener(listener);
        personal_user_avator.setOnClickListener(listener);
        personal_setting.setOnClickListener(listener);
        personal_share.setOnClickListener(listener);
        personal_switch.setOnClickListener(listener);
        personal_opinion.setOnClickListener(listener);
        personal_notice.setOnClickListener(listener);
        pessonal_sys.setOnClickListener(listener);

    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == personal_user_avator.getId()) {
                startActivity(new Intent(mainActivity, PersonalInfoActivity.class));
            } else if (v.getId() == rl_top.getId()) {
                startActivity(new Intent(mainActivity, PersonalInfoActivity.class));
            } else if (v.getId() == personal_setting.getId()) {
                startActivity(new Intent(mainActivity, PersonSettingActivity.class));
            } else if (v.getId() == personal_opinion.getId()) { // 意见反馈
                startActivity(new Intent(mainActivity, PersonalOptionActivity.class));
            } else if (v.getId() == pessonal_sys.getId()) {  // 系统消息
                startActivity(new Intent(mainActivity, PersonalMessageActivity.class));
            } else if (v.getId() == personal_share.getId()) { // 分享
                startActivity(new Intent(mainActivity, PersonalShareActivity.class));
            } else if (v.getId() == personal_switch.getId()) {  //切换身份
                // The window is created lazily and reused while the page stays visible. show is
                // skipped if it is already on screen, so a second tap does not stack it.
                if (switchPersonalPopupWindow == null) {
                    switchPersonalPopupWindow = new SwitchPersonalPopupWindow(mainActivity, null);
                    switchPersonalPopupWindow.show(mainActivity);
                } else {
                    if (!switchPersonalPopupWindow.isShowing()) {
                        switchPersonalPopupWindow.show(mainActivity);
                    }
                }
            } else if (v.getId() == personal_notice.getId()) { // 通知
                startActivity(new Intent(mainActivity, UserNotesActivity.class));
            }
        }
    };

    private void init() {
        //获取当前登陆人账户
        if (AccountUtils.isLogin(mainActivity)) {
            account = AccountUtils.getLoginAccount(mainActivity);
            // A sex value containing "女" picks the woman placeholder; any other value picks the
            // man placeholder.
            if (account.getSex().contains("女")) {
                GlideLoader.loadUrl(mainActivity, account.getPhoto(), personal_user_avator, R.mipmap.personal_user_avator_woman);
            } else {
                GlideLoader.loadUrl(mainActivity, account.getPhoto(), personal_user_avator, R.mipmap.personal_user_avator_man);
            }
            personal_user_name.setText(account.getUserName() == null?"未知":account.getUserName());
        }
    }

    public void listChilds() {
        GetRequest getRequest = OkHttpUtils.get(API.ASKFORLEAVE_LISTCHILDS);
        getRequest.tag(this).execute(new JsonCallback<ListChildResponse>(ListChildResponse.class, getContext(), 1) {
            @Override
            public void onError(Call call, Response response, Exception e) {
            }

            @Override
            public void onSuccess(ListChildResponse bean, Call call, Response response) {
                // A null body, or a non-null body with an empty or null list, hides the child
                // line.
                if(bean != null) {
                    childs = bean.getResult();
                    showChilds();
                    if (childs == null || childs.size() == 0) {
                        relate_tv.setVisibility(View.GONE);
                    }
                } else {
                    relate_tv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the label with "、" between names and none after the last. Example: children A and B
     * give "当前关联孩子：A、B".
     */
    public void showChilds() {
        if (childs != null && childs.size() > 0) {
            StringBuilder childNames = new StringBuilder();
            childNames.append("当前关联孩子：");
            for (int i = 0; i < childs.size(); i++) {
                childNames.append(childs.get(i).getUserName());
                if (i < childs.size() - 1) {
                    childNames.append("、");
                }
            }
            relate_tv.setText(String.valueOf(childNames));
            relate_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化用户角色
     **/
    private void initUserType() {
        GetRequest getRequest = OkHttpUtils.get(API.USER_LIST_ROLES);
        getRequest.tag(this).execute(new StringCallback(getActivity()) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                personal_switch.setVisibility(View.GONE);
                personal_switch_divier.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Any parse error or missing key lands in the catch, which leaves the account
                // unsaved and hides the switch row.
                try {
                    if (account == null) {
                        account = AccountUtils.getLoginAccount(getActivity());
                    }
                    JSONObject obj = new JSONObject(s);
                    int status = obj.getInt("status");
                    String result = obj.getString("result");
                    if (status == 0) {
                        JSONObject accountObj = new JSONObject(result);
                        ArrayList<UserTypeInfo> utfArray = new ArrayList<UserTypeInfo>();
                        // The type list is rebuilt from scratch on each call, so roles the server
                        // no longer returns are dropped from the saved account.
                        account.setUserTypeNum(accountObj.getInt("userTypeNum"));
                        JSONArray usertypelist = accountObj.getJSONArray("userTypeList");

                        if(usertypelist != null) {
                            for (int i = 0; i < usertypelist.length(); i++) {
                                UserTypeInfo userTypeInfo = new UserTypeInfo();
                                userTypeInfo.setTypeId(usertypelist.getJSONObject(i).getInt("typeId"));
                                userTypeInfo.setTypeName(usertypelist.getJSONObject(i).getString("typeName"));
                                utfArray.add(userTypeInfo);
                            }
                        }
                        account.setUserTypeList(utfArray);
                        // The switch row is shown only for more than one role; 0 or 1 hides it.
                        // Types 4 and 12 are labelled teacher and every other type parent.
                        if (!(accountObj.getInt("userTypeNum") == 0)) {
                            if (accountObj.getInt("userTypeNum") > 1) {
                                personal_switch.setVisibility(View.VISIBLE);
                                personal_switch_divier.setVisibility(View.VISIBLE);
                                personal_switch_name.setText(account.getUserType() == 4 || account.getUserType() == 12?"老师":"家长");
                            } else {
                                personal_switch.setVisibility(View.GONE);
                                personal_switch_divier.setVisibility(View.GONE);
                            }
                        } else {
                            personal_switch.setVisibility(View.GONE);
                            personal_switch_divier.setVisibility(View.GONE);
                        }
                        // Persisted only when status is 0, after both the count and the list have
                        // been replaced.
                        AccountUtils.saveAccount(getActivity(), account);
                    }
                } catch (Exception e) {
                    personal_switch.setVisibility(View.GONE);
                    personal_switch_divier.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getSysMsgRed() {
        GetRequest request = OkHttpUtils.get(API.UnRead_Red_Msg);
        request.tag(this).execute(new StringCallback(getContext()) {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject obj = new JSONObject(s);
                    int status = obj.getInt("status");
                    String result = obj.getString("result");
                    // Every failure path, including a non-zero status, a null bean or a parse
                    // error, resets the count to 0. That clears both badges, so a failed request
                    // never leaves a stale red dot.
                    if(status == 0) {
                        ResultBean bean = GsonUtils.jsonToBean(result, ResultBean.class);
                        if(bean != null) {
                            SYSTEM_MSG_COUNT = bean.getSysMsgCount();
                        } else {
                            SYSTEM_MSG_COUNT = 0;
                        }
                    } else {
                        SYSTEM_MSG_COUNT = 0;
                    }
                }catch (Exception e) {
                    SYSTEM_MSG_COUNT = 0;
                }

                if(SYSTEM_MSG_COUNT > 0) {
                    setNoticeRed(true);
                    if(redListener != null) {
                        /*upDate notice red*/
                        redListener.setButtomRed(3, true);
                    }
                } else {
                    setNoticeRed(false);
                    if(redListener != null) {
                        /*upDate notice red*/
                        redListener.setButtomRed(3, false);
                    }
                }
            }
        });
    }

    public void setNoticeRed(boolean flag) {
        // When the fragment is not added, the dot is hidden whatever the flag says.
        if(isAdded()&&iv_sysMsgRed != null) {
            if (flag) {
                iv_sysMsgRed.setVisibility(View.VISIBLE);
            } else {
                iv_sysMsgRed.setVisibility(View.GONE);
            }
        } else if (iv_sysMsgRed != null) {
            iv_sysMsgRed.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this fragment: listChilds, initUserType,
        // getSysMsgRed and changeUser.
        OkHttpUtils.getInstance().cancelTag(this);
        if (switchPersonalPopupWindow != null) {
            if (switchPersonalPopupWindow.isShowing()) {
                switchPersonalPopupWindow.dismiss();
            }
            switchPersonalPopupWindow = null;
        }
        if(mainActivity != null) {
            mainActivity = null;
        }
    }

    class SwitchPersonalPopupWindow extends BottomPushPopupWindow<Void> {
        private ImageView personal_switch_teacher_icon;
        private ImageView personal_switch_parent_icon;

        public SwitchPersonalPopupWindow(Context context, Void aVoid) {
            super(context, aVoid);
            // initPopIcon dereferences both icon fields right after super returns, so they must
            // already be assigned by then. Adding field initializers here would reset them after
            // the super call, because Java runs field initializers after the superclass
            // constructor.
            initPopIcon();
        }

        @Override
        protected View generateCustomView(Void data) {
            LayoutInflater mInflater = (LayoutInflater)mainActivity.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View root = mInflater.inflate(R.layout.personal_main_swich_person_pupu_layout, null);
            personal_switch_teacher_icon = (ImageView) root.findViewById(R.id.personal_switch_teacher_icon);
            personal_switch_parent_icon = (ImageView) root.findViewById(R.id.personal_switch_parent_icon);
            personal_switch_teacher_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The teacher icon only triggers a switch when the current type is not 4 or
                    // 12. Tapping the role already in use does nothing.
                    if (!(account.getUserType() == 12 || account.getUserType() == 4)) {
                        changeUser(getUserChangeType());
                    }
                }
            });
            personal_switch_parent_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent icon only triggers a switch when the current type is not 2.
                    if (!(account.getUserType() == 2)) {
                        changeUser(2);
                    }
                }
            });
            return root;
        }

        private void initPopIcon() {
            if (account.getUserType() == 12 || account.getUserType() == 4) {
                personal_switch_teacher_icon.setBackgroundResource(R.mipmap.personal_main_swich_tearcher_d);
                personal_switch_parent_icon.setBackgroundResource(R.mipmap.personal_main_swich_parent_u);
            } else {
                personal_switch_teacher_icon.setBackgroundResource(R.mipmap.personal_main_swich_tearcher_u);
                personal_switch_parent_icon.setBackgroundResource(R.mipmap.personal_main_swich_parent_d);
            }
        }

        /**
         * 切换用户角色
         **/
        private void changeUser(final int type) {
            PostRequest estRequest = OkHttpUtils.post(API.Personal_Info_Change_User);
            // Tagged with the fragment, not the popup window. The id is sent as a decimal string,
            // for example "4".
            estRequest.tag(PersonalMainFragment.this).params("userTypeId", type+"").execute(new JsonCallback<Integer>(Integer.class, getContext()) {
                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(getContext(), "切换角色失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(Integer s, Call call, Response response) {
                    // A response of 0 means success. A type other than 2, 4 or 12 changes neither
                    // the icons nor the account, but the account is still saved and the window
                    // still dismissed.
                    if (s.equals(0)) {
                        if (type == 4 || type == 12) {
                            personal_switch_teacher_icon.setBackgroundResource(R.mipmap.personal_main_swich_tearcher_d);
                            personal_switch_parent_icon.setBackgroundResource(R.mipmap.personal_main_swich_parent_u);
                            account.setUserType(type);
                            personal_switch_name.setText("老师");
                        } else if (type == 2) {
                            personal_switch_teacher_icon.setBackgroundResource(R.mipmap.personal_main_swich_tearcher_u);
                            personal_switch_parent_icon.setBackgroundResource(R.mipmap.personal_main_swich_parent_d);
                            account.setUserType(type);
                            personal_switch_name.setText("家长");
                        }
                        AccountUtils.saveAccount(mainActivity, account);
                        // The school home shows the features of the current role.
                        mainActivity.changeMainFragmentView();
                        if (switchPersonalPopupWindow != null && switchPersonalPopupWindow.isShowing()) {
                            switchPersonalPopupWindow.dismiss();
                        }
                    }
                }
            });
        }

        /*得到未选中状态的AccountType*/
        public int getUserChangeType() {
            // Returns the last role in the list whose id differs from the current type, or 0 if
            // there is none. Example: list [2, 4] with current type 2 gives 4. With three or more
            // roles, only the last differing one is reachable.
            int changeId = 0;
            for (int i = 0; i < account.getUserTypeList().size(); i++) {
                if (account.getUserTypeList().get(i).getTypeId() != account.getUserType()) {
                    changeId = account.getUserTypeList().get(i).getTypeId();
                }
            }
            return changeId;
        }
    }
}
