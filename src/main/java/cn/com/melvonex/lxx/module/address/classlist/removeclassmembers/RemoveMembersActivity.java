/*
 * Screen for removing members from a class. It fetches the class roster using the classId passed
 * in the launching intent and shows it as three expandable groups: students, teachers and parents.
 * The user ticks members, then confirms a removal request. gData holds one Group per section with
 * its size and tick count, and iData holds the matching Item lists at the same indexes; parseData
 * refills both and the adapter reads them. A removal that the server answers with 0 sets doDelete,
 * and from then on leaving the screen returns result code 123 to the caller.
 */
package cn.com.melvonex.lxx.module.address.classlist.removeclassmembers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ParseNetResponseUtils;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.address.classlist.bean.ClassListBean;
import cn.com.melvonex.lxx.module.address.classlist.bean.ClassListItemBean;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.adapter.RemoveAddressExpandableListAdapter;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean.DeleteUserBean;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean.DeleteUserBean2;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean.Group;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean.Item;
import cn.com.melvonex.lxx.module.im.ui.EaseAlertDialog;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 删除班级成员的Activity
 */

public class RemoveMembersActivity extends BaseActivity {


    private ExpandableListView expandable_listview;
    private TextView remove_btn;
    private ImageView back_btn;
    /**
     * Becomes true only after a removal request succeeds. The back button and onBackPressed use it
     * to decide whether to report result code 123.
     */
    private boolean doDelete=false;
    private RemoveAddressExpandableListAdapter adapter=null;
    /**
     * One Group per section, in the order students, teachers, parents. Index i here must describe
     * the Item list at index i of iData.
     */
    private ArrayList<Group> gData = new ArrayList<>();
    private ArrayList<ArrayList<Item>> iData = new ArrayList< >();
    private String classId=null;
    /**
     * Raw roster entries from the last response. They are kept between loads only so each parse
     * can clear and refill them.
     */
    private ArrayList<ClassListItemBean> parents=new ArrayList< >();
    private ArrayList<ClassListItemBean> students=new ArrayList< >();
    private ArrayList<ClassListItemBean> teachers=new ArrayList< >();
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_removemanager_activity);
    }

    @Override
    protected void findViewById() {
        expandable_listview= (ExpandableListView) findViewById(R.id.expandable_listview);
        remove_btn= (TextView) findViewById(R.id.remove);
        back_btn= (ImageView)findViewById(R.id.app_common_back);
    }

    @Override
    protected void setListener() {
        expandable_listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Toggles the tapped member and keeps the group's tick count in step. Each tap
                // changes the count by exactly one, so the count stays equal to the number of
                // chosen items in that group.
                if(!iData.get(groupPosition).get(childPosition).isChoice()){
                    iData.get(groupPosition).get(childPosition).setChoice(true);
                    gData.get(groupPosition).setSelected_num(gData.get(groupPosition).getSelected_num()+1);
                }else{
                    iData.get(groupPosition).get(childPosition).setChoice(false);
                    gData.get(groupPosition).setSelected_num(gData.get(groupPosition).getSelected_num()-1);
                }
                // The group counts as fully chosen only when every child is ticked. For example,
                // in a group of size 3 with 2 ticked, ticking the third makes the count 3, which
                // equals the size, so the group is marked chosen. Unticking any child clears the
                // group flag again.
                if(gData.get(groupPosition).getSelected_num()==gData.get(groupPosition).getSize()){
                    gData.get(groupPosition).setChoise(true);
                }else{
                    gData.get(groupPosition).setChoise(false);
                }
                adapter.notifyDataSetChanged();
                // Returning true marks the click as handled, so the list view does no default
                // child-click processing.
                return true;
            }


        });

        //移除成员
        remove_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter builds the removal payload from the current ticks. A null result
                // means there is nothing to send, so no dialog is shown and the tap does nothing.
                final DeleteUserBean2 bean=adapter.getAllSelectedUser();
                if(bean!=null){
                    final EaseAlertDialog easeAlertDialog=new EaseAlertDialog(RemoveMembersActivity.this,"确定要移除成员？",null,null,new EaseAlertDialog.AlertDialogUser(){
                        @Override
                        public void onResult(boolean confirmed, Bundle bundle) {
                            // The request is sent only when the user confirms. Cancelling leaves
                            // all ticks as they were.
                            if (confirmed) {
                                removeClassMember(bean);
                            }
                        }
                    },true);
                    easeAlertDialog.show();
                }


            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result must be set before finish() for the caller to receive it, and it is
                // set only if a removal has already succeeded.
                if(doDelete){
                    setResult(123);
                }
                finish();
            }
        });
    }



    @Override
    protected void init() {
        // 设置列表分区名称与具体内容
        classId=getIntent().getStringExtra("classId");
        // The fetch is asynchronous, and its success path calls parseData, which notifies the
        // adapter. The adapter assigned just below must therefore exist before the response is
        // handled.
        getData002();
        // These are the same list objects that parseData clears and refills in place, so a reload
        // only needs notifyDataSetChanged.
        adapter = new RemoveAddressExpandableListAdapter(gData,
                iData, this);
        expandable_listview.setAdapter(adapter);

        //根据选中情况切换移除按钮的文字颜色
        adapter.setIsButtonShowListener(new IsButtonShowListener() {
            @Override
            public void isNeedShow(boolean flag) {
                if(flag){
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }



    /**
     * Created as a field, so it handles messages on the thread that builds the activity. Message
     * codes other than 0 and 1 only reach the base handleMessage.
     */
    private Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    remove_btn.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 1:
                    remove_btn.setTextColor(getResources().getColor(R.color.remove_member_btn_input_color));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void getData002() {

     /*
      班级成员接口002
     */
        if (classId!=null){

            // loadAdviser is sent as "0" together with the class id. Without a classId nothing is
            // requested and the list stays empty.
            GetRequest request=OkHttpUtils.get(API.Address_ClassUser_List)
                    .params("classId",classId)
                    .params("loadAdviser","0");
            request.execute(new JsonCallback< ClassListBean>(ClassListBean.class,this.getApplicationContext(), 0){
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    Toast.makeText(RemoveMembersActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ClassListBean classListBean, Call call, Response response) {
                    // A null bean on success is ignored, leaving whatever the list showed before.
                    if(classListBean!=null){
                        parseData(classListBean);
                    }
                }
            });
        }
    }


    /**
     * Rebuilds the three sections from a roster response. The item type codes are 1 for students,
     * 4 for teachers and 2 for parents. Sections are added in a fixed order, so group position 0
     * is always students, 1 teachers and 2 parents. Every reload starts with zero ticks, because
     * new Item and Group objects replace the old ones.
     */
    public void parseData( ClassListBean bean){

        iData.clear();
        gData.clear();
        students.clear();
        teachers.clear();
        parents.clear();

        students.addAll(bean.getStudents());
        teachers.addAll(bean.getTeachers());
        parents.addAll(bean.getParents());

        ArrayList<Item> studentData = new ArrayList<Item>();
        for (int i = 0; i < students.size(); i++) {

            studentData.add(new Item(students.get(i), 1));
        }

        ArrayList<Item> teacherData = new ArrayList<Item>();
        for (int i = 0; i < teachers.size(); i++) {
            teacherData.add(new Item(
                    teachers.get(i) ,4));
        }

        ArrayList<Item> parentData = new ArrayList<Item>();
        for (int i = 0; i < parents.size(); i++) {
            parentData.add(new Item(parents.get(i) ,2));
        }

        iData.add(studentData);
        iData.add(teacherData);
        iData.add(parentData);

        gData.add(new Group("学生", studentData.size()));
        gData.add(new Group("老师", teacherData.size()));
        gData.add(new Group("家长", parentData.size()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Same rebuild as parseData, but from a raw JSON string parsed by ParseNetResponseUtils. The
     * lists are cleared before parsing, so a null parse result leaves them empty and the adapter
     * is not notified. An empty string only shows the network-error toast.
     */
    public void parseData002(String json){

        iData.clear();
        gData.clear();

        if (!TextUtils.isEmpty(json)){
            ClassListBean bean=ParseNetResponseUtils.parseNetDataHelper(this,json,ClassListBean.class,0);
            if (bean!=null){

                students.clear();
                teachers.clear();
                parents.clear();
                students.addAll(bean.getStudents());
                teachers.addAll(bean.getTeachers());
                parents.addAll(bean.getParents());

                ArrayList<Item> studentData = new ArrayList<Item>();
                for (int i = 0; i < students.size(); i++) {

                    studentData.add(new Item(students.get(i), 1));
                }

                ArrayList<Item> teacherData = new ArrayList<Item>();
                for (int i = 0; i < teachers.size(); i++) {
                    teacherData.add(new Item(
                            teachers.get(i) ,4));
                }

                ArrayList<Item> parentData = new ArrayList<Item>();
                for (int i = 0; i < parents.size(); i++) {
                    parentData.add(new Item(parents.get(i) ,2));
                }

                iData.add(studentData);
                iData.add(teacherData);
                iData.add(parentData);

                gData.add(new Group("学生", studentData.size()));
                gData.add(new Group("老师", teacherData.size()));
                gData.add(new Group("家长", parentData.size()));
                adapter.notifyDataSetChanged();
            }
        }else{
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        }

    }
    //移除学生
    private void removeStudents(ArrayList<DeleteUserBean> deleteusers){
      // The whole list is serialised with Gson and sent as a single deleteUsers form field. On a 0
      // reply, doDelete is set and the screen closes.
      String deleteusersjson=new Gson().toJson(deleteusers);
      PostRequest request= OkHttpUtils.post(API.Delete_ClassUser)
               .params("deleteUsers",deleteusersjson)
                .params("classId",classId);

      request.execute(new JsonCallback<Integer>(Integer.class,this.getApplicationContext()){
          @Override
          public void onSuccess(Integer integer, Call call, Response response) {
              if(integer.equals(0)){
                  doDelete=true;
                  Toast.makeText(RemoveMembersActivity.this, "移除成员成功！", Toast.LENGTH_SHORT).show();
                  finish();
              }
          }
      });
    };

    private void removeClassMember(DeleteUserBean2 bean){
        // The payload from the adapter is serialised with Gson into the delUers field alongside
        // the class id.
        String deleteusersjson=new Gson().toJson(bean);
        PostRequest request= OkHttpUtils.post(API.Delete_ClassUser2)
                .params("delUers",deleteusersjson)
                .params("classId",classId);

        request.execute(new JsonCallback<Integer>(Integer.class,this.getApplicationContext()){
            @Override
            public void onSuccess(Integer integer, Call call, Response response) {
                // Only a 0 reply counts as success. Any other value leaves the screen open with
                // the ticks unchanged and shows no message.
                if(integer.equals(0)){
                    doDelete=true;
                    Toast.makeText(RemoveMembersActivity.this, "移除成员成功！", Toast.LENGTH_SHORT).show();
                    // The result is set here directly because finish() ends the screen right away,
                    // and the back handlers are not involved.
                    setResult(123);
                    finish();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
       // 结果需在finish之前设置才会返回给调用方
       if(doDelete){
           setResult(123);
       }
       super.onBackPressed();
    }

    /**
     * Callback through which the adapter tells the activity whether any member is ticked, so the
     * activity can restyle the remove button.
     */
    public interface IsButtonShowListener{
        void isNeedShow(boolean flag);
    }
}
