/*
 * Lets the user type a class id and look that class up over the network, then opens
 * AddClassDetailsActivity with the class name, id and adviser name when a result comes back. The
 * text watcher keeps isSearch and the search button colour in step with whether the box holds
 * text. A tap on search checks isSearch, then the network, and only then calls searchClass.
 * searchClass reads searchValue, so onClick fills it first. When the details screen returns result
 * 7890 for request 123, this screen closes as well.
 */
package cn.com.melvonex.lxx.module.school.addclass;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.address.bean.AddClassSearchBean;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 查找班级
 */

public class AddClassActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back_btn;
    private EditText search_class_edt;
    private TextView search_btn;
    private ImageView search_nodata_image;

    //搜索时编辑框是否有内容
    private boolean isSearch = false;

    /**
     * Holds the box text captured at the moment search is tapped; searchClass sends it as the
     * classId parameter.
     */
    private String searchValue = null;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_add_class);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        search_class_edt = (EditText) findViewById(R.id.search_class_edit);
        search_btn = (TextView) findViewById(R.id.search_class);
        search_nodata_image = (ImageView) findViewById(R.id.search_nodata_image);
    }

    /**
     * These calls use the views assigned in findViewById, so that method must have run first or
     * they throw NullPointerException.
     */
    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        search_class_edt.addTextChangedListener(searchTextWatcher);
    }

    @Override
    protected void init() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                SoftInputUtils.closedSoftInput(this);
                this.finish();
                break;
            case R.id.search_class:
                // isSearch is true only while the box is non-empty, so a tap on an empty box sends
                // nothing and shows no message.
                if (!isSearch) {
                    return;
                }

                // The text is read at tap time, so the request carries exactly what is shown when
                // search is tapped.
                searchValue = search_class_edt.getText().toString();
                if (NetworkUtils.isNetworkAvailable(this)) {
                    searchClass();
                } else {
                    Toast.makeText(getApplicationContext(), "当前网络不可用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard on the system back key, just as the back button does.
        SoftInputUtils.closedSoftInput(this);
        finish();
    }

    /**
     * 查班级
     */
    private void searchClass() {
        // The request is tagged with this activity and sends searchValue as classId.
        OkHttpUtils.get(API.Address_Add_Class)
                .tag(this)
                .params("classId", searchValue)
                .execute(new JsonCallback<AddClassSearchBean>(AddClassSearchBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(AddClassActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(AddClassSearchBean bean, Call call, Response response) {
                        // A null bean shows the no-data image. A non-null bean hides the image and
                        // the keyboard, then passes its fields on as strings; classId is joined
                        // with an empty string to become one.
                        if (bean != null) {
                            search_nodata_image.setVisibility(View.GONE);
                            SoftInputUtils.closedSoftInput(AddClassActivity.this);
                            Intent intent = new Intent(AddClassActivity.this, AddClassDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("className", bean.getClassName());
                            bundle.putString("classId", bean.getClassId() + "");
                            bundle.putString("adviserName", bean.getAdviserName());
                            intent.putExtras(bundle);
                            // Request code 123 is the one onActivityResult checks.
                            startActivityForResult(intent, 123);
                        } else {
                            search_nodata_image.setVisibility(View.VISIBLE);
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
            // For example, typing "1" sets isSearch and turns the button blue. Deleting back to ""
            // clears isSearch, greys the button and hides any no-data image left from an earlier
            // search.
            if (s.length() > 0) {
                isSearch = true;
                search_btn.setTextColor(Color.parseColor("#25a5ff"));
            } else {
                isSearch = false;
                search_btn.setTextColor(Color.parseColor("#999999"));
                search_nodata_image.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 123 with result 7890 finishes this screen. Any other result, including a
        // plain back from the details screen, leaves the search open for another lookup.
        if (requestCode == 123 && resultCode == 7890) {
            this.finish();
        }
    }
}
