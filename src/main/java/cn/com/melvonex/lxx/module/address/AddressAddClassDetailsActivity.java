/*
 * Shows a class found by search: the adviser's avatar and name, the class name and id, and the
 * class's wishes text, all read from an AddClassSearchBean passed in the intent extras. Tapping
 * add opens AddressAddClassConfirmActivity with the bean's class id. If the bean is absent, the
 * views stay unfilled and the add button does nothing.
 */
package cn.com.melvonex.lxx.module.address;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.module.address.bean.AddClassSearchBean;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

public class AddressAddClassDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private TextView add_class;
    private CircleImageView add_class_avatar;//人的头像
    private TextView add_user_name;//用户名
    private TextView add_class_name;//班级名
    private TextView add_class_id;//班级号
    private TextView add_class_motto;//自定义名言

    private AddClassSearchBean addClassSearchBean;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_add_class_details_activity);
    }

    @Override
    protected void findViewById() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.app_common_details_status_color), 115);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        add_class = (TextView) findViewById(R.id.add_class);
        add_class_avatar = (CircleImageView) findViewById(R.id.add_class_avatar);
        add_user_name = (TextView) findViewById(R.id.add_user_name);
        add_class_name = (TextView) findViewById(R.id.add_class_name);
        add_class_id = (TextView) findViewById(R.id.add_class_id);
        add_class_motto = (TextView) findViewById(R.id.add_class_motto);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        add_class.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The bean arrives serialized under the key "addClassSearchBean"; setData only runs when
        // it is present.
        addClassSearchBean = (AddClassSearchBean) getIntent().getExtras().getSerializable("addClassSearchBean");
        if (addClassSearchBean != null)
            setData();
    }

    private void setData() {
        // An empty or null avatar URL shows the local class head image. Otherwise Glide loads the
        // URL, with a default image as placeholder.
        if (TextUtils.isEmpty(addClassSearchBean.getAvatar()))
            add_class_avatar.setImageResource(R.mipmap.address_class_info_head);
        else
            GlideLoader.loadUrl(this, addClassSearchBean.getAvatar(), add_class_avatar, R.mipmap.app_common_80_80_default);

        // Null text fields are shown as blank. A class id of 0 is also treated as missing and
        // shown blank rather than as "0".
        add_user_name.setText(addClassSearchBean.getAdviserName() == null ? "" : addClassSearchBean.getAdviserName());
        add_class_name.setText(addClassSearchBean.getClassName() == null ? "" : addClassSearchBean.getClassName());
        add_class_id.setText(addClassSearchBean.getClassId() == 0 ? "" : addClassSearchBean.getClassId() + "");
        add_class_motto.setText(addClassSearchBean.getWishes() == null ? "" : addClassSearchBean.getWishes());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_class:
                if (addClassSearchBean != null) {
                    Intent it = new Intent(this, AddressAddClassConfirmActivity.class);
                    // Sent under "classId", the key the confirm screen reads with getLongExtra and
                    // a default of -1.
                    it.putExtra("classId", addClassSearchBean.getClassId());
                    startActivity(it);

                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
