/*
 * Lists micro live broadcasts fetched from API.LISTLIVE and opens the ones that are live. init
 * sends one GET with type 0, pageSize 30 and pageIndex 1; these fields are never changed, so only
 * the first page of up to 30 items is loaded. showData keeps the list in result, sets up the
 * adapter and adds a footer counting the items with live status 2; the item click listener reads
 * the same list. Status 2 opens VMediaLiveActivity with the item's playUrl, status 1 shows a
 * not-started toast, and the toolbar edit text opens VMediaGuideActivity. Each time the window
 * gains focus, the scroll view is made tall enough to fill the screen below the bars.
 */
package cn.com.melvonex.lxx.module.school.vmedia;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.AppUtils;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.vmedia.bean.LiveItemBean;
import cn.com.melvonex.lxx.module.school.vmedia.bean.LiveList;
import cn.com.melvonex.lxx.module.school.vmedia.bean.LiveListAdapter;
import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class VMediaMainActivity extends BaseActivity {
    private ImageView toolbar_import_navigation;
    private ListViewForScrollView list;
    private RelativeLayout ly_nodata;
    private NestedScrollView vocabulary_nested_scroll;
    private LiveListAdapter adapter;
    /**
     * Query parameters for the list request; they are sent as the strings "30", "1" and "0".
     */
    private int pageSize = 30;
    private int pageIndex = 1;
    private int type = 0;
    private TextView app_common_edit;
    /**
     * Set by showData and read later by the item click listener, so clicks always refer to the
     * list currently shown.
     */
    private ArrayList<LiveItemBean> result;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_vmedia_main_activity);
    }

    @Override
    protected void findViewById() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.app_common_alive_status_color), 180);
        toolbar_import_navigation = (ImageView) findViewById(R.id.toolbar_import_navigation);
        vocabulary_nested_scroll = (NestedScrollView) findViewById(R.id.vocabulary_nested_scroll);
        ly_nodata = (RelativeLayout) findViewById(R.id.ly_nodata);
        list = (ListViewForScrollView) findViewById(R.id.list);
        ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
        ivImage.setImageResource(R.mipmap.school_vmedia_bg);
        app_common_edit=(TextView)findViewById(R.id.app_common_edit);
    }

    @Override
    protected void setListener() {
        toolbar_import_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        app_common_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(VMediaMainActivity.this,VMediaGuideActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void init() {
        getNetDatas();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Heights are measured here because the visible frame is known only once the window has
        // focus, and they are measured again on each focus gain.
        if (hasFocus) {
            adjustParentView();
        }
    }

    /**
     * Minimum height = screen height minus action bar height minus the top of the visible frame;
     * for example 1920 − 168 − 72 = 1680 px. If the theme has no actionBarSize, the action bar
     * counts as 0.
     */
    private void adjustParentView() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        vocabulary_nested_scroll.setMinimumHeight(AppUtils.getScreenHeight(this) - actionBarHeight - outRect.top);
    }

    public void getNetDatas() {
        GetRequest request = (GetRequest) OkHttpUtils.get(API.LISTLIVE).params("type", "" + type, new boolean[0]).params("pageSize", "" + pageSize, new boolean[0]).params("pageIndex", "" + pageIndex, new boolean[0]);
        request.execute(new JsonCallback<LiveList>(LiveList.class, getApplicationContext(), 1) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Toast.makeText(VMediaMainActivity.this, "网络请求出错，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(LiveList liveList, Call call, Response response) {
                // A null body shows the no-data view, while a request error only shows a toast and
                // leaves the no-data view as it was.
                if (liveList != null) {
                    showData(liveList);
                } else {
                    ly_nodata.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void showData(LiveList response) {
        result = response.getResult();
        // A null or empty result list shows the no-data view, and no adapter is set.
        if (result != null&&result.size()!=0) {
            adapter = new LiveListAdapter(this, result);
            int liveNum = 0;
            // Counts items whose status is 2; for statuses [2, 1, 2] liveNum is 2 and the footer
            // reads "正在进行2个微直播".
            for(int i=0;i<result.size();i++){
                if (result.get(i).getLiveStatus()==2) {
                    liveNum++;
                }
            }
            // The footer is added before setAdapter, because older ListView versions accept
            // footers only before an adapter is set; with no live item there is no footer.
            if (liveNum>0){
                TextView footView = new TextView(this);
                footView.setText("正在进行"+liveNum+"个微直播");
                footView.setTextSize(13);
                footView.setTextColor(Color.parseColor("#aaaaaa"));
                footView.setGravity(Gravity.CENTER);
                // 24 dp of padding above and below the text, converted to pixels for this screen.
                footView.setPadding(0, UIUtils.dip2px(this,24), 0, UIUtils.dip2px(this,24));
                footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                footView.setClickable(false);
                footView.setFocusable(false);
                footView.setBackgroundColor(Color.parseColor("#eeeeee"));
                list.addFooterView(footView);
            }
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The footer follows the items, so with 3 items its position is 3; this check
                    // keeps footer taps from reading past the end of result.
                    if (position < result.size()) {
                        if (result.get(position).getLiveStatus()==2) {
                            String playUrl = result.get(position).getPlayUrl();
                            Intent intent =new Intent(VMediaMainActivity.this,VMediaLiveActivity.class);
                            intent.putExtra("playUrl",playUrl);
                            startActivity(intent);
                        }else if(result.get(position).getLiveStatus()==1){
                            Toast.makeText(VMediaMainActivity.this, "该直播还没开始", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            ly_nodata.setVisibility(View.VISIBLE);
        }
    }



}
