/*
 * Lets the logged-in user search other users by a typed value and open one result's detail screen,
 * while showing the names of children already linked to the account. init builds the list adapter
 * and starts the linked-children request, whose success fills the label through showChilds. Typing
 * toggles isSearch through the text watcher, and only a non-empty field lets the search button
 * send a request; its results replace both showDatas and the adapter contents. Clearing the field
 * empties the results and can bring the linked-children label back.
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
import cn.com.melvonex.lxx.module.address.bean.Child;
import cn.com.melvonex.lxx.module.address.bean.ListChildResponse;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 关联小孩
 */

public class AddressAddParentsActivity extends BaseActivity implements View.OnClickListener {

    private ListView search_friends_list;
    private TextView app_common_title, search_friends, search_relate;
    private ImageView app_common_back, search_nodata_image;
    /**
     * Item clicks index into this list by position, so it must hold the same items, in the same
     * order, as the adapter; every path that changes one also changes the other.
     */
    private ArrayList<AddFrendsSearchBean> showDatas;
    private EditText search_friends_edit;
    /**
     * Set by the text watcher and true only while the search field holds at least one character;
     * the search button checks it before sending anything.
     */
    private boolean isSearch = false;
    /**
     * Captured from the field at the moment the search button is tapped and sent as the value
     * parameter.
     */
    private String searchValue = null;
    private CommonAdapter<AddFrendsSearchBean> commonAdapter;
    private Account account;
    /**
     * Children linked to the account, filled by listChilds; it stays null until that request
     * succeeds, which the watcher and showChilds both check for.
     */
    private ArrayList<Child> childs;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_add_friends);
    }

    @Override
    protected void findViewById() {

        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        search_nodata_image = (ImageView) findViewById(R.id.search_nodata_image);
        app_common_title = (TextView) findViewById(R.id.app_common_title);

        search_friends_edit = (EditText) findViewById(R.id.search_friends_edit);
        search_friends = (TextView) findViewById(R.id.search_friends);
        search_friends_list = (ListView) findViewById(R.id.search_friends_list);
        search_relate = (TextView) findViewById(R.id.search_relate);
    }


    @Override
    protected void setListener() {
        // Uses the views looked up in findViewById, so that lookup has to run first or these calls
        // hit null fields.
        app_common_back.setOnClickListener(this);
        search_friends.setOnClickListener(this);
        search_friends_edit.addTextChangedListener(searchTextWatcher);
    }

    @Override
    protected void init() {

        app_common_title.setText("关联小孩");
        // Read only in the item click handler, which assumes a logged-in account to compare ids
        // against.
        account = AccountUtils.getLoginAccount(this);
        showDatas = new ArrayList<>();
        commonAdapter = new CommonAdapter<AddFrendsSearchBean>(this,
                R.layout.address_add_friends_list_item) {
            @Override
            public void convert(ViewHolder holder, AddFrendsSearchBean addFrendsSearchBean, int position) {
                // Null names and class names render as blank text, and the ID row drops its prefix
                // entirely when the id is empty.
                GlideLoader.loadUrl(AddressAddParentsActivity.this, addFrendsSearchBean.getPhoto(), holder.getCircleImageView(R.id.search_add_friends_head), R.mipmap.app_common_list_icon_man);
                holder.setText(R.id.search_add_friends_name, addFrendsSearchBean.getUserName() != null ? addFrendsSearchBean.getUserName() : "");
                holder.setText(R.id.search_add_friends_id, !TextUtils.isEmpty(addFrendsSearchBean.getUserId()) ? "ID: " + addFrendsSearchBean.getUserId() : "");
                holder.setText(R.id.search_add_friends_class, addFrendsSearchBean.getClassName() != null ? addFrendsSearchBean.getClassName() : "");
            }
        };
        search_friends_list.setAdapter(commonAdapter);

        search_friends_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens details only for a non-null row whose user id is non-empty and differs
                // from the account's own, so tapping your own entry does nothing. The id goes out
                // as a String extra, which the detail screen parses to a long.
                if (showDatas.get(position) != null && !TextUtils.isEmpty(showDatas.get(position).getUserId()) && !String.valueOf(showDatas.get(position).getUserId()).equals(account.getUserId())) {
                    Intent intent = new Intent(AddressAddParentsActivity.this, AddressAddParentsDetailsActivity.class);
                    intent.putExtra("userId", showDatas.get(position).getUserId());
                    startActivity(intent);
                }
            }
        });

        listChilds();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_friends:
                // 点击搜索事件
                if (isSearch) {
                    searchValue = search_friends_edit.getText().toString();
                    searchFrends();
                }
                break;
            case R.id.app_common_back:
                // 返回
                finish();
                break;
        }
    }

    private void searchFrends() {

        // type is fixed to 1 for this search, and tag(this) labels the request with this activity.
        OkHttpUtils.get(API.Address_Search_Friends)
                .tag(this)
                .params("value", searchValue)
                .params("type", "1")
                .execute(new JsonCallback<AddFrendsSearchList>(AddFrendsSearchList.class, getApplicationContext(), 1) {

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed request only shows the empty-state image and a toast; the list
                        // was already cleared in onBefore.
                        search_nodata_image.setVisibility(View.VISIBLE);
                        Toast.makeText(AddressAddParentsActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(AddFrendsSearchList datas, Call call, Response response) {
                        // Results replace the list only when there is at least one; an empty
                        // result leaves the list cleared by onBefore and shows the empty-state
                        // image. The keyboard closes only after a hit.
                        if (datas != null && datas.getResult().size() > 0) {
                            search_nodata_image.setVisibility(View.GONE);
                            // showDatas is pointed at the response list so click positions line up
                            // with the rows the adapter now shows.
                            showDatas = datas.getResult();
                            commonAdapter.replaceAll(showDatas);
                            SoftInputUtils.closedSoftInput(AddressAddParentsActivity.this);
                        } else {
                            search_nodata_image.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Old results are cleared before the request goes out, so a slow or failed
                        // search never leaves stale rows for clicks to index into.
                        showDatas.clear();
                        commonAdapter.clear();
                    }
                });
    }

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Any non-empty text enables searching, colours the button as active and hides the
            // linked-children label.
            if (s.length() > 0) {

                isSearch = true;
                search_friends.setTextColor(Color.parseColor("#25a5ff"));
                search_relate.setVisibility(View.GONE);
            } else {
                // Emptying the field greys the button, disables searching and discards the current
                // results. The linked-children label returns only if at least one child is known,
                // and in that case the empty-state image is hidden too.
                isSearch = false;
                search_friends.setTextColor(Color.parseColor("#999999"));
                showDatas.clear();
                commonAdapter.clear();
                if (childs != null && childs.size() > 0) {
                    search_relate.setVisibility(View.VISIBLE);
                    if (search_nodata_image.getVisibility() == View.VISIBLE) {
                        search_nodata_image.setVisibility(View.GONE);
                    }
                }

            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    public void listChilds() {
        // optionSchool is fixed to 1. Errors are ignored, so after a failure childs stays null and
        // the label never appears.
        OkHttpUtils.get(API.ASKFORLEAVE_LISTCHILDS)
                .tag(this)
                .params("optionSchool", "1")
                .execute(new JsonCallback<ListChildResponse>(ListChildResponse.class, getApplicationContext(), 1) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                    }

                    @Override
                    public void onSuccess(ListChildResponse bean, Call call, Response response) {
                        if (bean != null) {
                            // A null result list leaves showChilds with nothing to display.
                            childs = bean.getResult();
                            showChilds();
                        }

                    }
                });
    }

    /**
     * Builds the prefix followed by the children's names with a separator between them; for
     * example, children A, B and C give prefix + "A、B、C". With a null or empty list it does
     * nothing, so the label keeps its current text and visibility.
     */
    public void showChilds() {
        if (childs != null && childs.size() > 0) {
            StringBuilder childNames = new StringBuilder();
            childNames.append("当前已关联：");
            for (int i=0; i < childs.size(); i++){
                childNames.append(childs.get(i).getUserName());
                // The separator goes between names only: with three children it is added for i = 0
                // and 1 but not for 2.
                if(i < (childs.size() - 1)){
                    childNames.append("、");
                }
            }
            search_relate.setText(childNames.toString());
            search_relate.setVisibility(View.VISIBLE);
        }
    }

}
