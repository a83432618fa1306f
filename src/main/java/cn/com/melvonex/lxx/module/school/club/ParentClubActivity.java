/*
 * Parent-side club screen: it loads the parent's children, then the clubs of the selected child,
 * and shows one current club with links to its news, activities and details. getChildFromServer
 * picks the first child and calls getChildAssociationList, which refills the shared associations
 * list, selects the first club and calls refreshView. Two bottom pop-ups let the user switch
 * child, which reloads the clubs, or switch club, which only changes currentAssociationPos.
 * currentClubId is set in refreshView and read by the news, activity and detail actions, so those
 * act on whichever club the screen last showed.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.GsonUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.club.bean.Association;
import cn.com.melvonex.lxx.module.school.club.bean.AssociationData;
import cn.com.melvonex.lxx.module.school.club.bean.Child;
import cn.com.melvonex.lxx.module.school.club.clubactivity.ClubActivities;
import cn.com.melvonex.lxx.module.school.club.clubdetails.ClubDetailsActivity;
import cn.com.melvonex.lxx.module.school.club.news.ClubNewsActivity;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentClubActivity extends BaseActivity implements View.OnClickListener{
    private ImageView back_btn;
    private TextView translateChild;
    private TextView childName;
    private LinearLayout clubView;
    private TextView club_name;
    private TextView club_id;
    private RelativeLayout club_news;
    private RelativeLayout club_activity;
    private TextView translate_club;
    private  FrameLayout noData;
    private  FrameLayout noNet;
    private  LinearLayout ll_parentClub_head;
    /**
     * Last club-list response; its getMine flag decides whether the clubs are kept.
     */
    private  AssociationData   associationData;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_parent_activity);
    }

    @Override
    protected void findViewById() {
        back_btn= (ImageView) findViewById(R.id.app_common_back);
        translateChild= (TextView) findViewById(R.id.translateChild);
        clubView= (LinearLayout) findViewById(R.id.club_view);
        club_name= (TextView) findViewById(R.id.club_name);
        club_id= (TextView) findViewById(R.id.club_id);
        club_news= (RelativeLayout) findViewById(R.id.club_news);
        club_activity= (RelativeLayout) findViewById(R.id.club_activity);
        translate_club= (TextView) findViewById(R.id.translate_club);
        childName= (TextView) findViewById(R.id.childName);
        noData= (FrameLayout) findViewById(R.id.app_common_nodata);
        noNet= (FrameLayout) findViewById(R.id.app_common_net);
        ll_parentClub_head= (LinearLayout) findViewById(R.id.ll_parentClub_head);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        translateChild.setOnClickListener(this);
        club_activity.setOnClickListener(this);
        club_news.setOnClickListener(this);
        translate_club.setOnClickListener(this);
        ll_parentClub_head.setOnClickListener(this);
    }
    /**
     * Always 0 here; sent as "club_role" to the news and activity screens.
     */
    private int userRole=0; //0 parent
    /**
     * Single list shared by refreshView, the club pop-up adapter and the load callbacks; it is
     * cleared at the start of each child's load.
     */
    private ArrayList<Association> associations=new ArrayList<>();
    /**
     * Index into associations of the club on show; refreshView checks it against the list size
     * before use.
     */
    private int currentAssociationPos=0;
    /**
     * Set only by refreshView when a club exists, so it still holds the previous club's id while
     * nothing is shown.
     */
    private String currentClubId;
    @Override
    protected void init() {
        getChildFromServer();
    }

    /**
     * Shows the club at currentAssociationPos, or hides the club panel when the list is empty or
     * too short for that index.
     */
    private void refreshView(){
        if(associations != null && associations.size() > currentAssociationPos) {
            Association association = associations.get(currentAssociationPos);
            club_name.setText(association.getAssociationName());
            currentClubId = association.getAssociationId();
            club_id.setText("ID:" + currentClubId);
            clubView.setVisibility(View.VISIBLE);
            // The switch-club button only appears when there is more than one club to pick from.
            if (associations.size() == 1) {
                translate_club.setVisibility(View.GONE);
            } else {
                translate_club.setVisibility(View.VISIBLE);
            }
        }else{
            clubView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Handles every view registered in setListener.
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.club_news:
                Intent intent1=new Intent(this,ClubNewsActivity.class);
                intent1.putExtra("club_id",currentClubId);
                intent1.putExtra("club_role",userRole);
                startActivity(intent1);
                break;
            case R.id.club_activity:
                Intent intent=new Intent(this,ClubActivities.class);
                intent.putExtra("club_id",currentClubId);
                intent.putExtra("club_role",userRole);
                startActivity(intent);
                break;
            case R.id.translate_club:
                // Each pop-up is built on first use and then reused, so the adapter made in its
                // generateCustomView stays tied to the same list.
                if (translateClubPupView==null){
                    translateClubPupView=new TranslateClubPupView(this);
                }
                translateClubPupView.show(this);
                break;
            case R.id.translateChild:
                if (selectChildPopuwindow==null){
                    selectChildPopuwindow=new SelectChildPopuwindow(this,null);
                }
                selectChildPopuwindow.show(this);
                break;
            case  R.id.ll_parentClub_head:
                searchClub();
                break;
        }
    }
    /**
     * Children from the server, appended in response order; the list is never cleared.
     */
    private ArrayList<Child> childs=new ArrayList<Child>();
    private CommonAdapter<Child> adapter_ForSelectChild;//选择孩子时，弹出的listview的适配器
    /**
     * Asks for the child list with optionSchool=1 and fills the screen only when the JSON reports
     * status 0. A parse failure is printed and leaves the screen as it was.
     */
    public void getChildFromServer() {
        OkHttpUtils.get(API.ASKFORLEAVE_LISTCHILDS).params("optionSchool","1").execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if (status == 0){
                        JSONArray result = jsonObject.getJSONArray("result");
                        // Each array element is converted back to a string and mapped to a Child
                        // through Gson.
                        for(int i=0;i< result.length();i++){
                            Child stu= GsonUtils.jsonToBean(result.get(i).toString(),Child.class);
                            childs.add(stu);
                        }

                    if (childs != null) {
                        if (childs.size() > 0) {
                            // The first child starts selected so the select-child pop-up can
                            // highlight it, and that child's clubs load at once.
                            childs.get(0).setSelected(true);
                            childName.setText(childs.get(0).getUserName());
                            getChildAssociationList(childs.get(0).getUserId()+"");

                        }else{
                            noData.setVisibility(View.VISIBLE);
                        }
                        // With no children, neither branch runs, so the switch-child button keeps
                        // its layout visibility.
                        if (childs.size() == 1) {
                            translateChild.setVisibility(View.GONE);
                        } else if (childs.size() > 1){
                            translateChild.setVisibility(View.VISIBLE);
                        }
                    }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the clubs of the given child. It shows a loading dialog and clears the current clubs
     * before the request, so while the request runs and after a failure the screen shows no club.
     */
    public void getChildAssociationList(String userId){
        showCommonSendAlertDialog("加载数据...",this);
        associations.clear();
        OkHttpUtils.get(API.ASSOCIATION_LIST).params("userId",userId).execute(new JsonCallback<AssociationData>
                (AssociationData.class,getApplicationContext(),0){
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                noNet.setVisibility(View.VISIBLE);
                refreshView();
                closeCommonSendAlertDialog();
            }

            @Override
            public void onSuccess(AssociationData associationDatas, Call call, Response response) {
                closeCommonSendAlertDialog();
                noNet.setVisibility(View.GONE);
                associationData=associationDatas;
                if (associationDatas != null) {
                    // The club pop-up adapter exists only after that pop-up has been opened once,
                    // hence the null check before notifying it.
                    associations.addAll(associationDatas.getAssociationList());
                    if (associationAdapter != null) {
                        associationAdapter.notifyDataSetChanged();
                    }
                    // Clubs are kept only when the response's getMine is 1; otherwise the list is
                    // emptied, no-data is shown and refreshView hides the panel.
                    if (associations != null && associations.size() > 0 && associationData.getMine() == 1) {
                        noData.setVisibility(View.GONE);
                        associations.get(0).setSelected(true);
                        currentAssociationPos = 0;
                    } else {
                        associations.clear();
                        noData.setVisibility(View.VISIBLE);
                    }
                    refreshView();
                }
            }
        });
    }

    /**
     * Requests the current club's details with loadUser=0 and opens the detail screen with the
     * result, marked as coming from the club main screen. A null result opens nothing.
     */
    private void  searchClub(){
        OkHttpUtils.get(API.ASSOCIATION_DETAIL).params("associationId",currentClubId).params("loadUser","0").execute(new
                JsonCallback<Association>(Association.class,getApplicationContext(),0){
            @Override
            public void onSuccess(Association associationDetail, Call call, Response response) {
                if (associationDetail != null){
                    Intent intent=new Intent(ParentClubActivity.this,ClubDetailsActivity.class);
                    intent.putExtra("clubDetail",associationDetail);
                    intent.putExtra("isFromClubMain",true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Bottom pop-up listing the children. Picking one moves the selection flag and reloads that
     * child's clubs.
     */
    class SelectChildPopuwindow extends BottomPushPopupWindow{
        public SelectChildPopuwindow(Context context, Object args) {
            super(context, args);
        }

        @Override
        protected View generateCustomView(Object args) {
            View view = LayoutInflater.from(ParentClubActivity.this).inflate(R.layout.school_askforleave_edit_popup_select_child, null);
            TextView tv_title = (TextView) view.findViewById(R.id.askforleave_edit_tv_title);
            ListView lv_select_child = (ListView) view.findViewById(R.id.askforleave_edit_lv_select_child);
            tv_title.setText("请选择孩子");
            // With no children the pop-up shows only its title and an empty list.
            if (childs != null && childs.size()>0) {
                adapter_ForSelectChild = new CommonAdapter<Child>(ParentClubActivity.this, childs, R.layout.school_askforleave_edit_popup_select_child_lv_item) {
                    @Override
                    public void convert(ViewHolder holder, Child item, int position) {
                        holder.setText(R.id.askforleave_edit_lv_select_child_tv_childname, childs.get(position).getUserName());
                        if (item.isSelected()) {
                            holder.setTextColor(R.id.askforleave_edit_lv_select_child_tv_childname, Color.parseColor("#37aeff"));
                        } else {
                            holder.setTextColor(R.id.askforleave_edit_lv_select_child_tv_childname, Color.parseColor("#333333"));
                        }
                    }
                };
                lv_select_child.setAdapter(adapter_ForSelectChild);
                lv_select_child.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clears every flag before setting the picked one, so exactly one child is
                        // highlighted.
                        for (int i = 0; i < childs.size(); i++) {
                            childs.get(i).setSelected(false);
                        }
                        childs.get(position).setSelected(true);
                        childName.setText(childs.get(position).getUserName());
                        // A new child resets the clubs through getChildAssociationList, which
                        // selects that child's first club again.
                        getChildAssociationList(childs.get(position).getUserId()+"");
                        adapter_ForSelectChild.notifyDataSetChanged();
                        selectChildPopuwindow.dismiss();
                    }
                });
            }

            return view;
        }
    }
    private SelectChildPopuwindow selectChildPopuwindow;
    private CommonAdapter<Association> associationAdapter;
    /**
     * Bottom pop-up that lists the current child's clubs with a check mark on the selected one.
     * Picking a club changes only the displayed club, with no new request.
     */
    private  class TranslateClubPupView extends BottomPushPopupWindow<Void>{

        public TranslateClubPupView(Context context) {
            super(context, null);
        }

        @Override
        protected View generateCustomView(Void aVoid) {
            View view= LayoutInflater.from(ParentClubActivity.this).inflate(R.layout.club_translate_view_layout,null);
            ListView pup_win_club_list= (ListView) view.findViewById(R.id.pup_window_club_list);
            // The adapter is built over the shared associations list, which
            // getChildAssociationList refills and then notifies through this field.
            associationAdapter=new CommonAdapter<Association>(ParentClubActivity.this,associations,R.layout.club_popwindow_list_item_view_layout) {
                @Override
                public void convert(ViewHolder holder, Association item,  int position) {
                    TextView textview=holder.getTextView(R.id.club_name);
                    textview.setText(item.getAssociationName());
                    if (item.isSelected()){
                        holder.getImageView(R.id.check_btn).setVisibility(View.VISIBLE);
                        textview.setTextColor(ParentClubActivity.this.getResources().getColor(R.color.club_naem_selected_color));
                    }else{
                        holder.getImageView(R.id.check_btn).setVisibility(View.GONE);
                        textview.setTextColor(ParentClubActivity.this.getResources().getColor(R.color.club_name_unselected_color));
                    }
                }
            };
            pup_win_club_list.setAdapter(associationAdapter);
            pup_win_club_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Moves the selection flag to the picked club so only that row shows the check
                    // mark and the selected color.
                    for(int i=0;i<associations.size();i++){
                        associations.get(i).setSelected(false);
                    }
                    associations.get(position).setSelected(true);
                    associationAdapter.notifyDataSetChanged();
                    // refreshView reads this index, so the name, id and currentClubId all switch
                    // to the picked club.
                    currentAssociationPos=position;
                    refreshView();
                    dismiss();
                }
            });

            return view;
        }
    }
    private TranslateClubPupView translateClubPupView;
}
