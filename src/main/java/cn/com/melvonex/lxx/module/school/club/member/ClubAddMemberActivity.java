/*
 * Screen that searches users by a typed value, lists the matches and opens a detail screen for a
 * tapped user. Typing updates isSearch and the search button's color, and clearing the box empties
 * the list. Tapping search copies the text into searchValue and calls search(), which sends a GET
 * request and fills the adapter from the parsed reply. showDatas and commonAdapter are kept in
 * step, because the item click handler reads showDatas by the same position the adapter shows. The
 * club id from the launching intent is passed on to the person detail screen.
 */
package cn.com.melvonex.lxx.module.school.club.member;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.GsonUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.address.bean.AddFrendsSearchBean;
import cn.com.melvonex.lxx.module.address.bean.AddFrendsSearchList;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ClubAddMemberActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private EditText search_edit;
    private TextView search;
    private ListView search_result_list;
    private CommonAdapter<AddFrendsSearchBean> commonAdapter;
    private ArrayList<AddFrendsSearchBean> showDatas;
    /**
     * True only while the edit box holds at least one character, and it gates the search button in
     * onClick.
     */
    private boolean isSearch = false;
    /**
     * Set from the edit box at tap time and read by search(), so later typing does not change a
     * request that is already sent.
     */
    private String searchValue = null;
    private Account account;
    /**
     * Stays null when the intent has no "club_id" extra, and it is still forwarded as null in that
     * case.
     */
    private String associationId;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_add_member_activity);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        search_edit = (EditText) findViewById(R.id.search_edit);
        search = (TextView) findViewById(R.id.search);
        search_result_list = (ListView) findViewById(R.id.search_result_list);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        search.setOnClickListener(this);
        search_edit.addTextChangedListener(searchTextWatcher);
    }

    @Override
    protected void init() {
        if (getIntent().hasExtra("club_id")) {
            associationId = getIntent().getStringExtra("club_id");
        }
        account = AccountUtils.getLoginAccount(this);
        showDatas = new ArrayList<AddFrendsSearchBean>();
        // convert shows null names and classes as empty text, and adds the "ID: " prefix only when
        // the user id is non-empty, so a user without an id shows a blank id line.
        commonAdapter = new CommonAdapter<AddFrendsSearchBean>(this, R.layout.address_add_friends_list_item) {
            @Override
            public void convert(ViewHolder holder, AddFrendsSearchBean addFrendsSearchBean, int position) {
                GlideLoader.loadUrl(ClubAddMemberActivity.this, addFrendsSearchBean.getPhoto(), holder.getCircleImageView(R.id.search_add_friends_head), R.mipmap.app_common_list_icon_man);
                holder.setText(R.id.search_add_friends_name, addFrendsSearchBean.getUserName() != null ? addFrendsSearchBean.getUserName() : "");
                holder.setText(R.id.search_add_friends_id, !TextUtils.isEmpty(addFrendsSearchBean.getUserId()) ? "ID: " + addFrendsSearchBean.getUserId() : "");
                holder.setText(R.id.search_add_friends_class, addFrendsSearchBean.getClassName() != null ? addFrendsSearchBean.getClassName() : "");
            }
        };
        search_result_list.setAdapter(commonAdapter);
        search_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with a null bean or an empty user id ignore taps.
                if (showDatas.get(position) != null&&!TextUtils.isEmpty(showDatas.get(position).getUserId())) {
                    //判断点击列表项是否为自己
                    if (!String.valueOf(showDatas.get(position).getUserId()).equals(account.getUserId())) {
                        Intent intent = new Intent(ClubAddMemberActivity.this, PersonDetailsActivity.class);
                        intent.putExtra("userId", showDatas.get(position).getUserId());
                        intent.putExtra("club_id", associationId);
                        startActivity(intent);
                    }else {
                        Intent itt = new Intent(ClubAddMemberActivity.this, AddressMeDetailsActivity.class);
                        itt.putExtra("toUserId", showDatas.get(position).getUserId());
                        startActivity(itt);
                    }
                }
            }
        });
    }

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, deleting the last character makes s empty, so the button turns grey and
            // the old results vanish before a new search is typed.
            if (s.length() > 0) {
                isSearch = true;
                search.setTextColor(Color.parseColor("#25a5ff"));
            } else {
                isSearch = false;
                search.setTextColor(Color.parseColor("#999999"));
                showDatas.clear();
                commonAdapter.clear();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.search:
                // A tap while the box is empty does nothing, because isSearch is false.
                if (isSearch) {
                    searchValue = search_edit.getText().toString();
                    search();
                }
                break;
        }
    }

    private void search() {

        // Uri.encode escapes the value for the query string, so "a b" is sent as "a%20b".
        OkHttpUtils.get(API.Address_add_Search + "?value=" + Uri.encode(searchValue)).execute(new StringCallback(getApplicationContext()) {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // Clears both the list and the adapter before the request goes out, so a failed or
                // empty search leaves no stale rows.
                showDatas.clear();
                commonAdapter.clear();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Toast.makeText(ClubAddMemberActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    AddFrendsSearchList datas = GsonUtils.jsonToBean(s, AddFrendsSearchList.class);
                    // A reply that does not parse gives null here and shows the failure toast. A
                    // non-zero status falls through silently and leaves the list empty.
                    if (datas == null) {
                        Toast.makeText(ClubAddMemberActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
                    } else if (datas.getStatus() == 0) {
                        // If getResult returns null, size() throws and the catch below only prints
                        // the stack trace.
                        if (datas.getResult().size() > 0) {
                            // showDatas now points at the same list the adapter receives, which
                            // keeps click positions aligned with the rows. The keyboard closes
                            // only when there are results.
                            showDatas = datas.getResult();
                            commonAdapter.replaceAll(showDatas);
                            SoftInputUtils.closedSoftInput(ClubAddMemberActivity.this);
                        } else {
                            Toast.makeText(ClubAddMemberActivity.this, "没有符合条件的查询结果！", Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
