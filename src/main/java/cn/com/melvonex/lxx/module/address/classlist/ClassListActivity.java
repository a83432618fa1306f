/*
 * Shows one class's members in three swipeable pages for parents, students and teachers, each
 * backed by its own list view, plus an edit button whose behaviour depends on userType. init reads
 * the class id, name and adviser details from the intent extras, then builds the pages and the
 * popup menu. Each onResume, each result code of 123, and each retry tap on a page's no-network
 * overlay calls getClassData. That call fetches the member lists, refills all three pages and
 * their tab counts, and stores userType. userType then decides both the edit button's icon and
 * what a tap on it does, so the checks in onClick and onSuccess must stay in step.
 */
package cn.com.melvonex.lxx.module.address.classlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.base.BaseView;
import cn.com.melvonex.lxx.base.viewadapter.BaseViewPageAdapter;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.classlist.bean.ClassListBean;
import cn.com.melvonex.lxx.module.address.classlist.bindchild.BindChildrenActivity;
import cn.com.melvonex.lxx.ui.tabsindicator.TabsIndicator;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ClassListActivity extends BaseActivity implements View.OnClickListener{

    private ImageView address_class_list_back;
    private TextView address_class_list_title;
    private ImageView app_common_edit;
    private TabsIndicator address_class_list_indicator;
    private ViewPager address_class_list_viewpager;


    private String classId;
    private String className;
    private String adviserId;
    private String adviserName;

    /**
     * Index of the page now shown; onPageSelected uses it to pause the page being left before it
     * resumes the new one.
     */
    private int currentPosition = 0;


    private List<BaseView> baseViewList;
    private BaseViewPageAdapter adapter;

    private BaseView baseView;

    private ClassListPopWindow classListPopWindow;
    private ParentListView parentListView;
    private StudentListView studentListView;
    private TeacherListView teacherListView;


    private ClassListBean classListBeen;

    /**
     * Stays -1 until a successful load supplies a value, and while it is -1 taps on the edit
     * button are ignored.
     */
    private int userType = -1;
    private Account account;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_class_list_activity);
    }

    @Override
    protected void findViewById() {
        address_class_list_back = (ImageView) findViewById(R.id.address_class_list_back);
        address_class_list_title = (TextView) findViewById(R.id.address_class_list_title);
        app_common_edit = (ImageView)findViewById(R.id.app_common_edit);
        address_class_list_indicator = (TabsIndicator) findViewById(R.id.address_class_list_indicator);
        address_class_list_viewpager = (ViewPager) findViewById(R.id.address_class_list_viewpager);
    }

    @Override
    protected void setListener() {
        address_class_list_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
    }

    /**
     * Reads the class details from the launching intent's extras, so that intent must carry a
     * bundle. A missing class name falls back to a fixed title. The title view is used here, so
     * findViewById must already have run.
     */
    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        classId = bundle.getString("classId");
        className = bundle.getString("className");
        adviserId = bundle.getString("adviserId");
        adviserName = bundle.getString("adviserName");

        address_class_list_title.setText(className == null?"班级":className);
        account = AccountUtils.getLoginAccount(this);
        initViews();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == address_class_list_back.getId()){
            finish();
        }else if(v.getId() == app_common_edit.getId()) {
            if(userType == -1)return;
            // Only the adviser (logged-in user id equal to adviserId) with userType 12, 8 or 14
            // gets the popup menu; these are the same cases that get the settings icon in
            // onSuccess. A userType outside these and 2, 4 or 6 matches no branch, and the tap
            // does nothing.
            if(account.getUserId().equals(adviserId) && (userType == 12 || userType == 8|| userType == 14)){
                classListPopWindow.showPopupWindow(app_common_edit);
            }else if(userType == 2 || userType == 4 || userType == 6){
                // Opens the bind-children screen directly, passing adviserId under the key
                // operatorId, the same extras the popup's bind-child entry sends.
                Intent intent = new Intent(this, BindChildrenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("className", className);
                bundle.putString("classId", classId);
                bundle.putString("adviserName", adviserName);
                bundle.putString("operatorId", adviserId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }


    /**
     * Builds the popup and the three pages with ids 1 to 3. The page list and titleList must keep
     * the same order, because the adapter pairs them by index. Each page's refresh listener calls
     * getClassData, so a retry on any tab reloads all three.
     */
    public void initViews(){
        classListPopWindow = new ClassListPopWindow(this,classId, className, adviserName, adviserId);
        baseViewList = new ArrayList<>();
        String[] titleList = new String[]{"家长","学生","老师"} ;
        parentListView = new ParentListView(this,this,1);
        studentListView = new StudentListView(this,this,2);
        teacherListView = new TeacherListView(this,this,3);
        parentListView.setRefreshDataListener(new refreshDataListener() {
            @Override
            public void refreshList() {
                getClassData();
            }
        });
        studentListView.setRefreshDataListener(new refreshDataListener() {
            @Override
            public void refreshList() {
                getClassData();
            }
        });
        teacherListView.setRefreshDataListener(new refreshDataListener() {
            @Override
            public void refreshList() {
                getClassData();
            }
        });
        baseViewList.add(parentListView);
        baseViewList.add(studentListView);
        baseViewList.add(teacherListView);
        adapter = new BaseViewPageAdapter(baseViewList,titleList);
        address_class_list_viewpager.setAdapter(adapter);
        address_class_list_viewpager.setOnPageChangeListener(pageChangeListener);
        address_class_list_indicator.setViewPager(
                currentPosition,
                address_class_list_viewpager,
                true);
        address_class_list_viewpager.setCurrentItem(currentPosition);
    }

   /**
    * Callback a page uses to ask the activity to reload the class data.
    */
   public interface refreshDataListener{
        void refreshList();
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageSelected(int position) {
            // Reselecting the current page skips onPause; moving from page 0 to page 2 pauses page
            // 0, then resumes page 2 and records 2.
            if(currentPosition != position) {
                baseViewList.get(currentPosition).onPause();
            }
            baseViewList.get(position).onResume();
            currentPosition = position;
            baseView = baseViewList.get(currentPosition);
        }
    };




    /**
     * Requests the class's users with loadAdviser set to 1 and, on success, replaces the contents
     * of all three pages. The response can arrive after onDestroy has nulled the pages, so each
     * page is null-checked before it is touched.
     */
    public void getClassData(){
        GetRequest getRequest = OkHttpUtils.get(API.Address_ClassUser_List);
        getRequest.params("classId",classId)
                .params("loadAdviser","1")
                .execute(new JsonCallback<ClassListBean>(ClassListBean.class,getApplicationContext(),0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Only a toast is shown; the pages keep whatever they displayed before.
                        Toast.makeText(ClassListActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ClassListBean classListBean, Call call, Response response) {
                        if(parentListView != null)parentListView.showNoNet(false);
                        if(studentListView != null)studentListView.showNoNet(false);
                        if(teacherListView != null)teacherListView.showNoNet(false);
                        classListBeen = classListBean;
                        if(classListBeen == null || parentListView == null || studentListView == null || teacherListView == null)return;
                        // Clearing first is required because setShowDatas appends to the adapter;
                        // without it each reload, such as every onResume, would duplicate rows.
                        parentListView.clearShowDatas();
                        studentListView.clearShowDatas();
                        teacherListView.clearShowDatas();
                        parentListView.setShowDatas(classListBeen.getParents());
                        studentListView.setShowDatas(classListBeen.getStudents());
                        teacherListView.setShowDatas(classListBeen.getTeachers());
                        // Tab titles carry the member count; for example, a response with 5
                        // students sets tab 1 to the student title followed by (5).
                        address_class_list_indicator.changeTitle(0,"家长(" + classListBeen.getParents().size() + ")");
                        address_class_list_indicator.changeTitle(1,"学生(" + classListBeen.getStudents().size() + ")");
                        address_class_list_indicator.changeTitle(2,"老师(" + classListBeen.getTeachers().size() + ")");
                        userType = classListBeen.getUserType();
                        // A userType of -1 leaves the edit button as it is, and 1 hides it. Any
                        // other value shows the button, with the settings icon for the adviser
                        // cases or the bind-child icon for 2, 4 or 6, matching the branches in
                        // onClick.
                        if(userType != -1){
                            if(userType == 1){
                                app_common_edit.setVisibility(View.GONE);
                            }else {
                                app_common_edit.setVisibility(View.VISIBLE);
                                if(account.getUserId().equals(adviserId) && (userType == 12 || userType == 8|| userType == 14)){
                                    app_common_edit.setBackgroundResource(R.drawable.address_classlist_setting_selector);
                                }else if(userType == 2 || userType == 4 || userType == 6){
                                    app_common_edit.setBackgroundResource(R.drawable.address_bindchild_selector);
                                }
                            }
                        }
                    }
                });
    }



    /**
     * Dismisses a popup that is showing and drops the page references, so network callbacks that
     * arrive later find nulls and skip their updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(classListPopWindow != null){
            if(classListPopWindow.isShowing()){
                classListPopWindow.dismiss();
            }
            classListPopWindow = null;
        }
        if(parentListView != null){
            parentListView = null;
        }
        if(studentListView != null){
            studentListView = null;
        }
        if(teacherListView != null){
            teacherListView = null;
        }
    }

    /**
     * Reloads on every return to the screen when the network is available. Otherwise it shows each
     * page's no-network overlay, and a tap there retries the load. A popup left open is also
     * closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (NetworkUtils.isNetworkAvailable(this)) {
            getClassData();
        } else {
            parentListView.showNoNet(true);
            studentListView.showNoNet(true);
            teacherListView.showNoNet(true);
        }
        if(classListPopWindow != null && classListPopWindow.isShowing()){
            classListPopWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any screen that returns result code 123 triggers this reload, whichever request started
        // it.
        if(resultCode == 123){//刷新
            getClassData();
        }


        // Result code 7890 sets userType to 4 without a reload, so the edit button switches to the
        // bind-child icon and its tap opens the bind-children screen.
        if (resultCode == 7890) {
            userType = 4;
            app_common_edit.setBackgroundResource(R.drawable.address_bindchild_selector);
        }
    }
}
