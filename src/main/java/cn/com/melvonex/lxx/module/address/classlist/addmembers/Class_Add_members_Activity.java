/*
 * Invites a person to a class by mobile number and role, then posts the invitation to the server.
 * The number is either typed in or copied from a contact picked in the system picker, which
 * returns through onActivityResult. The invite button checks the number against an 11-digit
 * pattern and then opens ChooseRolePopupWindow, whose confirm button passes the chosen role to
 * invite. init must run first, because it stores the classId sent with the request and the static
 * mContext that isMobile uses for its error toast. A server reply of 0 shows a confirmation toast
 * and closes the screen.
 */
package cn.com.melvonex.lxx.module.address.classlist.addmembers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

public class Class_Add_members_Activity extends BaseActivity implements View.OnClickListener {



    private ImageView back_btn;
    private TextView invite_btn;
    private EditText contactPhoneNumber;

    private RelativeLayout pickFromContact;
    private RelativeLayout pickFromQq;
    private RelativeLayout pickFromWx;

    /**
     * The class being invited to. It is read once in init from the launching intent and is null if
     * that intent had no classId extra.
     */
    private String classId;

    /**
     * Static so that the static isMobile can show its toast. It is assigned in init, which must
     * come before any isMobile call.
     */
    private static Context mContext;



    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.class__add_members_activity);
    }

    @Override
    protected void findViewById() {

        back_btn = (ImageView) findViewById(R.id.app_common_back);
        invite_btn = (TextView) findViewById(R.id.invite_btn);
        contactPhoneNumber = (EditText) findViewById(R.id.phone);

        pickFromContact = (RelativeLayout) findViewById(R.id.pick_from_contact);
        pickFromQq = (RelativeLayout)findViewById(R.id.pick_from_qq);
        pickFromWx = (RelativeLayout)findViewById(R.id.pick_from_wx);

    }



    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        invite_btn.setOnClickListener(this);
        contactPhoneNumber.addTextChangedListener(textWatcher);

        pickFromQq.setOnClickListener(this);
        pickFromWx.setOnClickListener(this);
        pickFromContact.setOnClickListener(this);
    }

    @Override
    protected void init() {

        SoftInputUtils.showSoftInput(this);
        mContext = this;
        classId = getIntent().getStringExtra("classId");

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.invite_btn:
                // The number is validated only when the button is pressed. On a failed check,
                // isMobile shows the toast itself and the role picker does not open.
                if (isMobile(contactPhoneNumber.getText().toString())){
                    new ChooseRolePopupWindow(this, null).show(this);
                }
                break;
            case R.id.pick_from_contact:
                // Opens the system contact picker with request code 0, and the chosen contact
                // comes back through onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 0);
                break;
        }

    }

    private void invite(String phoneNumber, int role) {
        // The role is sent as text, so role 2 becomes "2". The phone number is whatever the field
        // holds at the moment the popup is confirmed.
        OkHttpUtils.post(API.Address_Class_Invite_Member)
                .params("classId", classId)
                .params("mobile", phoneNumber)
                .params("role", role + "")
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // Any other status: the callback shows the server's message.
                        if (integer.equals(0)) {
                            Toast.makeText(Class_Add_members_Activity.this, "邀请已发送", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                });
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the button's look follows the input. The button stays clickable when the field
            // is empty, and whether the number is valid is decided by isMobile.
            if (s.length() > 0) {
                invite_btn.setTextColor(getResources().getColor(R.color.white));
                invite_btn.setBackground(getResources().getDrawable(R.drawable.invite_friends_button_input_shape));
            } else {
                invite_btn.setTextColor(getResources().getColor(R.color.invite_btn_text_color));
                invite_btn.setBackground(getResources().getDrawable(R.drawable.invite_friends_button_noinput_shape));
            }
        }
    };

    public static boolean isMobile(String str) {

        // Accepts exactly 11 digits that start with 1 and have a second digit from 3 to 9.
        // "13812345678" passes, while "12812345678", a 10-digit number, or a number with a leading
        // +86 or spaces fails.
        Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$"); // 验证手机号

        Matcher m = p.matcher(str);
        boolean b;
        b = m.matches();
        if (!b){
            Toast.makeText(mContext,"手机号码错误！",Toast.LENGTH_SHORT).show();
        }
        return b;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any successful result is read as a contact pick. A
        // cancelled pick leaves the field unchanged.
        if (resultCode == Activity.RESULT_OK) {
            ContentResolver reContentResolverol = getContentResolver();
            Uri contactData = data.getData();

            // Reads the picked contact's row and its _ID, then looks up that contact's numbers in
            // the phone table by CONTACT_ID.
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            // Each number returned overwrites the field, so a contact with two numbers leaves the
            // last one the cursor returns. Spaces are removed, turning "138 1234 5678" into
            // "13812345678". Each setText also runs textWatcher, which restyles the invite button.
            while (phone.moveToNext()) {
                String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contactPhoneNumber.setText(usernumber.replaceAll(" ", ""));
            }
            phone.close();
        }
    }

    /**
     * 选择角色
     */
    class ChooseRolePopupWindow extends BottomPushPopupWindow<Void> {

        /**
         * Only the three icon boxes receive clicks. The three plain boxes are set in code to
         * mirror whichever icon was picked.
         */
        private CheckBox role_switch_teacher_icon, role_switch_parent_icon, role_switch_student_icon;

        private CheckBox teacherCheckBox, parentCheckBox, studentCheckBox;

        private TextView confirm_btn;

        //选中的角色
        private int role = -1;


        public ChooseRolePopupWindow(Context context, Void mData) {
            super(context, mData);
        }

        @Override
        protected View generateCustomView(Void mData) {
            // The confirm view in this layout has the same invite_btn id as the activity's own
            // button. It is looked up in customView, so it is a separate view with its own
            // listener.
            View customView = LayoutInflater.from(Class_Add_members_Activity.this).inflate(
                    R.layout.choose_role_swich_pupu_layout, null);

            role_switch_teacher_icon = (CheckBox) customView.findViewById(R.id.role_switch_teacher_icon);
            role_switch_parent_icon = (CheckBox) customView.findViewById(R.id.role_switch_parent_icon);
            role_switch_student_icon = (CheckBox) customView.findViewById(R.id.role_switch_student_icon);

            teacherCheckBox = (CheckBox) customView.findViewById(R.id.teacher_check_box);
            parentCheckBox = (CheckBox) customView.findViewById(R.id.parent_check_box);
            studentCheckBox = (CheckBox) customView.findViewById(R.id.student_check_box);

            confirm_btn = (TextView) customView.findViewById(R.id.invite_btn);

            // role stays -1 until an icon is tapped; teacher, parent and student set it to 1, 2
            // and 3. Each tap checks one icon and its matching box and clears the other two, so at
            // most one role shows as selected.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.role_switch_teacher_icon:
                            //老师
                            role_switch_teacher_icon.setChecked(true);
                            role_switch_parent_icon.setChecked(false);
                            role_switch_student_icon.setChecked(false);

                            teacherCheckBox.setChecked(true);
                            parentCheckBox.setChecked(false);
                            studentCheckBox.setChecked(false);

                            role = 1;
                            break;
                        case R.id.role_switch_parent_icon:
                            //家长
                            role_switch_teacher_icon.setChecked(false);
                            role_switch_parent_icon.setChecked(true);
                            role_switch_student_icon.setChecked(false);

                            teacherCheckBox.setChecked(false);
                            parentCheckBox.setChecked(true);
                            studentCheckBox.setChecked(false);

                            role = 2;
                            break;
                        case R.id.role_switch_student_icon:
                            //学生
                            role_switch_teacher_icon.setChecked(false);
                            role_switch_parent_icon.setChecked(false);
                            role_switch_student_icon.setChecked(true);

                            teacherCheckBox.setChecked(false);
                            parentCheckBox.setChecked(false);
                            studentCheckBox.setChecked(true);

                            role = 3;
                            break;

                        case R.id.invite_btn:
                            // Confirming with no role chosen does nothing and keeps the popup
                            // open. With a role chosen, it sends the invite and dismisses the
                            // popup without waiting for the reply.
                            if (role != -1) {
                                invite(contactPhoneNumber.getText().toString(), role);
                                dismiss();
                            }
                            break;
                    }
                    // Runs after every handled click, including a confirm with no role chosen, so
                    // the confirm button takes its active look from the first tap onward.
                    confirm_btn.setBackgroundResource(R.drawable.address_detail_send_msg__selector);
                    confirm_btn.setTextColor(getResources().getColor(R.color.white));
                }
            };

            confirm_btn.setOnClickListener(listener);
            role_switch_teacher_icon.setOnClickListener(listener);
            role_switch_parent_icon.setOnClickListener(listener);
            role_switch_student_icon.setOnClickListener(listener);
            return customView;
        }
    }
}
