/*
 * Screen on which the logged-in user asks to join a class as a relative of a named child. The
 * overridden hooks inflate the layout, look up views, attach listeners and, in init, read the
 * class details from the intent extras and fill a grid of seven relation tags. A watcher on the
 * name field rejects emoji and turns the apply button on once text exists. The apply click checks
 * the name, throttles repeat clicks and posts the request through addFriend, closing the screen
 * when the server answers 0.
 */
package cn.com.melvonex.lxx.module.address.classlist.bindchild;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.StringUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 关联小孩
 *
 */

public class BindChildrenActivity extends BaseActivity{
    private ImageView app_common_back;
    private TextView app_common_title;
    private TextView bindchild_class_id;//班级id；
    private TextView bindchild_class_name;//班级名称
    private TextView bindchild_adviser;//班主任
    private TextView btn_apply;
    private String classId;
    private  String className;
    private String classAdviser;
    /**
     * Read from the extras and sent unchanged as the operatorId request parameter.
     */
    private String operatorId;

    private GridView bindchild_relationship_gv;
    private CommonAdapter<RelationBean> relationshipTagAdapter;
    /**
     * Relation choices in display order; p_position indexes this list, and each entry's parentType
     * is the code sent to the server.
     */
    private ArrayList<RelationBean> tags;
    private  EditText bindchild_child_name;
    private Account account;
    /**
     * True while the name field holds any characters; the watcher sets it, and while it is false
     * the apply click does nothing.
     */
    private boolean isSave = false;
    /**
     * Index into tags of the chosen relation; it starts at 0, so the first tag is chosen before
     * any tap.
     */
    private int p_position = 0;

    /**
     * Apply clicks within 1000 ms of the last accepted click are dropped; lastClickTime starting
     * at 0 lets the first click through.
     */
    private int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_add_bindchild_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back=(ImageView)findViewById(R.id.app_common_back);
        app_common_title=(TextView)findViewById(R.id.app_common_title);
        bindchild_class_id=(TextView)findViewById(R.id.bindchild_class_id);
        bindchild_class_name=(TextView)findViewById(R.id.bindchild_class_name);
        bindchild_adviser=(TextView)findViewById(R.id.bindchild_adviser);
        btn_apply=(TextView)findViewById(R.id.btn_apply);
        bindchild_child_name=(EditText)findViewById(R.id.bindchild_child_name);
        bindchild_relationship_gv=(GridView)findViewById(R.id.bindchild_relationship_gv);

    }

    @Override
    protected void setListener() {
        // Uses the views that findViewById stored, so that hook must run before this one.
        app_common_back.setOnClickListener(listener);
        btn_apply.setOnClickListener(listener);
        bindchild_child_name.addTextChangedListener(edit_name_watcher);
    }

    @Override
    protected void init() {
        app_common_title.setText("关联小孩");
        // Expects extras holding these four string keys; a missing key leaves its field null, and
        // the lines below then show empty text.
        Bundle bundle=getIntent().getExtras();
        classId=bundle.getString("classId");
        className=bundle.getString("className");
        classAdviser=bundle.getString("adviserName");
        operatorId=bundle.getString("operatorId");
        account= AccountUtils.getLoginAccount(this);
        bindchild_class_id.setText(TextUtils.isEmpty(classId)?"":classId);
        bindchild_class_name.setText(TextUtils.isEmpty(className)?"":className);
        bindchild_adviser.setText(TextUtils.isEmpty(classAdviser)?"":classAdviser);
        tags=new ArrayList<>();
        // The order here sets each tag's grid position; the codes run 1 to 6, and the last tag
        // uses 0.
        tags.add(new RelationBean("父亲",false,1));
        tags.add(new RelationBean("母亲",false,2));
        tags.add(new RelationBean("爷爷",false,3));
        tags.add(new RelationBean("奶奶",false,4));
        tags.add(new RelationBean("外婆",false,5));
        tags.add(new RelationBean("外公",false,6));
        tags.add(new RelationBean("家长",false,0));
        relationshipTagAdapter=new CommonAdapter<RelationBean>(this,tags,R.layout.address_add_parent_confirm_gridview_item) {
            @Override
            public void convert(ViewHolder holder, RelationBean s, int position) {
                TextView itemTV=holder.getView(R.id.parent_relationship);
                // Only the cell at p_position gets white text and the highlighted background;
                // every other cell is drawn grey.
                if (position==p_position){
                    itemTV.setTextColor(Color.parseColor("#ffffff"));
                    itemTV.setBackgroundResource(R.drawable.address_add_parent_gridview_item_c);
                }else{
                    itemTV.setTextColor(Color.parseColor("#999999"));
                    itemTV.setBackgroundResource(R.drawable.address_add_parent_gridview_item);
                }
                itemTV.setText(s.getName());
                holder.setOnClickListener(R.id.parent_relationship, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the tag that is already chosen is ignored. Any other tap moves
                        // p_position and redraws the whole grid, so the old highlight clears;
                        // tapping the third cell sets p_position to 2 and sends parentType 3.
                        if (p_position!=position){
                            p_position=position;
                            notifyDataSetChanged();
                        }
                    }
                });

            }
        };
        bindchild_relationship_gv.setAdapter(relationshipTagAdapter);
    }
    View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.app_common_back:
                    finish();
                    break;
                case R.id.btn_apply:
                    //不能为空
                    if (bindchild_child_name.getText().toString().trim().equals("")) {
                        Toast.makeText(BindChildrenActivity.this, "名字不能为空或全为空格", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (isSave) {
                            long currentTime = Calendar.getInstance().getTimeInMillis();
                            // lastClickTime only moves when a click is accepted. After an accepted
                            // click at 4500 ms, a click at 5000 ms (500 apart) is dropped, while
                            // one at 5600 ms passes.
                            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                                lastClickTime = currentTime;
                                addFriend();
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 添加好友
     */
    private void addFriend() {
        //请求内容，拼接
        HashMap<String,String> requestMap=new HashMap<>();
        // These entries become the JSON in jsonStr. The name is used untrimmed, so for name 小明,
        // tag 母亲 and class 一班 the content is 我是小明的母亲,申请加入一班。
        requestMap.put("roleType","");
        requestMap.put("content","我是"+bindchild_child_name.getText().toString()+"的"+tags.get(p_position).getName()+",申请加入"+className+"。");
        requestMap.put("childrenName",bindchild_child_name.getText().toString());

        String request=new Gson().toJson(requestMap);
       // The relation code goes out as text, and classId and operatorId are passed as read from
       // the extras, null included.
       PostRequest request1= OkHttpUtils.post(API.Address_Add_Friends_Class)
               .params("applyType","4")

               .params("classId",classId)//班级id
               .params("parentType",tags.get(p_position).getParentType()+"")//亲属关系
               .params("operatorId",operatorId)
               .params("jsonStr",request);//请求内容
        // The reply is parsed as an Integer; only 0 shows the toast and closes the screen, and any
        // other value leaves the screen open with no message from this code.
        request1.execute(new JsonCallback<Integer>(Integer.class,getApplicationContext()) {
                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        if (integer.equals(0)) {
                            Toast.makeText(BindChildrenActivity.this, "申请已提交", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }
    /**
     * The field text and cursor position saved before each edit, so an emoji insert can be undone;
     * resetText marks the edit made by that undo.
     */
    private  int cursorPos;
    private  String inputAfterText;
    private  boolean resetText;

    /**
     * 输入表情自动删除
     */
    TextWatcher edit_name_watcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // No snapshot is taken during the watcher's own undo, so the saved text stays the text
            // from before the emoji.
            if (!resetText) {
                cursorPos = i;
                inputAfterText = charSequence.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {


            if (!resetText) {
                if (count >= 2) {//表情符号的字符长度最小为2
                    try {
                        // The inserted text runs from the saved cursor position for count
                        // characters; one two-character emoji typed at position 3 checks
                        // characters 3 to 5.
                        CharSequence input = charSequence.subSequence(cursorPos, cursorPos + count);
                        if (StringUtils.containsEmoji(input.toString())) {
                            // The flag is set before setText because setText calls this watcher
                            // again; that nested call takes the else branch and clears the flag.
                            resetText = true;
                            Toast.makeText(mContext, "不支持输入表情", Toast.LENGTH_SHORT).show();
                            //是表情符号就将文本还原为输入表情符号之前的内容
                            bindchild_child_name.setText(inputAfterText);
                            CharSequence text = bindchild_child_name.getText();
                            if (text instanceof Spannable) {
                                Spannable spanText = (Spannable) text;
                                // Moves the cursor to the end of the restored text.
                                Selection.setSelection(spanText, text.length());
                            }
                        }
                    } catch (Exception e) {
                        // If taking the inserted range fails, the text is still restored to the
                        // saved copy and the cursor moved to its end.
                        resetText = true;
                        bindchild_child_name.setText(inputAfterText);
                        bindchild_child_name.setSelection(bindchild_child_name.getText().toString().length());
                    }
                }
            } else {
                resetText = false;
            }
            // Runs on every change, restores included, so the button state and isSave always
            // follow the current length.
            if (charSequence.length() > 0) {
                isSave = true;
                btn_apply.setBackgroundResource(R.drawable.app_common_button_background_selector);

            } else {
                isSave = false;
                btn_apply.setBackgroundResource(R.drawable.app_common_button_normal);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * One relation tag with a display label and the code sent as parentType; the grid decides
     * which tag is chosen from p_position.
     */
    class RelationBean {
        private String name;

        public int getParentType() {
            return parentType;
        }

        public void setParentType(int parentType) {
            this.parentType = parentType;
        }

        private int parentType;
        private boolean selected;

        public RelationBean(String name, boolean selected,int parentType) {
            this.name = name;
            this.selected = selected;
            this.parentType = parentType;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

}
