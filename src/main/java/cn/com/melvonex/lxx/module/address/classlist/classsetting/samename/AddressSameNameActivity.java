/*
 * Searches a class for parents matching a typed name and submits the ones the user ticks. Tapping
 * search calls initDate, which fetches the matches into list and rebuilds the list view through
 * initListView. Row taps toggle each Parent's flag and keep checkNum in step, so the submit button
 * is enabled while the count is above zero. Submit runs updateDate, which turns the ticked parents
 * into Family objects and sends them as a JSON array with classId and the name. The server's
 * result text then appears in a dialog whose buttons close the screen; a request failure instead
 * shows a dialog that only dismisses itself.
 */
package cn.com.melvonex.lxx.module.address.classlist.classsetting.samename;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.address.classlist.classsetting.samename.bean.Family;
import cn.com.melvonex.lxx.module.address.classlist.classsetting.samename.bean.ListParentResponse;
import cn.com.melvonex.lxx.module.address.classlist.classsetting.samename.bean.Parent;

import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class AddressSameNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText search_name_edit;
    private TextView app_common_title, search_name;
    private ImageView app_common_back, search_nodata_image;
    private ListView listView;
    private Button address_same_name_btn;

    private String classId;
    /**
     * Results of the latest search; null until initDate succeeds, and read by both the row taps
     * and updateDate.
     */
    private ArrayList<Parent> list;
    private CommonAdapter commonAdapter;
    /**
     * Number of ticked rows in list; reset to zero by init and by each successful search.
     */
    private int checkNum;
    private LinearLayout same_name_ly;
    /**
     * Rebuilt on every updateDate call from the ticked rows only.
     */
    private ArrayList<Family> familyUserList;
    /**
     * Success and failure dialogs, each created on first use and reused afterwards.
     */
    private AlertDialog aAlertDialog, nAlertDialog;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_classlist_same_name);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        listView = (ListView) findViewById(R.id.same_name_listview);
        address_same_name_btn = (Button) findViewById(R.id.address_same_name_btn);
        search_name_edit = (EditText) findViewById(R.id.search_name_edit);
        search_name = (TextView) findViewById(R.id.search_name);
        same_name_ly = (LinearLayout) findViewById(R.id.same_name_ly);
        search_nodata_image = (ImageView) findViewById(R.id.search_nodata_image);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        search_name.setOnClickListener(this);
        address_same_name_btn.setOnClickListener(this);

        // Keeps search disabled while the box is empty, and hides both the results area and the
        // no-data image when it is cleared; list and checkNum are left as they were.
        search_name_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (TextUtils.isEmpty(search_name_edit.getText())) {
                    search_name.setEnabled(false);
                    search_nodata_image.setVisibility(View.GONE);
                    same_name_ly.setVisibility(View.GONE);
                } else {
                    search_name.setEnabled(true);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void init() {
        app_common_title.setText("同名匹配");
        // classId comes from the launching intent's extras and is sent with both the search and
        // the submit request.
        classId = getIntent().getExtras().getString("classId");
        checkNum = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.search_name:
                initDate();
                break;
            // Submit reads list, so it depends on a search having filled it first.
            case R.id.address_same_name_btn:
                updateDate();
                break;
            default:
                break;
        }
    }

    /**
     * Collects the ticked parents in list order. For example, with three results and rows 0 and 2
     * ticked, familyUserList holds two Family entries copied from those rows' parentId, userId and
     * parentType. The name sent is the box's current text, which may differ from the text that
     * produced list if the box was edited after searching.
     */
    private void updateDate() {
        String name = search_name_edit.getText().toString();
        familyUserList = new ArrayList<Family>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getBool()) {
                Family family = new Family();
                family.setParentId(list.get(i).getParentId());
                family.setUserId(list.get(i).getUserId());
                family.setParentType(list.get(i).getParentType());
                familyUserList.add(family);
            }
        }
        // Gson turns the list into a JSON array, sent as the familyUserStr form field.
        Gson gson = new Gson();
        String json = gson.toJson(familyUserList);

        PostRequest request = OkHttpUtils.post(API.ADDRESS_CLASSLIST_SAMENAME_EDIT)
                .params("classId", classId)
                .params("name", name)
                .params("familyUserStr", json);
        request.execute(new StringCallback(this.getApplicationContext()) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed request shows the failure dialog, which leaves the screen open so the
                // user can submit again.
                showNoAlertDialog();
            }

            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    // The server's "result" string becomes the dialog title; if the body is not
                    // JSON or lacks that key, the exception is swallowed and no dialog appears.
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    showAlertDialog(result);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Looks up the parents in classId whose name matches the typed text, using a GET request.
     */
    public void initDate() {
        String name = search_name_edit.getText().toString();

        GetRequest request = OkHttpUtils.get(API.ADDRESS_CLASSLIST_SAMENAME)
                .params("classId", classId)
                .params("name", name);
        request.execute(new JsonCallback<ListParentResponse>(ListParentResponse.class, this.getApplicationContext(), 1) {
            @Override
            public void onSuccess(ListParentResponse listParentResponse, Call call, Response response) {
                // A null response leaves the screen unchanged.
                if (listParentResponse != null) {
                    list = listParentResponse.getResult();
                    // The new list replaces the old one, so the tick count restarts at zero and
                    // submit stays disabled until a row is ticked.
                    checkNum = 0;
                    address_same_name_btn.setEnabled(false);
                    // With 0 matches the no-data image shows and the list area hides, while
                    // initListView still runs and installs an empty adapter.
                    if (list.size() == 0) {
                        search_nodata_image.setVisibility(View.VISIBLE);
                        same_name_ly.setVisibility(View.GONE);
                    } else {
                        same_name_ly.setVisibility(View.VISIBLE);
                        search_nodata_image.setVisibility(View.GONE);
                    }
                    initListView();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Failure only shows a toast; any earlier results stay on screen.
                Toast.makeText(AddressSameNameActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new adapter over the current list on every search and wires row taps to toggle
     * selection.
     */
    public void initListView() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles rather than hides, so if the keyboard is already closed this
        // call can open it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        commonAdapter = new CommonAdapter<Parent>(this, list,
                R.layout.address_classlist_same_name_item) {
            @Override
            public void convert(ViewHolder holder, Parent item, int position) {

                CheckBox chexbox = holder.getView(R.id.same_name_chexbox);
                // The checked state is set from the item on every bind, so a recycled row view
                // does not keep another row's tick.
                chexbox.setChecked(item.getBool());
                chexbox.setText(item.getParentName());
                holder.getTextView(R.id.same_name_tv).setText(item.getParentTypeName());

            }
        };

        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the ViewHolder stored as the row view's tag, so the tapped checkbox
                // updates in place without refreshing the adapter.
                ViewHolder holder = (ViewHolder) view.getTag();
                // The flag and the count move together: ticking rows 1 and 3 gives checkNum 2;
                // unticking row 1 leaves 1 and submit stays enabled; unticking row 3 reaches 0 and
                // disables it.
                if (list.get(position).getBool()) {
                    list.get(position).setBool(false);
                    checkNum--;
                    if (checkNum == 0) {
                        address_same_name_btn.setEnabled(false);
                    }
                } else {
                    list.get(position).setBool(true);
                    address_same_name_btn.setEnabled(true);
                    checkNum++;
                }
                CheckBox chexbox = holder.getView(R.id.same_name_chexbox);
                chexbox.setChecked(list.get(position).getBool());
            }
        });
    }

    /**
     * Shows the server's result text. The dialog is built only on the first call, so later calls
     * show it again with the first title unchanged.
     */
    private void showAlertDialog(String text) {

        if (aAlertDialog == null) {
            aAlertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            // show() comes before setContentView so the dialog has built its own content first;
            // setting the window content afterwards replaces it with the custom full-screen
            // layout.
            aAlertDialog.show();
            Window window = aAlertDialog.getWindow();
            window.setContentView(R.layout.address_classlist_samename_dialog);
            window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.MATCH_PARENT);

            RelativeLayout logout_layout = (RelativeLayout) window
                    .findViewById(R.id.logout_layout);
            // Tapping either the outer layout or the confirm text finishes the activity, ending
            // the flow after a submit reply.
            logout_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (aAlertDialog.isShowing()) {
                        finish();
                    }
                }
            });

            TextView app_common_dialog_title = (TextView) window
                    .findViewById(R.id.app_common_dialog_title);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);

            app_common_dialog_title.setText(text);
            logout_yes.setText("知道了");

            logout_yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            aAlertDialog.show();
        }

    }

    /**
     * Failure counterpart with a fixed message; both of its tap targets only dismiss it, keeping
     * the user on the search screen.
     */
    private void showNoAlertDialog() {

        if (nAlertDialog == null) {
            nAlertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            nAlertDialog.show();
            Window window = nAlertDialog.getWindow();
            window.setContentView(R.layout.address_classlist_samename_dialog);
            window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.MATCH_PARENT);

            RelativeLayout logout_layout = (RelativeLayout) window
                    .findViewById(R.id.logout_layout);
            logout_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (nAlertDialog.isShowing()) {
                        nAlertDialog.dismiss();
                    }
                }
            });

            TextView app_common_dialog_title = (TextView) window
                    .findViewById(R.id.app_common_dialog_title);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);

            app_common_dialog_title.setText("生成匹配账号失败");
            logout_yes.setText("知道了");

            logout_yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    nAlertDialog.dismiss();
                }
            });
        } else {
            nAlertDialog.show();
        }

    }

}
