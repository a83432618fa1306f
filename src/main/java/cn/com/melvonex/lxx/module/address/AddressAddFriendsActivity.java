/*
 * Searches for users by a typed term and lists the matches, opening a profile page when a row is
 * tapped. A text watcher enables the search button while the box is non-empty and clears the list
 * when it becomes empty. The search sends the URL-encoded term as a GET query, clears old rows
 * before the request, and on success replaces both showDatas and the adapter contents with the
 * server's list, so row positions in the item click handler index the same data the adapter
 * displays. Tapping a row compares its user id with the logged-in account to choose between the
 * other-user detail page and the user's own detail page.
 */
package cn.com.melvonex.lxx.module.address;

import android.content.Intent;
import android.graphics.Color;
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
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.bean.AddFrendsSearchBean;
import cn.com.melvonex.lxx.module.address.bean.AddFrendsSearchList;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 添加好友
 */
public class AddressAddFriendsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView app_common_back;
    private TextView app_common_title;
    private EditText search_friends_edit;//查找好友
    private TextView search_friends;
    private ListView search_friends_list;

    /**
     * True only while the search box holds text; onClick ignores the search button otherwise.
     */
    private boolean isSearch = false;
    private CommonAdapter<AddFrendsSearchBean> commonAdapter;
    /**
     * Backing list for row clicks; reassigned to the server's result list on each successful
     * search.
     */
    private ArrayList<AddFrendsSearchBean> showDatas;

    private Account account;
    private ImageView search_nodata_image;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_add_friends);
    }
    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        search_friends_edit = (EditText) findViewById(R.id.search_friends_edit);
        search_friends = (TextView) findViewById(R.id.search_friends);
        search_friends_list = (ListView) findViewById(R.id.search_friends_list);
        search_nodata_image = (ImageView) findViewById(R.id.search_nodata_image);
    }
    @Override
    protected void setListener() {
       app_common_back.setOnClickListener(this);
       search_friends.setOnClickListener(this);
       search_friends_edit.addTextChangedListener(searchTextWatcher);
    }
    @Override
    protected void init() {
        app_common_title.setText("查找好友");
        // Item clicks compare against this account's user id, so a logged-in account is expected
        // here.
        account = AccountUtils.getLoginAccount(this);
        showDatas = new ArrayList<>();
        commonAdapter = new CommonAdapter<AddFrendsSearchBean>(this, R.layout.address_add_friends_list_item) {
            @Override
            public void convert(ViewHolder holder, final AddFrendsSearchBean addFrendsSearchBean, int position) {
                // Binds one result row: photo with a default icon while loading or when missing,
                // name and class shown as empty when null, and the id shown as "ID: " plus the id
                // only when it is non-empty.
                GlideLoader.loadUrl(AddressAddFriendsActivity.this,addFrendsSearchBean.getPhoto(),holder.getCircleImageView(R.id.search_add_friends_head),R.mipmap.app_common_list_icon_man);
                holder.setText(R.id.search_add_friends_name,addFrendsSearchBean.getUserName()!=null?addFrendsSearchBean.getUserName():"");
                holder.setText(R.id.search_add_friends_id,!TextUtils.isEmpty(addFrendsSearchBean.getUserId())?"ID: "+addFrendsSearchBean.getUserId():"");
                holder.setText(R.id.search_add_friends_class,addFrendsSearchBean.getClassName()!=null?addFrendsSearchBean.getClassName():"");
            }
        };
        search_friends_list.setAdapter(commonAdapter);
        search_friends_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rows without a user id do nothing; otherwise the id decides which detail page
                // opens, both receiving it as "toUserId".
                if (showDatas.get(position)!=null && !TextUtils.isEmpty(showDatas.get(position).getUserId())){
                    // Tapping one's own entry opens the self-detail page instead of the add-friend
                    // detail page.
                    if (!String.valueOf(showDatas.get(position).getUserId()).equals(account.getUserId())) {
                        Intent intent = new Intent(AddressAddFriendsActivity.this, AddressAddFriendsDetailsActivity.class);
                        intent.putExtra("toUserId", showDatas.get(position).getUserId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddressAddFriendsActivity.this, AddressMeDetailsActivity.class);
                        intent.putExtra("toUserId", showDatas.get(position).getUserId());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    //用于监听搜索按钮是否可以点击
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Color signals the button state: blue when searching is allowed, grey when not.
            if(s.length()>0){
                //可以搜索
                isSearch = true;
                search_friends.setTextColor(Color.parseColor("#25a5ff"));
            }else{
                //不可以搜索
                isSearch = false;
                search_friends.setTextColor(Color.parseColor("#999999"));
                //清空搜索结果
                showDatas.clear();
                commonAdapter.clear();
                search_nodata_image.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_friends:
               if(isSearch){
                  //搜索
                   searchFrends();
               }
                break;
            case R.id.app_common_back:
                finish();
                break;
        }
    }

    private void searchFrends(){
        // The term is sent exactly as typed, without trimming, so a box holding only spaces still
        // triggers a search.
        String value = TextUtils.isEmpty(search_friends_edit.getText().toString())?"":search_friends_edit.getText().toString();
        //搜索内容编码后再拼接到地址中
        try {
            // Encoding keeps the term inside one query value: "a b" becomes "a+b" and "&" becomes
            // "%26", so it cannot split the URL's parameters.
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The term is appended to the URL by hand while type is added through params.
        OkHttpUtils.get(API.Address_Search_Friends+"?value="+value)
                .tag(this)
                .params("type","0")
                .execute(new JsonCallback<AddFrendsSearchList>(AddFrendsSearchList.class,getApplicationContext(),1) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Clearing before the request means a failed search leaves an empty list
                        // rather than the previous results.
                        showDatas.clear();
                        commonAdapter.clear();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(AddressAddFriendsActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(AddFrendsSearchList datas, Call call, Response response) {
                        // A non-empty result fills the list and hides the keyboard; an empty or
                        // null result shows the no-result image and leaves the list empty.
                        if(datas!=null && datas.getResult().size()>0){
                            search_nodata_image.setVisibility(View.GONE);
                            // Replacing showDatas along with the adapter keeps click positions
                            // aligned with the displayed rows.
                            showDatas = datas.getResult();
                            commonAdapter.replaceAll(showDatas);
                            //隐藏软键盘
                            SoftInputUtils.closedSoftInput(AddressAddFriendsActivity.this);
                        }else {
                            search_nodata_image.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
