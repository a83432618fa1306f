package cn.com.melvonex.lxx.module.school;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.commonbean.ResultBean;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.module.school.active.ActiveListActivity;
import cn.com.melvonex.lxx.module.school.askforleave.AskForLeaveListStudentOrParentActivity;
import cn.com.melvonex.lxx.module.school.bean.MenuListBean;
import cn.com.melvonex.lxx.module.school.circle.CircleListActivity;
import cn.com.melvonex.lxx.module.school.club.ClubNewMainActivity;
import cn.com.melvonex.lxx.module.school.club.ParentNewClubActivity;
import cn.com.melvonex.lxx.module.school.grade.GradeMainActivity;
import cn.com.melvonex.lxx.module.school.homework.NewHomeWorkListActivity;
import cn.com.melvonex.lxx.module.school.homework.NewPanrentHomeWorkListActivity;
import cn.com.melvonex.lxx.module.school.notice.NoticeListActivity;
import cn.com.melvonex.lxx.module.school.notice.NoticeParentListActivity;
import cn.com.melvonex.lxx.module.school.recommend.RecommendActivity;
import cn.com.melvonex.lxx.module.school.recommend.RecommendDetailActivity;
import cn.com.melvonex.lxx.module.school.recommend.bean.RecommendItemBean;
import cn.com.melvonex.lxx.module.school.recommend.bean.RecommendSearchResponse;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;
import cn.com.melvonex.lxx.module.school.sportsmeet.SportsMeetTeacherActivity;
import cn.com.melvonex.lxx.module.school.sportsmeet.SportsmeetActivity;
import cn.com.melvonex.lxx.module.school.syllabus.SyllabusActivity;
import cn.com.melvonex.lxx.module.school.vmedia.VMediaMainActivity;
import cn.com.melvonex.lxx.module.school.vofficialwebsite.OfficialWebsiteActivity;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 学校首页: the features of the current school for the user's role (MENU_LIST) in a grid, with
 * their unread counts (UnRead_Red_Msg). The title shows the current class and opens the left menu.
 * Below the grid, 校园荐读 (SCHOOL_RECOMMEND_FIRST): a row opens the article, 更多 the article list.
 */
public class SchoolMainFragment extends BaseFragment {

    private static final int COLUMNS = 3;

    private MainActivity mainActivity;
    private TextView school_main_title;
    private LinearLayout school_recommend_layout;
    private LinearLayout school_recommend_list;
    private SchoolMainAdapter adapter;
    private ArrayList<SchoolMainItemBean> items = new ArrayList<>();
    //功能名(string id) → 在网格中的位置
    private final SparseIntArray positions = new SparseIntArray();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_main_fragment, container, false);
        school_main_title = (TextView) view.findViewById(R.id.school_main_title);
        GridView school_main_gridview = (GridView) view.findViewById(R.id.school_main_gridview);
        school_main_gridview.setNumColumns(COLUMNS);
        adapter = new SchoolMainAdapter(getContext(), items);
        school_main_gridview.setAdapter(adapter);
        school_main_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.openLeftMenu();
            }
        });
        school_recommend_layout = (LinearLayout) view.findViewById(R.id.school_recommend_layout);
        school_recommend_list = (LinearLayout) view.findViewById(R.id.school_recommend_list);
        view.findViewById(R.id.school_recommend_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), RecommendActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    /**
     * Loads the menu of the current class and role, then its unread counts.
     */
    public void reload() {
        if (!isAdded()) {
            return;
        }
        OkHttpUtils.get(API.MENU_LIST).tag(this)
                .execute(new JsonCallback<MenuListBean>(MenuListBean.class, getContext(), 0) {
                    @Override
                    public void onSuccess(MenuListBean menu, Call call, Response response) {
                        if (menu != null && isAdded()) {
                            school_main_title.setText(menu.getTitle());
                            buildItems(menu);
                            getRedMsg();
                        }
                    }
                });
        getRecommend();
    }

    /**
     * 校园荐读: the articles of the home page, each row opening its article.
     */
    private void getRecommend() {
        OkHttpUtils.get(API.SCHOOL_RECOMMEND_FIRST).tag(this)
                .execute(new JsonCallback<RecommendSearchResponse>(RecommendSearchResponse.class, getContext(), 1) {
                    @Override
                    public void onSuccess(RecommendSearchResponse recommend, Call call, Response response) {
                        if (recommend == null || !isAdded()) {
                            return;
                        }
                        school_recommend_list.removeAllViews();
                        for (final RecommendItemBean item : recommend.getResult()) {
                            View row = LayoutInflater.from(getContext()).inflate(R.layout.school_recommend_list_item, school_recommend_list, false);
                            GlideLoader.loadUrl(getContext(), item.getTitlePicture(), (CircleImageView) row.findViewById(R.id.iv_avatar), R.mipmap.app_common_80_80_default);
                            ((TextView) row.findViewById(R.id.tv_title)).setText(item.getTitle());
                            ((TextView) row.findViewById(R.id.tv_time)).setText(item.getTime());
                            ((TextView) row.findViewById(R.id.tv_read)).setText("阅读:" + item.getReadCount());
                            ((TextView) row.findViewById(R.id.tv_praise)).setText("点赞:" + item.getPraiseCount());
                            row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(getContext(), RecommendDetailActivity.class).putExtra("id", item.getId()));
                                }
                            });
                            school_recommend_list.addView(row);
                        }
                        school_recommend_layout.setVisibility(recommend.getResult().isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
    }

    /**
     * The grid, one line per feature; a feature shows when MENU_LIST gives its flag 1. A part
     * passes the listener that starts its entry screen (null: a tap does nothing yet).
     */
    private void buildItems(MenuListBean menu) {
        items = new ArrayList<>();
        positions.clear();
        addItem(menu.getNotice(), R.drawable.school_main_ic_notice, R.string.school_main_notice, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 老师(4/12)收发通知，家长和学生只收
                int userType = AccountUtils.getLoginAccount(getContext()).getUserType();
                startActivity(new Intent(getContext(), userType == 4 || userType == 12
                        ? NoticeListActivity.class : NoticeParentListActivity.class));
            }
        });
        addItem(menu.getHomework(), R.drawable.school_main_ic_homework, R.string.school_main_homework, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 老师(4/12)布置和检查作业，家长和学生确认完成
                int userType = AccountUtils.getLoginAccount(getContext()).getUserType();
                startActivity(new Intent(getContext(), userType == 4 || userType == 12
                        ? NewHomeWorkListActivity.class : NewPanrentHomeWorkListActivity.class));
            }
        });
        addItem(menu.getHomeSchoolCircle(), R.drawable.school_main_ic_circle, R.string.school_main_circle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleListActivity.open(getActivity());
            }
        });
        addItem(menu.getGrade(), R.drawable.school_main_ic_grade, R.string.school_main_grade, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 老师(4/12)看班级成绩，学生和家长看自己/孩子的 (the screen picks the page)
                startActivity(new Intent(getContext(), GradeMainActivity.class));
            }
        });
        // 请假: teachers (4, 12) see the requests to approve, others their own (the list decides)
        addItem(menu.getLeave(), R.drawable.school_main_ic_leave, R.string.school_main_leave, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AskForLeaveListStudentOrParentActivity.class));
            }
        });
        addItem(menu.getActivity(), R.drawable.school_main_ic_activity, R.string.school_main_activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 班级/学校活动; 发布按钮按角色在列表里显示
                startActivity(new Intent(getContext(), ActiveListActivity.class));
            }
        });
        addItem(menu.getAssociation(), R.drawable.school_main_ic_association, R.string.school_main_association, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 社团: 家长看孩子的社团，学生和老师看自己的
                int userType = AccountUtils.getLoginAccount(getContext()).getUserType();
                startActivity(new Intent(getContext(), userType == 2 ? ParentNewClubActivity.class : ClubNewMainActivity.class));
            }
        });
        addItem(menu.getSyllabus(), R.drawable.school_main_ic_syllabus, R.string.school_main_syllabus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SyllabusActivity.class));
            }
        });
        // 校运会: teachers (4, 12) see each class's entries, students and parents register
        addItem(menu.getSport(), R.drawable.school_main_ic_sport, R.string.school_main_sport, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userType = AccountUtils.getLoginAccount(getContext()).getUserType();
                startActivity(new Intent(getContext(), userType == 4 || userType == 12
                        ? SportsMeetTeacherActivity.class : SportsmeetActivity.class));
            }
        });
        addItem(menu.getSchoolTV(), R.drawable.school_main_ic_schooltv, R.string.school_main_schooltv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), VMediaMainActivity.class));
            }
        });
        addItem(menu.getMicroSchool(), R.drawable.school_main_ic_microschool, R.string.school_main_microschool, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), OfficialWebsiteActivity.class));
            }
        });
        addItem(menu.getMicroClass(), R.drawable.school_main_ic_microclass, R.string.school_main_microclass, null);
        addItem(menu.getSchoolSee(), R.drawable.school_main_ic_schoolsee, R.string.school_main_schoolsee, null);
        addItem(menu.getMore(), R.drawable.school_main_ic_more, R.string.school_main_more, null);
        // 空白格补满最后一行
        while (items.size() % COLUMNS != 0) {
            items.add(null);
        }
        adapter.repaceAll(items);
    }

    private void addItem(int flag, int icon, int text, View.OnClickListener listener) {
        if (flag == 1) {
            positions.put(text, items.size());
            items.add(new SchoolMainItemBean(icon, text, listener));
        }
    }

    /**
     * 刷新红点: the unread count of each feature shown on its cell.
     */
    public void getRedMsg() {
        if (!isAdded()) {
            return;
        }
        OkHttpUtils.get(API.UnRead_Red_Msg).tag(this)
                .execute(new JsonCallback<ResultBean>(ResultBean.class, getContext(), 0) {
                    @Override
                    public void onSuccess(ResultBean bean, Call call, Response response) {
                        if (bean != null && isAdded()) {
                            setCount(R.string.school_main_notice, bean.getMessageCount());
                            setCount(R.string.school_main_homework, bean.getJobCount());
                            setCount(R.string.school_main_circle, bean.getHomeCircleCount());
                            setCount(R.string.school_main_grade, bean.getGradeCount());
                            setCount(R.string.school_main_leave, bean.getLeaveCount());
                            setCount(R.string.school_main_activity, bean.getActivityCount());
                            setCount(R.string.school_main_association, bean.getAssActivityCount());
                            setCount(R.string.school_main_syllabus, bean.getSyllabusCount());
                            setCount(R.string.school_main_schooltv, bean.getLiveCount());
                        }
                    }
                });
    }

    private void setCount(int text, int count) {
        adapter.setRedMsg(positions.get(text, -1), String.valueOf(count), count > 0, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
