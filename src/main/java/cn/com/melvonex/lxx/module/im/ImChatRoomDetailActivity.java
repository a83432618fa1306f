/*
 * Shows the settings screen of one group chat and lets the user act on it. On each resume it
 * fetches the group's details from the app server by the group id passed in the intent. It then
 * fills a member grid and shows or hides controls depending on whether the logged-in user created
 * the group. Pin-to-top and do-not-disturb states live in local DAOs. The message-block state is
 * read from and written to the EMClient group manager on worker threads, with reads posted back
 * through the handler. Removing a member and disbanding or leaving the group are HTTP POSTs where
 * only a reply of 0 counts as success. A broadcast receiver registered in init and unregistered in
 * onDestroy closes the screen when the group is destroyed or its conversation deleted.
 */
package cn.com.melvonex.lxx.module.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsDetailsActivity;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.im.adapter.GroupMemberAdapter;
import cn.com.melvonex.lxx.module.im.adapter.OnMemberOperationListener;
import cn.com.melvonex.lxx.module.im.bean.GroupDetailsBean;
import cn.com.melvonex.lxx.module.im.bean.GroupMemberItem;
import cn.com.melvonex.lxx.module.im.chooseperson.IMChoosePersonsActivity;
import cn.com.melvonex.lxx.module.im.db.ConversationToTopDao;
import cn.com.melvonex.lxx.module.im.db.MsgToTopBean;
import cn.com.melvonex.lxx.module.im.db.UserDisturbBean;
import cn.com.melvonex.lxx.module.im.db.UserDisturbDao;
import cn.com.melvonex.lxx.module.im.ui.EaseAlertDialog;
import cn.com.melvonex.lxx.ui.forscrollview.GridViewForScrollView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 聊天室详情
 */
public class ImChatRoomDetailActivity extends BaseActivity implements View.OnClickListener {


    private ImageView back_btn;

    private ScrollView groupDetailView;
    private FrameLayout noData;
    private FrameLayout noNet;
    private GridViewForScrollView member_gridview;
    private RelativeLayout groupName;
    private RelativeLayout search_chat_record;
    private ImageView block_msg_switch;

    /**
     * Mirrors the state of the block switch; only setBlockSwitch writes it, and onClick flips it
     * through that method.
     */
    private boolean isBlock = false;
    private ImageView msg_to_top;
    private TextView clear_chat_record;
    private Button delete_or_out;
    private TextView chat_details_title;
    /**
     * Chat-SDK group id taken from the "toUserId" extra. It serves as the conversation id, as the
     * target of group notices, and as the key of pin-to-top records.
     */
    private String easemobId;


    /**
     * Backing list handed to the adapter once; later fetches clear and refill this same instance,
     * and member removal mutates it, so notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<GroupMemberItem> membersData = new ArrayList<GroupMemberItem>();
    private GroupMemberAdapter groupMemberAdapter;
    /**
     * Set in initView from the fetched creator id; deleteOrLeaveGroup reads it only to choose the
     * progress text.
     */
    private boolean isCreater = false;
    /**
     * App-server group id from the "appGroupId" extra; when it is absent, init loads no local
     * state and getDataFromNet sends no request.
     */
    private String appGroupId;
    private EMConversation conversation;
    /**
     * Time of the last accepted disband/leave click, used to ignore repeats within one second;
     * starting at 0 lets the first click through.
     */
    private long lastClickTime = 0L;
    private boolean isToTop = false;
    /**
     * Last successful server response; it stays null until the first fetch succeeds, which is why
     * the click handlers check it before use.
     */
    private GroupDetailsBean groupDetails;
    /**
     * Written by the worker thread started in initView and read on the handler's thread after the
     * UPDATEBLOCK message arrives.
     */
    private EMGroup emGroup;
    private RelativeLayout groupMsgShieldLayout;
    private RelativeLayout groupMsgDisturbLayout;
    private ImageView group_info_disturb;
    private UserDisturbDao userDisturbDao;
    private UserDisturbBean userDisturbBean;
    /**
     * Replaced with a fresh instance in init when a conversation exists; changeToTop uses
     * whichever instance is current.
     */
    private ConversationToTopDao conversationToTopDao = new ConversationToTopDao();
    private static final int UPDATEBLOCK = 100;
    /**
     * Created during construction, so it delivers to the main thread's looper; it applies the
     * server's block state to the switch once the worker thread has fetched the group.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATEBLOCK:
                    if (emGroup != null) {
                        setBlockSwitch(emGroup.isMsgBlocked());
                    }
                    break;
                default:
                    break;
            }

        }

        ;
    };


    /**
     * Listens for the two broadcasts that make this screen meaningless; called at the start of
     * init and paired with unregisterReceiver in onDestroy.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.com.melvonex.lxx.group_destroy");
        intentFilter.addAction("cn.com.melvonex.lxx.delete.conversation");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Either action closes the screen so it does not keep showing a group or conversation that no
     * longer exists.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("cn.com.melvonex.lxx.group_destroy") || action.equals("cn.com.melvonex.lxx.delete.conversation")) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.im_chat_room_detail_activity);
    }


    @Override
    protected void findViewById() {

        groupDetailView = (ScrollView) findViewById(R.id.group_detail);
        noData = (FrameLayout) findViewById(R.id.app_common_nodata);
        noNet = (FrameLayout) findViewById(R.id.app_common_net);
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        chat_details_title = (TextView) findViewById(R.id.chat_details_title);
        //GridView成员
        member_gridview = (GridViewForScrollView) findViewById(R.id.member_gridview);
        //编辑群名称
        groupName = (RelativeLayout) findViewById(R.id.groupName);
        //查找聊天记录
        search_chat_record = (RelativeLayout) findViewById(R.id.search_chat_record);
        //聊天置顶开关
        msg_to_top = (ImageView) findViewById(R.id.msg_to_top);
        //消息屏蔽开关
        block_msg_switch = (ImageView) findViewById(R.id.shield_msg_switch);
        groupMsgShieldLayout = (RelativeLayout) findViewById(R.id.group_msg_shield_layout);
        //消息免打扰开关
        group_info_disturb = (ImageView) findViewById(R.id.group_info_disturb);
        groupMsgDisturbLayout = (RelativeLayout) findViewById(R.id.group_msg_disturb_layout);
        //清除聊天记录
        clear_chat_record = (TextView) findViewById(R.id.clear_chat_record);
        //删除群并退群
        delete_or_out = (Button) findViewById(R.id.delete_or_out);

    }

    @Override
    protected void setListener() {

        back_btn.setOnClickListener(this);
        block_msg_switch.setOnClickListener(this);
        group_info_disturb.setOnClickListener(this);
        msg_to_top.setOnClickListener(this);
        groupMsgDisturbLayout.setOnClickListener(this);
        groupMsgShieldLayout.setOnClickListener(this);
        clear_chat_record.setOnClickListener(this);
        delete_or_out.setOnClickListener(this);
        groupName.setOnClickListener(this);
        search_chat_record.setOnClickListener(this);
        //监听是否结束删除
        member_gridview.setOnTouchListener(new View.OnTouchListener() {
            float mTouchX = 0;
            float mTouchY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                float currentX = event.getX();
                float currentY = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchX = currentX;
                        mTouchY = currentY;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: down at (10, 10) and up at (11, 10.5) gives offsets 1 and 0.5,
                        // both under 2, so delete mode ends; an up at (13, 10) gives 3 and counts
                        // as a drag.
                        if (Math.abs(mTouchX - currentX) < 2 && Math.abs(mTouchY - currentY) < 2) {
                            //结束删除
                            if (groupMemberAdapter.isDeleteMode) {
                                groupMemberAdapter.isDeleteMode = false;
                                groupMemberAdapter.notifyDataSetChanged();
                            }
                        }
                        // Clears the stored start point so the next gesture measures from its own
                        // ACTION_DOWN.
                        mTouchX = 0;
                        mTouchY = 0;
                        break;
                }

                // Reports every event as handled, so the grid's own onTouchEvent is not called for
                // touches that reach this listener.
                return true;
            }
        });
    }

    /**
     * Reads both ids from the intent and restores the do-not-disturb and pin-to-top switches from
     * local storage before any network data arrives.
     */
    @Override
    protected void init() {
        registerReceiver();
        //获取群Id
        if (getIntent().hasExtra("appGroupId")) {
            appGroupId = getIntent().getStringExtra("appGroupId");
        }
        //环信群Id
        if (getIntent().hasExtra("toUserId")) {
            easemobId = getIntent().getStringExtra("toUserId");
        }
        // All local state lookups depend on the app group id; without it both switches keep their
        // layout defaults.
        if (appGroupId != null) {
            if (userDisturbDao == null) {
                userDisturbDao = new UserDisturbDao();
            }
            conversation = EMClient.getInstance().chatManager().getConversation(easemobId);
            if (conversation != null) {
                // Looks up the record with chat type 1. When none exists, a bean with status 1 is
                // built in memory only and is not stored here.
                userDisturbBean = userDisturbDao.getUserDisturbBean(conversation.conversationId(), 1);
                if (userDisturbBean == null) {
                    userDisturbBean = new UserDisturbBean();
                    userDisturbBean.setConversation_id(conversation.conversationId());
                    userDisturbBean.setDisturb_status(1);
                    userDisturbBean.setChat_type(1);
                }
            }
            //消息免打扰开关
            if (userDisturbBean != null && userDisturbBean.getDisturb_status() == 0) {
                group_info_disturb.setBackgroundResource(R.mipmap.app_common_switch_on);
            } else {
                group_info_disturb.setBackgroundResource(R.mipmap.app_common_switch_off);
            }

            if (conversation != null) {
                conversationToTopDao = new ConversationToTopDao();
                MsgToTopBean msgToTopBean = conversationToTopDao.getMsgToTop(conversation.conversationId());
                if (msgToTopBean != null) {
                    // Only the string "1" marks the chat as pinned; any other value leaves isToTop
                    // false and the switch as laid out.
                    if (msgToTopBean.getIsToTop().equals("1")) {
                        isToTop = true;
                        changeToTopView(isToTop);
                    }
                }
            }

        }
    }


    /**
     * 改变置顶
     */
    private void changeToTop(int toTopStatus) {
        // Upserts the pin record keyed by the SDK group id, storing the status as "0" or "1" with
        // the current time in milliseconds. The insert and update results are tested, but neither
        // branch does anything.
        MsgToTopBean msgToTopBean = conversationToTopDao.getMsgToTop(easemobId);
        if (msgToTopBean == null) {
            msgToTopBean = new MsgToTopBean();
            msgToTopBean.setConversationId(easemobId);
            msgToTopBean.setIsToTop(String.valueOf(toTopStatus));
            msgToTopBean.setTime(String.valueOf(System.currentTimeMillis()));
            long result = conversationToTopDao.insertMsgToTop(msgToTopBean);
            if (result != -1) {// 插入成功

            }
        } else {
            msgToTopBean.setIsToTop(String.valueOf(toTopStatus));
            msgToTopBean.setTime(String.valueOf(System.currentTimeMillis()));
            int result = conversationToTopDao.updateMsgToTop(msgToTopBean);
            if (result == 1) {
                // 更新成功
            }
        }
    }

    /**
     * 改变置顶按钮
     */
    private void changeToTopView(boolean isToTop) {
        if (isToTop) {
            msg_to_top.setBackgroundResource(R.mipmap.app_common_switch_on);
        } else {
            msg_to_top.setBackgroundResource(R.mipmap.app_common_switch_off);
        }
    }


    /**
     * 得到网络数据
     */
    private void getDataFromNet() {
        // Skips the request for a null or empty group id; because onResume calls this, returning
        // from the add-member or rename screens refetches and redraws everything.
        if (appGroupId != null && appGroupId.length() > 0) {
            showCommonSendAlertDialog("\u52a0\u8f7d\u4e2d...", this);
            OkHttpUtils.get(API.IM_GET_GROUP_DETAILS).tag(this)
                    .params("groupId", appGroupId)
                    .params("loadUser", "1")
                    .execute(new JsonCallback<GroupDetailsBean>(GroupDetailsBean.class,
                            getApplicationContext(), 0) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // A failed request shows the no-network panel and leaves the details
                            // view as it was.
                            noNet.setVisibility(View.VISIBLE);
                            closeCommonSendAlertDialog();
                        }

                        @Override
                        public void onSuccess(GroupDetailsBean groupDetailsBean, Call call, Response response) {
                            // Stores the response before parsing, since parseNetData, initView and
                            // the click handlers all read groupDetails.
                            groupDetails = groupDetailsBean;
                            parseNetData();
                        }
                    });
        }
    }

    private void parseNetData() {


        // A null body shows the no-data panel instead; the loading dialog is closed in both
        // branches.
        if (groupDetails != null) {
            //成员的详细信息
            membersData.clear();
            membersData.addAll(groupDetails.getGroupUserList());
            // The adapter is built only on the first successful fetch, so the creator id and
            // public flag it receives come from that first response.
            if (groupMemberAdapter == null) {
                // The public flag maps 1 to true and any other value to false.
                groupMemberAdapter = new GroupMemberAdapter(ImChatRoomDetailActivity.this, groupDetails.getCreateUserId(), membersData, groupDetails.getIsPublic() == 1 ? true : false, new OnMemberOperationListener() {
                    @Override
                    public void clickAddMember() {
                        //跳转到添加成员页面
                        Intent intent = new Intent(ImChatRoomDetailActivity.this, IMChoosePersonsActivity.class);
                        //群的服务器Id
                        intent.putExtra("groupId", appGroupId);
                        //群的环信id
                        intent.putExtra("toUserId", easemobId);
                        intent.putExtra("groupName", groupDetails.getGroupName());
                        intent.putExtra("groupPhoto", groupDetails.getLogo());
                        intent.putExtra("appGroupId", appGroupId);
                        startActivity(intent);
                    }

                    @Override
                    public void deleteMember(GroupMemberItem groupMemberItem) {
                        // The creator can never be removed: a delete request for an item whose
                        // user id equals the creator id is ignored.
                        if (!groupMemberItem.getUserId().equals(groupDetails.getCreateUserId())) {
                            deleteGroupMember(groupMemberItem);
                        }
                    }
                });
                // Another member's avatar opens the friend details screen, while the user's own
                // avatar opens the self details screen.
                groupMemberAdapter.setAvatarClickedCallback(new GroupMemberAdapter.AvatarClickedCallback() {
                    @Override
                    public void onAvatarClicked(String userId) {
                        Intent intent = new Intent(ImChatRoomDetailActivity.this, AddressAddFriendsDetailsActivity.class);
                        intent.putExtra("toUserId", userId);
                        startActivity(intent);
                    }

                    @Override
                    public void onAvatarMeClicked(String userId) {
                        Intent intent = new Intent(ImChatRoomDetailActivity.this, AddressMeDetailsActivity.class);
                        intent.putExtra("toUserId", userId);
                        startActivity(intent);
                    }
                });
                member_gridview.setAdapter(groupMemberAdapter);
            }
            groupMemberAdapter.notifyDataSetChanged();
            initView();
        } else {
            noData.setVisibility(View.VISIBLE);
        }
        closeCommonSendAlertDialog();
    }

    /**
     * 把群成员从群里踢出
     */
    private void deleteGroupMember(final GroupMemberItem groupMemberItem) {
        // Posts the group id and the member's user id; the progress dialog opens in onBefore,
        // before the request is sent.
        OkHttpUtils.post(API.IM_DELETE_GROUP_MEMBER).tag(this)
                .params("groupId", appGroupId)
                .params("userId", groupMemberItem.getUserId())
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showCommonSendAlertDialog("\u79fb\u9664\u4e2d...", ImChatRoomDetailActivity.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(ImChatRoomDetailActivity.this, "\u79fb\u9664\u6210\u5458\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        closeCommonSendAlertDialog();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        // Only a reply of 0 counts as success; any other value closes the dialog
                        // and leaves the list unchanged.
                        if (integer.equals(0)) {
                            // Removes the member locally rather than refetching, then tells the
                            // group through a chat message so other clients see the change.
                            membersData.remove(groupMemberItem);
                            groupMemberAdapter.notifyDataSetChanged();
                            noticeAllGroupMembers(groupMemberItem.getUserName() + "\u88ab\u79fb\u9664\u51fa\u7fa4\u804a");
                        }
                    }
                });
    }


    /**
     * Sends a text message to the SDK group carrying the group's name, logo and app id, and the
     * sender's name, id and photo from the logged-in account. It is flagged with em_is_tips and
     * special_message. Requires groupDetails to be non-null.
     */
    private void noticeAllGroupMembers(String content) {
        EMMessage msg = EMMessage.createTxtSendMessage(content, easemobId);
        // Sets the chat type to GroupChat so the recipient id is treated as a group.
        msg.setChatType(EMMessage.ChatType.GroupChat);
        msg.setAttribute("groupName", groupDetails.getGroupName());
        msg.setAttribute("groupPhoto", groupDetails.getLogo());
        msg.setAttribute("appGroupId", appGroupId);
        msg.setAttribute("fromName", AccountUtils.getLoginAccount(this).getUserName());
        msg.setAttribute("fromUserId", AccountUtils.getLoginAccount(this).getUserId());
        msg.setAttribute("fromPhoto", AccountUtils.getLoginAccount(this).getPhoto());
        msg.setAttribute("em_is_tips", true);
        msg.setAttribute("special_message", true);
        EMClient.getInstance().chatManager().sendMessage(msg);
    }

    /**
     * Applies the fetched details to the header and controls, and starts the background read of
     * the block state.
     */
    private void initView() {

        chat_details_title.setText(groupDetails.getGroupName());
        //群的屏蔽/开启消息提醒
        new Thread(new Runnable() {
            public void run() {
                try {
                    emGroup = EMClient.getInstance().groupManager().getGroupFromServer(easemobId);
                    handler.sendEmptyMessage(UPDATEBLOCK);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // The creator gets the rename row, the disband label and no block row; other members get
        // the leave label and no rename row.
        if (groupDetails.getCreateUserId().equals(AccountUtils.getLoginAccount(ImChatRoomDetailActivity.this).getUserId())) {
            isCreater = true;
            groupName.setVisibility(View.VISIBLE);
            delete_or_out.setText("\u89e3\u6563\u7fa4\u804a");
            groupMsgShieldLayout.setVisibility(View.GONE);
        } else {
            isCreater = false;
            groupName.setVisibility(View.GONE);
            delete_or_out.setText("\u9000\u51fa\u7fa4\u804a");
        }
        // The details view is revealed only here, after the first successful fetch has been
        // applied.
        groupDetailView.setVisibility(View.VISIBLE);
    }


    /**
     * 改变屏蔽按钮状态
     */
    private void setBlockSwitch(boolean is_block_msg) {
        // Keeps drawable, flag and layout in step: while messages are blocked, the do-not-disturb
        // row is hidden because it has no effect.
        if (is_block_msg) {
            block_msg_switch.setBackgroundResource(R.mipmap.app_common_switch_on);
            isBlock = true;
            groupMsgDisturbLayout.setVisibility(View.GONE);
        } else {
            block_msg_switch.setBackgroundResource(R.mipmap.app_common_switch_off);
            isBlock = false;
            groupMsgDisturbLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清空所有聊天记录
     */
    protected void emptyHistory() {
        // Asks for confirmation first; on confirm, it clears every locally stored message of the
        // group conversation, and a cancel changes nothing.
        String st = getResources().getString(R.string.Whether_to_empty_all_chats);
        new EaseAlertDialog(this, st, null, null, new EaseAlertDialog.AlertDialogUser() {
            @Override
            public void onResult(boolean confirmed, Bundle bundle) {
                if (confirmed) {
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(easemobId, EMConversation.EMConversationType.GroupChat);
                    if (conversation != null) {
                        conversation.clearAllMessages();
                    }
                }
            }
        }, true).show();
    }


    /**
     * Pushes the chosen block state to the chat SDK on a new thread, since the group manager calls
     * go to the server.
     */
    private void setIsBlock(final boolean isBlock) {
        if (isBlock) {
            //群的屏蔽消息提醒
            BlockThread blockThread = new BlockThread();
            new Thread(blockThread).start();
        } else {
            //群的开启消息提醒
            NoblockThread noblockThread = new NoblockThread();
            new Thread(noblockThread).start();
        }
    }

    @Override
    public void onClick(View v) {
        // Routes every registered click; ids without a case do nothing.
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.groupName:
                // Both navigation cases wait for groupDetails, because the target screens need its
                // name and logo.
                if (groupDetails != null) {
                    //编辑群名称
                    Intent intent = new Intent(ImChatRoomDetailActivity.this, IMEidtGroupNameActivity.class);
                    intent.putExtra("appGroupId", appGroupId);
                    intent.putExtra("easeGroupId", easemobId);
                    intent.putExtra("groupName", groupDetails.getGroupName());
                    intent.putExtra("logo", groupDetails.getLogo());
                    startActivity(intent);
                }
                break;
            case R.id.search_chat_record:
                if (groupDetails != null) {
                    Intent intent = new Intent(this, SearchChatRoomRecordActivity.class);
                    intent.putExtra("chatId", easemobId);
                    intent.putExtra("appGroupId", appGroupId);
                    intent.putExtra("groupName", groupDetails.getGroupName());
                    intent.putExtra("groupAvator", groupDetails.getLogo());
                    startActivity(intent);
                }
                break;
            case R.id.clear_chat_record:
                emptyHistory();
                break;
            case R.id.msg_to_top:
                // Flips the pin state, persists it as 0 or 1, and then redraws the switch.
                if (isToTop) {
                    isToTop = false;
                    changeToTop(0);
                    changeToTopView(false);
                } else {
                    isToTop = true;
                    changeToTop(1);
                    changeToTopView(true);
                }
                break;
            case R.id.shield_msg_switch:
                // setBlockSwitch flips isBlock first, so setIsBlock receives the new value. The
                // switch changes before the server call, and if that call throws, the switch keeps
                // the new state.
                setBlockSwitch(isBlock ? false : true);
                setIsBlock(isBlock);
                break;
            case R.id.group_info_disturb:
                //消息免打扰开关
                if (userDisturbBean == null) {
                    break;
                }
                // Status 1 becomes 0, which turns do-not-disturb on; status 0 becomes 1, which
                // turns it off. Each change is written through the DAO right away.
                if (1 == userDisturbBean.getDisturb_status()) {
                    // 开启消息免打扰
                    userDisturbBean.setDisturb_status(0);
                    userDisturbDao.updateDisturbBean(userDisturbBean);
                    group_info_disturb.setBackgroundResource(R.mipmap.app_common_switch_on);
                } else {
                    // 关闭消息免打扰
                    userDisturbBean.setDisturb_status(1);
                    userDisturbDao.updateDisturbBean(userDisturbBean);
                    group_info_disturb.setBackgroundResource(R.mipmap.app_common_switch_off);
                }
                break;
            case R.id.delete_or_out:
                // Example: clicks at 5000 ms and 5600 ms are 600 apart, which is not over 1000, so
                // the second is ignored; a click at 6100 ms is 1100 after the last accepted one,
                // so it proceeds and becomes the new reference.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    deleteOrLeaveGroup();
                }
                break;
        }
    }

    /**
     * Disbanding and leaving share one endpoint and send only the group id.
     */
    private void deleteOrLeaveGroup() {
        OkHttpUtils.post(API.IM_DELETE_OR_LEAVE_GROUP).tag(this)
                .params("groupId", appGroupId)
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Picks the progress text from isCreater, which initView set from the last
                        // fetch.
                        if (isCreater) {
                            showCommonSendAlertDialog("\u89e3\u6563\u4e2d...", ImChatRoomDetailActivity.this);
                        } else {
                            showCommonSendAlertDialog("\u9000\u51fa\u4e2d...", ImChatRoomDetailActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeCommonSendAlertDialog();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        // On reply 0 it marks all messages read and deletes the local conversation
                        // together with its messages, then finishes with result 1 for the caller.
                        // Any other reply just closes the dialog, and the screen stays open.
                        if (integer.equals(0)) {
                            if (conversation != null) {
                                conversation.markAllMessagesAsRead();
                                EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
                            }
                            setResult(1);
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        // Refetches on every resume so that members, name and logo reflect changes made on other
        // screens.
        super.onResume();
        getDataFromNet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that init registered.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Blocks group messages using the SDK group id from the fetched details; any exception ends
     * the run silently.
     */
    private class BlockThread implements Runnable {
        @Override
        public void run() {
            try {
                EMClient.getInstance().groupManager().blockGroupMessage(groupDetails.getEasemobId());
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Counterpart of BlockThread that unblocks group messages; it likewise ends silently on any
     * exception.
     */
    private class NoblockThread implements Runnable {
        @Override
        public void run() {
            try {
                EMClient.getInstance().groupManager().unblockGroupMessage(groupDetails.getEasemobId());
            } catch (Exception e) {
                return;
            }
        }
    }
}
