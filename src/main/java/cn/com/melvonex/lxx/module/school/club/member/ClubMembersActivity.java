/*
 * Shows a club's member list and lets club managers add or remove members. The member list is
 * fetched from the server, split into managers and ordinary members, and shown managers first. A
 * search overlay filters the loaded names as the user types. Opening the manage popup with remove
 * chosen turns on remove mode, where rows get checkboxes and the selected ids are posted as a
 * comma-joined string. The flag isRemoveModel is shared by the adapters, the click handlers and
 * the lifecycle callbacks. Every refetch rebuilds the lists from scratch.
 */
package cn.com.melvonex.lxx.module.school.club.member;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.common.utils.StringUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsDetailsActivity;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.school.club.bean.ClubMembersListItem;
import cn.com.melvonex.lxx.module.school.club.clubdetails.bean.AssociationDetail;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 描述：社团成员界面
 */

public class ClubMembersActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Club id from the "club_id" extra; sent with both the detail request and the remove request.
     */
    private String associationId;
    /**
     * Viewer's role from the "club_type" extra, defaulting to 0. Only 1 (ordinary admin) and 2
     * (super admin) show the manage button and decide how remove mode trims the list.
     */
    private int userType;
    private ImageView manage_member;
    private ImageView back;
    private ListView membersList;
    private LinearLayout member_search_view;
    private RelativeLayout search_btn;
    private TextView cancelSearch;
    private EditText searchContent;
    private ListView searchResultList;
    private View bg_panel;
    /**
     * True while the search overlay and its dimmed background are visible; lets the search button
     * act as a toggle.
     */
    private boolean isShow = false;
    private LinearLayout buttons;
    private TextView remove;
    private TextView cancel_remove;
    private CommonAdapter<ClubMembersListItem> adapter;
    /**
     * Members whose type is not 0, in server order. Kept apart so remove mode and cancel can
     * rebuild the shown list without a refetch.
     */
    private ArrayList<ClubMembersListItem> managers = new ArrayList<>();
    /**
     * Members of type 0. An ordinary admin in remove mode sees only these.
     */
    private ArrayList<ClubMembersListItem> normal_members = new ArrayList<>();
    /**
     * Backing list of the main adapter and the list that search and selection read. It is always
     * rebuilt as managers followed by normal members, except while remove mode trims it.
     */
    private ArrayList<ClubMembersListItem> membersListItems = new ArrayList<>();
    /**
     * When true, rows show checkboxes, a row tap toggles its selection and a search-result tap
     * asks to remove that one member.
     */
    private boolean isRemoveModel = false;
    private AssociationDetail associationDetail;
    private FrameLayout no_net_layout;
    /**
     * Created on the first tap of the manage button and reused, so its two listeners are
     * registered only once.
     */
    private ClubMemberManagePopWindow clubMemberManagePopWindow;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_members_activity);
    }

    @Override
    protected void findViewById() {
        manage_member = (ImageView) findViewById(R.id.manage_member);
        back = (ImageView) findViewById(R.id.app_common_back);
        member_search_view = (LinearLayout) findViewById(R.id.member_search_view);
        search_btn = (RelativeLayout) findViewById(R.id.search_btn);
        membersList = (ListView) findViewById(R.id.members_list);
        searchResultList = (ListView) findViewById(R.id.search_result);
        cancelSearch = (TextView) findViewById(R.id.cancel_search);
        searchContent = (EditText) findViewById(R.id.search_content);
        bg_panel = findViewById(R.id.bg_panel);
        buttons = (LinearLayout) findViewById(R.id.button_layout);
        remove = (TextView) findViewById(R.id.remove_member);
        cancel_remove = (TextView) findViewById(R.id.cancel_remove);
        no_net_layout = (FrameLayout) findViewById(R.id.app_common_net);
    }

    @Override
    protected void setListener() {
        manage_member.setOnClickListener(this);
        back.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        cancelSearch.setOnClickListener(this);
        // Touching the dimmed panel behind the search overlay closes the search. Returning true
        // consumes the touch so it does not reach the list underneath.
        bg_panel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissSearchView();
                return true;
            }
        });
        remove.setOnClickListener(this);
        cancel_remove.setOnClickListener(this);
        membersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In remove mode the tap flips the row's checked flag and redraws, which also
                // syncs the checkbox. Turning a row on lights the remove button at once. Turning
                // it off needs a full scan, because other rows may still be checked.
                if (isRemoveModel) {
                    membersListItems.get(position).setChecked(!membersListItems.get(position).isChecked());
                    adapter.notifyDataSetChanged();
                    if (membersListItems.get(position).isChecked()) {
                        changeRemoveBtnBg(true);
                    } else {
                        changeRemoveBtnBg(hasSelected());
                    }
                } else {
                    ClubMembersListItem chatUser = membersListItems.get(position);
                    // Tapping your own row opens your own detail screen; any other member opens
                    // the add-friend detail screen. Both pass the id as "toUserId" and start
                    // nothing if the id is null.
                    if (AccountUtils.getLoginAccount(ClubMembersActivity.this).getUserId().equals(chatUser.getUserId())) {
                        Intent intent = new Intent(ClubMembersActivity.this, AddressMeDetailsActivity.class);
                        if (chatUser.getUserId() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("toUserId", chatUser.getUserId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(ClubMembersActivity.this, AddressAddFriendsDetailsActivity.class);
                        if (chatUser.getUserId() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("toUserId", chatUser.getUserId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Search results index into resultListItems, not the main list. In remove mode one
                // tap leads to a single-member confirm dialog instead of opening a profile.
                final ClubMembersListItem chatUser = resultListItems.get(position);
                if (isRemoveModel) {
                    showDeleteAlertDialog002(chatUser);
                } else {
                    if (!AccountUtils.getLoginAccount(ClubMembersActivity.this).getUserId().equals(chatUser.getUserId())) {
                        dismissSearchView();
                        Intent intent = new Intent(ClubMembersActivity.this, AddressAddFriendsDetailsActivity.class);
                        if (chatUser.getUserId() != null) {
                            intent.putExtra("toUserId", chatUser.getUserId());
                            startActivity(intent);
                        }
                    } else {
                        dismissSearchView();
                        Intent intent = new Intent(ClubMembersActivity.this, AddressMeDetailsActivity.class);
                        if (chatUser.getUserId() != null) {
                            intent.putExtra("toUserId", chatUser.getUserId());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // Typing in the search box drives the filtering through search_text_watcher.
        searchContent.addTextChangedListener(search_text_watcher);
    }

    /**
     * Gives the remove button its active selector background when at least one member is checked,
     * and the unselected background otherwise.
     */
    private void changeRemoveBtnBg(boolean hasSelected) {
        if (hasSelected) {
            remove.setBackground(getResources().getDrawable(R.drawable.club_remove_member_selector));
        } else {
            remove.setBackground(getResources().getDrawable(R.drawable.club_remove_member_unselect_bg));
        }
    }

    /**
     * Stops at the first checked member. It only looks at the currently shown list, so members
     * trimmed away in remove mode never count.
     */
    private boolean hasSelected() {
        boolean hasSelected = false;
        for (int i = 0; i < membersListItems.size(); i++) {
            if (membersListItems.get(i).isChecked()) {
                hasSelected = true;
                break;
            }
        }
        return hasSelected;
    }


    private ArrayList<ClubMembersListItem> resultListItems = new ArrayList<>();
    private CommonAdapter<ClubMembersListItem> searchListAdapter;

    @Override
    protected void init() {
        // The loading dialog stays up until the first request's onError or onSuccess closes it.
        showCommonSendAlertDialog("加载数据...", this);
        associationId = getIntent().getStringExtra("club_id");
        userType = getIntent().getIntExtra("club_type", 0);
        if (userType == 1 || userType == 2) {
            manage_member.setVisibility(View.VISIBLE);
        }
        adapter = new CommonAdapter<ClubMembersListItem>(this, membersListItems, R.layout.club_member_list_item_layout) {
            @Override
            public void convert(ViewHolder holder, final ClubMembersListItem clubMembersListItem, int position) {
                holder.setText(R.id.user_name, clubMembersListItem.getUserName());
                TextView tips = holder.getTextView(R.id.class_name);
                // The type picks the subtitle: 0 shows the class name in grey, 1 and 2 show an
                // admin label in the top-bar colour. Any other type leaves whatever text the
                // recycled row view already held.
                switch (clubMembersListItem.getType()) {
                    case 0:
                        tips.setText(clubMembersListItem.getClassName());
                        tips.setTextColor(getResources().getColor(R.color.aaaaaa));
                        break;
                    case 1:
                        tips.setText("普通管理员");
                        tips.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));
                        break;
                    case 2:
                        tips.setText("超级管理员");
                        tips.setTextColor(getResources().getColor(R.color.top_bar_normal_bg));
                        break;
                }
                GlideLoader.loadUrl(ClubMembersActivity.this, clubMembersListItem.getAvatar(), holder.getCircleImageView(R.id.user_avator), R.mipmap.personal_user_avator_man);
                if (isRemoveModel) {
                    CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
                    // The listener is attached before setChecked below, so restoring a recycled
                    // checkbox's state fires it too. That only writes back the same value and
                    // refreshes the button background.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            clubMembersListItem.setChecked(isChecked);
                            if (isChecked) {
                                changeRemoveBtnBg(isChecked);
                            } else {
                                changeRemoveBtnBg(hasSelected());
                            }
                        }
                    });
                    // Type-2 members never get a visible checkbox, so they cannot be selected
                    // through it.
                    if (clubMembersListItem.getType() != 2) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(clubMembersListItem.isChecked());
                    } else {
                        checkBox.setVisibility(View.GONE);
                    }
                } else {
                    ((CheckBox)holder.getView(R.id.checkbox)).setVisibility(View.GONE);
                }
            }
        };
        membersList.setAdapter(adapter);
        // The search list uses the same row layout but always shows the class name and never a
        // checkbox.
        searchListAdapter = new CommonAdapter<ClubMembersListItem>(ClubMembersActivity.this, resultListItems, R.layout.club_member_list_item_layout) {
            @Override
            public void convert(ViewHolder holder, ClubMembersListItem clubMembersListItem, int position) {
                GlideLoader.loadUrl(ClubMembersActivity.this,clubMembersListItem.getAvatar(),holder.getCircleImageView(R.id.user_avator),
                        R.mipmap.personal_user_avator_man);
                holder.setText(R.id.user_name, clubMembersListItem.getUserName());
                holder.setText(R.id.class_name, clubMembersListItem.getClassName());
            }
        };
        searchResultList.setAdapter(searchListAdapter);
        // First fetch of the member list. Later fetches come from onResume and a successful
        // remove.
        getDataFromNet();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.search_btn:
                // The search button shows the overlay, or hides it if it is already open.
                if (isShow) {
                    dismissSearchView();
                } else {
                    member_search_view.setVisibility(View.VISIBLE);
                    bg_panel.setVisibility(View.VISIBLE);
                    isShow = true;
                }
                break;
            case R.id.manage_member:
                if (clubMemberManagePopWindow == null) {
                    clubMemberManagePopWindow = new ClubMemberManagePopWindow(this);
                    clubMemberManagePopWindow.setRemoveMembersListener(new ClubMemberManagePopWindow.RemoveMembersListener() {
                        @Override
                        public void onRemoveMembersListener() {
                            // Runs only when the buttons are hidden, so choosing remove twice does
                            // not trim the list twice. An ordinary admin sees only type-0 members.
                            // A super admin loses only the first entry, which is the head of the
                            // managers block.
                            if (buttons.getVisibility() == View.GONE) {
                                buttons.setVisibility(View.VISIBLE);
                                isRemoveModel = true;
                                // 普通管理员
                                if (userType == 1) {
                                    membersListItems.clear();
                                    membersListItems.addAll(normal_members);
                                    adapter.notifyDataSetChanged();
                                }
                                // 超级管理员
                                else if (userType == 2) {
                                    membersListItems.remove(0);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                    clubMemberManagePopWindow.setAddMembersListener(new ClubMemberManagePopWindow.AddMembersListener() {
                        @Override
                        public void onAddMembersListener() {
                            Intent intent = new Intent(ClubMembersActivity.this, ClubAddMemberActivity.class);
                            // Set before leaving so that onStop ends any remove mode and rebuilds
                            // the list from the last loaded data. onResume then fetches again when
                            // the user comes back.
                            isReshowbool = true;
                            intent.putExtra("club_id", associationId);
                            startActivity(intent);
                            clubMemberManagePopWindow.dismiss();
                        }
                    });
                }
                clubMemberManagePopWindow.showPopupWindow(manage_member);
                break;
            case R.id.remove_member:
                // The confirm dialog opens only if something is checked; otherwise the tap does
                // nothing.
                if (hasSelected()) {
                    showDeleteAlertDialog();
                }
                break;
            case R.id.cancel_remove:
                // Leaves remove mode, clears every shown checked flag and restores the full
                // managers-then-members order from the split lists without a request.
                buttons.setVisibility(View.GONE);
                isRemoveModel = false;
                setAllUncheck();
                membersListItems.clear();
                membersListItems.addAll(managers);
                membersListItems.addAll(normal_members);
                adapter.notifyDataSetChanged();
                break;
            case R.id.cancel_search:
                dismissSearchView();
                break;
        }
    }

    /**
     * Posts the club id and the comma-joined ids. Only a response of 0 counts as success: it shows
     * a toast, ends remove mode and refetches so the list drops the removed members. Any other
     * value changes nothing here.
     */
    private void removeClubMember(String userIds) {
        ((PostRequest) OkHttpUtils.post(API.ASSOCIATION_REMOVE_MEMBERS).params("associationId", associationId).params("userIdStr", userIds))
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        if (integer.equals(0)) {
                            Toast.makeText(ClubMembersActivity.this, "移除成功！", Toast.LENGTH_SHORT).show();
                            buttons.setVisibility(View.GONE);
                            isRemoveModel = false;
                            getDataFromNet();
                        }
                    }
                });
    }


    /**
     * Joins the checked members' ids with commas and cuts the trailing comma. For example, checked
     * ids "a" and "b" give "a,b,", which becomes "a,b". With nothing checked it returns null.
     */
    private String getRemoveUserId() {
        StringBuilder userIds = new StringBuilder();
        for (int i = 0; i < membersListItems.size(); i++) {
            if (membersListItems.get(i).isChecked()) {
                userIds.append(membersListItems.get(i).getUserId() + ",");
            }
        }
        return userIds.length() > 0 ? userIds.substring(0, userIds.length() - 1) : null;
    }

    private TextWatcher search_text_watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit clears the old results first, so results never build up across keystrokes.
            // An empty box leaves the list empty.
            resultListItems.clear();
            searchListAdapter.notifyDataSetChanged();
            if (s.length() > 0) {
                search(s.toString());
            }
        }
    };

    public void search(String search_text) {
        // The text is escaped before compiling, so the pattern matches the literal text. find()
        // makes it a substring match anywhere in the name, so "三" matches "张三". Matching is
        // case-sensitive, and only the currently shown members are searched.
        String regEx = StringUtils.escapeExprSpecialWord(search_text);
        Pattern p = Pattern.compile(regEx);
        Matcher m;
        for (int i = 0; i < membersListItems.size(); i++) {
            m = p.matcher(membersListItems.get(i).getUserName());
            if (m.find()) {
                resultListItems.add(membersListItems.get(i));
            }
        }
        searchListAdapter.notifyDataSetChanged();
    }

    private void setAllUncheck() {
        for (int i = 0; i < membersListItems.size(); i++) {
            membersListItems.get(i).setChecked(false);
        }
    }

    /**
     * Closes the overlay and drops the results and query. Clearing the text also runs the watcher,
     * which clears the results again and skips the search because the text is now empty. Finally
     * it hides the soft keyboard.
     */
    private void dismissSearchView() {
        member_search_view.setVisibility(View.GONE);
        bg_panel.setVisibility(View.GONE);
        isShow = false;
        resultListItems.clear();
        searchContent.setText("");
        SoftInputUtils.closedSoftInput(this);
    }

    /**
     * Bulk-remove confirm dialog. It is built once and shown again later. Its confirm handler
     * reads the selection only when tapped, so reuse always acts on the current checks.
     */
    private AlertDialog showDeleteAlertDialog;

    public void showDeleteAlertDialog() {
        if (showDeleteAlertDialog == null) {
            // show() must come before the window's content is set: the custom layout and
            // full-screen size are applied to the window the dialog has just created.
            showDeleteAlertDialog = new AlertDialog.Builder(this,R.style.SendNoticeDialog).create();
            showDeleteAlertDialog.show();
            Window window = showDeleteAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Tapping the full-screen backdrop dismisses the dialog like the cancel button.
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showDeleteAlertDialog.isShowing()) {
                        showDeleteAlertDialog.dismiss();
                    }
                }
            });
            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("是否移除成员?");
            logout_no.setText("取消");
            logout_yes.setText("确定");
            logout_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showDeleteAlertDialog.isShowing()) {
                        showDeleteAlertDialog.dismiss();
                    }
                }
            });
            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null id string means nothing is checked, so no request is sent; the dialog
                    // closes either way.
                    String userIds = getRemoveUserId();
                    if (userIds != null) {
                        removeClubMember(userIds);
                    }
                    if (showDeleteAlertDialog.isShowing()) {
                        showDeleteAlertDialog.dismiss();
                    }
                }
            });
        } else {
            showDeleteAlertDialog.show();
        }
    }

    private AlertDialog showDeleteAlertDialog002;

    /**
     * Single-member remove confirm, reached from a search result in remove mode. It is built anew
     * each call because the title and the confirm action both capture the given member.
     */
    public void showDeleteAlertDialog002(final ClubMembersListItem member) {
        showDeleteAlertDialog002 = new AlertDialog.Builder(ClubMembersActivity.this, R.style.SendNoticeDialog).create();
        showDeleteAlertDialog002.show();
        Window window = showDeleteAlertDialog002.getWindow();
        window.setContentView(R.layout.app_common_dialog);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
        logout_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showDeleteAlertDialog002.isShowing()) {
                    showDeleteAlertDialog002.dismiss();
                }
            }
        });
        TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
        TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
        TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);
        app_common_dialog_title.setText("是否移除 " + member.getUserName() + " ?");
        logout_no.setText("取消");
        logout_yes.setText("确定");
        logout_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showDeleteAlertDialog002.isShowing()) {
                    showDeleteAlertDialog002.dismiss();
                }
            }
        });
        logout_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search overlay closes before the request, so the refreshed main list is
                // visible when the remove succeeds.
                dismissSearchView();
                removeClubMember(member.getUserId());
                if (showDeleteAlertDialog002.isShowing()) {
                    showDeleteAlertDialog002.dismiss();
                }
            }
        });
    }

    /**
     * Fetches the club detail with loadUser "1"; the member list is read from its user list. Both
     * outcomes close the loading dialog. An error shows the no-network layout over the screen, and
     * success hides it again.
     */
    private void getDataFromNet() {
      ((GetRequest)OkHttpUtils.get(API.ASSOCIATION_DETAIL).params("associationId", associationId)
                .params("loadUser", "1"))
                .execute(new JsonCallback<AssociationDetail>(AssociationDetail.class, getApplicationContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        no_net_layout.setVisibility(View.VISIBLE);
                        closeCommonSendAlertDialog();
                    }

                    @Override
                    public void onSuccess(AssociationDetail associationDetailFromCallback, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        associationDetail=associationDetailFromCallback;
                        // A null body leaves the old lists shown, but still hides the no-network
                        // layout.
                        if(associationDetail!=null){
                            initView();
                        }
                        no_net_layout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Rebuilds all three lists from the server's user list: type 0 goes to normal members and any
     * other type to managers. The shown list is managers first, in server order, then members.
     * Clearing first keeps repeated refetches from duplicating rows.
     */
    private void initView() {
        membersListItems.clear();
        managers.clear();
        normal_members.clear();
        ArrayList<ClubMembersListItem> members = associationDetail.getUserList();
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getType() == 0) {
                //普通用户
                normal_members.add(members.get(i));
            } else {
                managers.add(members.get(i));
            }
        }
        membersListItems.addAll(managers);
        membersListItems.addAll(normal_members);
        adapter.notifyDataSetChanged();
        membersList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No refetch in remove mode, so returning to the screen does not wipe a selection in
        // progress. The flag is reset here, so only a stop that follows the add-member launch acts
        // on it.
        if (!isRemoveModel) {
            getDataFromNet();
        }
        isReshowbool = false;
    }

    /**
     * Set only when the add-member screen is opened. onStop reads it and onResume clears it.
     */
    private boolean isReshowbool = false;

    @Override
    protected void onStop() {
        super.onStop();
        // On leaving for the add-member screen, remove mode is ended and the full list is rebuilt
        // from the last loaded detail, so the screen is not left in a half-selected state. Any
        // checked flags on the items are not cleared here.
        if (isReshowbool) {
            if (buttons.getVisibility() == View.VISIBLE) {
                buttons.setVisibility(View.GONE);
            }
            isRemoveModel = false;
            if (associationDetail != null) {
                initView();
            }
        }
    }
}
