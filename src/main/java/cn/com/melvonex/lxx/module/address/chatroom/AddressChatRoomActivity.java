/*
 * Lists the user's group chats and lets them search the list, open a group's chat, or start
 * creating a new group. Each onResume calls loadData, which fetches the group list over HTTP,
 * replaces chatRoomListData in place and updates the footer count. The search overlay is opened by
 * the search button. Each edit to its text clears searchGroupResultData and refills it by matching
 * against the loaded groups. A tap in either list goes through toGroupChatActivity. Each list is
 * backed by its own ArrayList, and a CommonAdapter holds that list, so the lists are only ever
 * changed in place. The adapters are then notified. init relies on the views and footer that
 * findViewById sets up.
 */
package cn.com.melvonex.lxx.module.address.chatroom;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.common.utils.StringUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.address.chatroom.bean.ChatRoomItemBean;
import cn.com.melvonex.lxx.module.address.chatroom.bean.ChatRoomItemListBean;
import cn.com.melvonex.lxx.module.im.ChatActivity;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

public class AddressChatRoomActivity extends BaseActivity implements View.OnClickListener {
    private ListView group_chat_list;
    private ArrayList<ChatRoomItemBean> chatRoomListData;
    private CommonAdapter<ChatRoomItemBean> chatRoomListAdapter;
    private ImageView back_btn;
    private ImageView create_chat_room;
    private FrameLayout noDataLayout;
    private RelativeLayout search_btn;
    private View bg_panel;
    private LinearLayout group_search_view;
    private EditText search_content;
    private TextView cancel_search;
    private ListView group_search_result;
    private ArrayList<ChatRoomItemBean> searchGroupResultData = new ArrayList<>();
    private CommonAdapter<ChatRoomItemBean> searchGroupResultListAdapter;
    private View footer_view;
    private TextView footer_tips_view;

    /**
     * Compiles the query after passing it through StringUtils.escapeExprSpecialWord, then uses
     * find, so a match anywhere in the name counts and case matters: "ab" matches "Lab group" but
     * not "AB". A null group name is matched as an empty string. Results are appended without
     * clearing, so the caller must clear searchGroupResultData first.
     */
    public void search(String search_text) {
        Pattern p = Pattern.compile(StringUtils.escapeExprSpecialWord(search_text));
        for (int i = 0; i < chatRoomListData.size(); i++) {
            String groupName = chatRoomListData.get(i).getGroupName();
            Matcher m = p.matcher(groupName == null ? "" : groupName);
            if (m.find()) {
                searchGroupResultData.add(chatRoomListData.get(i));
            }
        }
        searchGroupResultListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_chat_room_activity);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        create_chat_room = (ImageView) findViewById(R.id.create_chat_room);
        group_chat_list = (ListView) findViewById(R.id.chat_room_list);
        noDataLayout = (FrameLayout) findViewById(R.id.app_common_nodata);
        // The list shows noDataLayout while the adapter has no rows.
        group_chat_list.setEmptyView(noDataLayout);
        search_btn = (RelativeLayout) findViewById(R.id.search_btn);
        bg_panel = findViewById(R.id.bg_panel);
        group_search_view = (LinearLayout) findViewById(R.id.group_search_view);
        search_content = (EditText) findViewById(R.id.group_search_content);
        cancel_search = (TextView) findViewById(R.id.group_cancel_search);
        group_search_result = (ListView) findViewById(R.id.group_search_result);
        // The footer is only inflated here; init attaches it to the group list, and its TextView
        // later shows the group count.
        footer_view = LayoutInflater.from(AddressChatRoomActivity.this).inflate(R.layout.list_footer_view, null);
        footer_tips_view = (TextView) footer_view.findViewById(R.id.list_footer_view);

    }

    @Override
    protected void setListener() {
        create_chat_room.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        group_chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at index size, so tapping it gives position == size. With 3
                // groups the footer is position 3, and this guard ignores that tap.
                if (position < chatRoomListData.size()) {
                    ChatRoomItemBean chatRoomItemBean = chatRoomListData.get(position);
                    toGroupChatActivity(chatRoomItemBean);

                }
            }
        });
        group_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No footer is added to the search list, so every clickable position maps to an
                // entry in searchGroupResultData.
                ChatRoomItemBean chatRoomItemBean = searchGroupResultData.get(position);
                toGroupChatActivity(chatRoomItemBean);
            }
        });
        search_btn.setOnClickListener(this);
        cancel_search.setOnClickListener(this);
        search_content.addTextChangedListener(textWatcher);
        // Touching the dimmed background closes the search overlay. Returning true consumes the
        // touch so it does not reach the list underneath.
        bg_panel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissSearchView();
                return true;
            }
        });
    }

    /**
     * Hides the overlay and empties the results. setText("") also fires textWatcher, which clears
     * the results again and skips searching because the text length is 0. The keyboard is closed
     * only when it is showing.
     */
    private void dismissSearchView() {
        group_search_view.setVisibility(View.GONE);
        bg_panel.setVisibility(View.GONE);
        searchGroupResultData.clear();
        searchGroupResultListAdapter.notifyDataSetChanged();
        search_content.setText("");
        if (SoftInputUtils.isShowSoftInput(AddressChatRoomActivity.this)) {
            SoftInputUtils.closedSoftInput(AddressChatRoomActivity.this);
        }
    }

    /**
     * Opens ChatActivity with chatType 2 and the group's id, name and logo. This screen then
     * finishes, so going back from the chat does not return to this list.
     */
    private void toGroupChatActivity(ChatRoomItemBean chatRoomItemBean) {
        Intent intent = new Intent(AddressChatRoomActivity.this, ChatActivity.class);
        intent.putExtra("chatType", 2);
        intent.putExtra("toUserId", chatRoomItemBean.getEasemobId());
        intent.putExtra("appGroupId", chatRoomItemBean.getGroupId());
        intent.putExtra("toName", chatRoomItemBean.getGroupName());
        intent.putExtra("toPhoto", chatRoomItemBean.getLogo());
        AddressChatRoomActivity.this.startActivity(intent);
        AddressChatRoomActivity.this.finish();
    }

    @Override
    protected void init() {
        // The list is created once here, and loadData only ever clears and refills it, so
        // chatRoomListAdapter keeps seeing the same object.
        chatRoomListData = new ArrayList<>();
        // The footer is added before setAdapter, which older Android versions require for
        // addFooterView.
        group_chat_list.addFooterView(footer_view);
        group_chat_list.setFooterDividersEnabled(false);
        // Each row shows the group name (empty when null) and the logo. The logo loads through
        // GlideLoader, with the default avatar as the fallback image.
        chatRoomListAdapter = new CommonAdapter<ChatRoomItemBean>(AddressChatRoomActivity.this, chatRoomListData, R.layout.address_chat_room_list_item_layout) {
            @Override
            public void convert(ViewHolder holder, ChatRoomItemBean chatRoomItemBean, int position) {
                if (chatRoomItemBean != null) {
                    holder.setText(R.id.chat_room_name, chatRoomItemBean.getGroupName() == null ? "" : chatRoomItemBean.getGroupName());
                    GlideLoader.loadUrl(AddressChatRoomActivity.this, chatRoomItemBean.getLogo(), holder.getCircleImageView(R.id.chat_room_icon), R.mipmap.personal_user_avator_man);
                }
            }
        };
        group_chat_list.setAdapter(chatRoomListAdapter);

        // Bound to the searchGroupResultData field. search, textWatcher and dismissSearchView all
        // change that list in place, so reassigning the field would cut it off from this adapter.
        searchGroupResultListAdapter = new CommonAdapter<ChatRoomItemBean>(AddressChatRoomActivity.this, searchGroupResultData, R.layout.address_chat_room_list_item_layout) {
            @Override
            public void convert(ViewHolder holder, ChatRoomItemBean chatRoomItemBean, int position) {
                if (chatRoomItemBean != null) {
                    holder.setText(R.id.chat_room_name, chatRoomItemBean.getGroupName() == null ? "" : chatRoomItemBean.getGroupName());
                    GlideLoader.loadUrl(AddressChatRoomActivity.this, chatRoomItemBean.getLogo(), holder.getCircleImageView(R.id.chat_room_icon), R.mipmap.personal_user_avator_man);
                }
            }
        };
        group_search_result.setAdapter(searchGroupResultListAdapter);
    }

    /**
     * Shows a loading dialog and issues a GET tagged with this activity. Both callbacks close the
     * dialog. On error the current list is left unchanged. On success the list is cleared before
     * refilling, so repeated onResume calls never duplicate rows. A missing result shows the
     * no-data layout and leaves the footer text as it was.
     */
    private void loadData() {
        showCommonSendAlertDialog("加载中...", AddressChatRoomActivity.this);
        OkHttpUtils.get(API.IM_GET_GROUP_LIST)
                .tag(this)
                .execute(new JsonCallback<ChatRoomItemListBean>(ChatRoomItemListBean.class, AddressChatRoomActivity.this.getApplicationContext(), 1) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        closeCommonSendAlertDialog();
                    }

                    @Override
                    public void onSuccess(ChatRoomItemListBean groupList, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        chatRoomListData.clear();
                        if (groupList != null && groupList.getResult() != null) {
                            noDataLayout.setVisibility(View.GONE);
                            chatRoomListData.addAll(groupList.getResult());
                            // The count is prefixed to the label, so 5 groups give "5个群聊".
                            footer_tips_view.setText(chatRoomListData.size() + "个群聊");
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        chatRoomListAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.create_chat_room:
                Intent intent = new Intent(AddressChatRoomActivity.this, NewChatRoomActivity.class);
                AddressChatRoomActivity.this.startActivity(intent);
                break;
            // Only makes the overlay and background visible; the input text and results are
            // whatever dismissSearchView last left, which is empty.
            case R.id.search_btn:
                group_search_view.setVisibility(View.VISIBLE);
                bg_panel.setVisibility(View.VISIBLE);
                break;
            case R.id.group_cancel_search:
                dismissSearchView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes a group created through NewChatRoomActivity appear when
        // the user returns here.
        loadData();
    }

    /**
     * A field initializer runs at construction, so this watcher already exists when setListener
     * registers it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit rebuilds the results from scratch. Empty text leaves the results empty
            // instead of matching every group.
            searchGroupResultData.clear();
            searchGroupResultListAdapter.notifyDataSetChanged();
            if (s.length() > 0) {
                search(s.toString());
            }
        }
    };

}
