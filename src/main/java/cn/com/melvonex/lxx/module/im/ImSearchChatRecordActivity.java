/*
 * Searches the text messages of one conversation for a typed string and lists each match with
 * sender, content and time; tapping a match opens ChatActivity at that message. init reads chatId,
 * binds the adapter to resultData, then calls loadAllMsg so the whole history is in memory. After
 * that, each edit clears resultData, reruns searchRecord and refreshes the adapter. The watcher,
 * the adapter and the item click listener all share resultData, so list positions line up with
 * result entries. Subclasses change only where a tap leads, by overriding jumpToChatActivity.
 */
package cn.com.melvonex.lxx.module.im;

import android.content.Intent;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.StringUtils;
import cn.com.melvonex.lxx.common.utils.TimeUtils;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.im.bean.SearchChatRecordItemBean;
import cn.com.melvonex.lxx.module.im.util.EaseSmileUtils;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImSearchChatRecordActivity extends BaseActivity {

    private EditText searchContent;
    private TextView cancelSearch;
    private ListView searchResult;
    /**
     * Set from the "chatId" extra in init and stays null when the extra is absent.
     */
    protected String chatId;
    private String myPhoto, myName;
    private CommonAdapter<SearchChatRecordItemBean> commonAdapter;
    /**
     * The adapter keeps this exact list instance, so it is only ever cleared and refilled, never
     * reassigned.
     */
    private ArrayList<SearchChatRecordItemBean> resultData = new ArrayList<SearchChatRecordItemBean>();
    private EMConversation conversation;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear happens before the length check, so emptying the search box also empties
            // the list.
            resultData.clear();
            if (s.length() > 0) {
                searchRecord(s.toString());
            }
            commonAdapter.notifyDataSetChanged();
        }
    };

    private void searchRecord(String searchStr) {
        // A cleared chat has no conversation left: nothing to match.
        List<EMMessage> allMsgs = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
        // The pattern is compiled once per search with no flags, so matching is case-sensitive.
        Pattern p = Pattern.compile(StringUtils.escapeExprSpecialWord(searchStr));
        Matcher m;
        for (int i = 0; i < allMsgs.size(); i++) {
            //获取消息类型
            if (EMMessage.Type.TXT == allMsgs.get(i).getType()) {
                EMMessage msg = allMsgs.get(i);
                // Removes expression tokens of the form "[(*:N)]" with 1 to 3 digits, for example
                // "[(*:12)]", so they are never matched and never shown.
                String body = msg.getBody().toString().replaceAll("\\[\\(\\*:[0-9]{1,3}\\)\\]", "");
                // Matching runs on the body string without its first five characters and its last
                // one. A 12-character string leaves indexes 5 through 10.
                m = p.matcher(body.substring(5, body.length() - 1));
                if (m.find()) {
                    SearchChatRecordItemBean searchChatRecordItemBean = new SearchChatRecordItemBean();
                    // For received messages, name and photo come from the message's own
                    // attributes. For sent messages, they come from the logged-in account read in
                    // init.
                    if (msg.direct() == EMMessage.Direct.RECEIVE) {
                        // If the attributes can't be read, the exception is only printed and the
                        // match is still added, without a name or photo.
                        try {
                            searchChatRecordItemBean.setPhotoUrl(msg.getStringAttribute("fromPhoto"));
                            searchChatRecordItemBean.setName(msg.getStringAttribute("fromName"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        searchChatRecordItemBean.setPhotoUrl(myPhoto);
                        searchChatRecordItemBean.setName(myName);
                    }
                    searchChatRecordItemBean.setContent(body.substring(5, body.length() - 1));
                    searchChatRecordItemBean.setTime(msg.getMsgTime());
                    // i is the index in getAllMessages(). It is passed on as "msgPosition", so it
                    // only stays valid if the loaded message list is unchanged.
                    searchChatRecordItemBean.setPosition(i);
                    resultData.add(searchChatRecordItemBean);
                }
            }
        }
        // Shows a toast on every non-empty edit that finds nothing.
        if (resultData == null || (resultData != null && resultData.size() == 0)) {
            Toast.makeText(this, "没有找到相应记录！", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadAllMsg() {
        conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        if (conversation != null) {
            List<EMMessage> msgs = conversation.getAllMessages();
            if (msgs != null && msgs.size() > 0) {
                String msgId = msgs.get(0).getMsgId();
                // Pulls every older message from the database into memory, counting back from the
                // oldest one already loaded. For example, 100 stored messages with 20 loaded asks
                // for 80 more before that first message ID.
                conversation.loadMoreMsgFromDB(msgId, conversation.getAllMsgCount() - msgs.size());
            }
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.im_search_chat_record_activity);
    }

    @Override
    protected void findViewById() {
        searchContent = (EditText) findViewById(R.id.record_search);
        cancelSearch = (TextView) findViewById(R.id.cancel_search_record);
        searchResult = (ListView) findViewById(R.id.record_search_result);

    }

    @Override
    protected void setListener() {
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is read from resultData rather than from the conversation, so
                // clearing the conversation first doesn't affect what is passed on.
                conversation.clear();
                jumpToChatActivity(resultData.get(position));
                finish();
            }
        });
        searchContent.addTextChangedListener(textWatcher);
    }

    /**
     * The base version opens the chat with the matched message's sender name and photo as the chat
     * partner.
     */
    protected void jumpToChatActivity(SearchChatRecordItemBean searchChatRecordItemBean) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("toUserId", chatId);
        intent.putExtra("toName", searchChatRecordItemBean.getName());
        intent.putExtra("toPhoto", searchChatRecordItemBean.getPhotoUrl());
        intent.putExtra("msgPosition", searchChatRecordItemBean.getPosition());
        startActivity(intent);
    }

    @Override
    protected void init() {
        if (getIntent().hasExtra("chatId")) {
            chatId = getIntent().getStringExtra("chatId");
        }
        myPhoto = AccountUtils.getLoginAccount(this).getPhoto();
        myName = AccountUtils.getLoginAccount(this).getUserName();

        commonAdapter = new CommonAdapter<SearchChatRecordItemBean>(this, resultData, R.layout.im_search_record_item_layout) {
            @Override
            public void convert(ViewHolder holder, SearchChatRecordItemBean searchChatRecordItemBean, int position) {
                GlideLoader.loadUrl(mContext, searchChatRecordItemBean.getPhotoUrl(), holder.getCircleImageView(R.id.im_user_photo), R.mipmap.app_common_80_80_default);
                holder.setText(R.id.im_user_name, searchChatRecordItemBean.getName());

                // Only the smiley span appended below ends up displayed: the plain setText is
                // overwritten straight away.
                Spannable span = EaseSmileUtils.getSmiledText(ImSearchChatRecordActivity.this, searchChatRecordItemBean.getContent());
                holder.setText(R.id.msg_content, searchChatRecordItemBean.getContent());
                holder.getTextView(R.id.msg_content).setText("");
                holder.getTextView(R.id.msg_content).append(span);
                holder.setText(R.id.im_msg_time, TimeUtils.getDescriptionTimeFromTimestamp(searchChatRecordItemBean.getTime()));

            }
        };
        searchResult.setAdapter(commonAdapter);
        // Runs after the adapter is set up, so the full history is loaded before the first
        // keystroke can trigger a search.
        loadAllMsg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
