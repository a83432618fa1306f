/*
 * Lets the user type a class id and search for it, then opens the details screen for a match. A
 * text watcher enables the search button only while the field is non-empty. searchClass sends the
 * typed value as classId. A non-null result is passed on as a serializable extra, a null result
 * shows the no-data image, and an error shows a toast.
 */
package cn.com.melvonex.lxx.module.address;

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
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.address.bean.AddClassSearchBean;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class AddressAddClassActivity extends BaseActivity implements View.OnClickListener{

	private ImageView back_btn,search_nodata_image;
	private EditText search_class_edit;
	private TextView search_class;
	
	/**
	 * True while the field holds text. A search click does nothing while it is false.
	 */
	private boolean isSearch = false;
    private String searchValue = null;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.address_add_class);
	}

	@Override
	protected void findViewById() {
		back_btn = (ImageView) findViewById(R.id.back_btn);
		search_class_edit = (EditText) findViewById(R.id.search_class_edit);
		search_class = (TextView) findViewById(R.id.search_class);
		search_nodata_image  = (ImageView) findViewById(R.id.search_nodata_image);
	}

	@Override
	protected void setListener() {
		back_btn.setOnClickListener(this);
		search_class.setOnClickListener(this);
		search_class_edit.addTextChangedListener(searchTextWatcher);
	}

	@Override
	protected void init() {
		
	}
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_btn:
        	finish();
            break;
        case R.id.search_class:
        	if (isSearch) {
                // The text is read when the button is clicked, not at each change.
                searchValue = search_class_edit.getText().toString();
                searchClass();
            }
            break;
		default:
			break;
        }
    }
	
	TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Recolors the search button to show whether it is active. Clearing the field also
            // hides the no-data image from the previous search.
            if (s.length() > 0) {
                isSearch = true;
                search_class.setTextColor(Color.parseColor("#25a5ff"));
            } else {
                isSearch = false;
                search_class.setTextColor(Color.parseColor("#999999"));
                search_nodata_image.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
	
    /**
     * Sends searchValue as classId. The details screen receives the result under the key
     * "addClassSearchBean".
     */
    private void searchClass() {
        OkHttpUtils.get(API.Address_Add_Class).tag(this)
                .params("classId", searchValue)
                .execute(new JsonCallback<AddClassSearchBean>(AddClassSearchBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                    	Toast.makeText(AddressAddClassActivity.this, "暂无内容", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(AddClassSearchBean addClassSearchBean, Call call, Response response) {
                        if (addClassSearchBean != null) {
                        	search_nodata_image.setVisibility(View.GONE);
                        	Intent intent = new Intent(AddressAddClassActivity.this, AddressAddClassDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("addClassSearchBean", addClassSearchBean);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            search_nodata_image.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

}
