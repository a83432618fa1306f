/*
 * Lets the user set a homework title in one of two ways: pick one of the subjects passed in under
 * "subject", or type up to eight characters. A picked subject returns its lesson id under "id"
 * with result code 10000. The search button returns the typed text under "str" with result code
 * 10001, so the caller can tell the two apart. Back closes the keyboard and finishes without
 * setting a result.
 */
package cn.com.melvonex.lxx.module.school.homework.edit;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.module.school.homework.bean.Subject;
import cn.com.melvonex.lxx.ui.forscrollview.ListViewForScrollView;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class SelectTitleActivity extends BaseActivity implements View.OnClickListener {
    private CommonAdapter<Subject> commonAdapter;
    private ImageView homework_parent_list_back;
    private EditText homework_search_edit;
    private ListViewForScrollView homework_select_title;
    private ArrayList<Subject> list;
    private TextView school_search_btn;
    private TextWatcher titleTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Truncating calls setText, which runs this watcher again with exactly 8 characters,
            // so the cut happens only once. The cursor is then moved to the end of the shortened
            // text.
            if (s.length() > 8) {
                s = s.toString().substring(0, 8);
                SelectTitleActivity.this.homework_search_edit.setText(s);
                SelectTitleActivity.this.homework_search_edit.setSelection(SelectTitleActivity.this.homework_search_edit.getText().length());
                Toast.makeText(SelectTitleActivity.this, "超过8个字", Toast.LENGTH_SHORT).show();
            }
            // This only enables the button; clearing the text does not disable it again.
            if (s.length() > 0) {
                SelectTitleActivity.this.school_search_btn.setEnabled(true);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    protected void loadViewLayout() {
        setContentView(R.layout.school_homework_selecttitle_activity);
    }

    protected void findViewById() {
        this.homework_select_title = (ListViewForScrollView) findViewById(R.id.homework_select_title);
        this.homework_search_edit = (EditText) findViewById(R.id.homework_search_edit);
        this.school_search_btn = (TextView) findViewById(R.id.school_search_btn);
        this.homework_parent_list_back = (ImageView) findViewById(R.id.homework_parent_list_back);
    }

    protected void setListener() {
        this.school_search_btn.setOnClickListener(this);
        this.homework_parent_list_back.setOnClickListener(this);
        this.homework_search_edit.addTextChangedListener(this.titleTextWatcher);
    }

    /**
     * getExtras is dereferenced directly, so the caller must always supply extras. The subjects
     * and their select flags come from the caller.
     */
    protected void init() {
        Intent intent = getIntent();
        this.list = (ArrayList) intent.getExtras().getSerializable("subject");
        this.commonAdapter = new CommonAdapter<Subject>(getApplicationContext(), this.list, R.layout.school_homework_selecttitle_activity_item) {
            public void convert(ViewHolder holder, Subject subject, int position) {
                // Row text and check mark read the list by position, which is the same list the
                // adapter was built with.
                holder.getTextView(R.id.select_subject_name).setText(((Subject) SelectTitleActivity.this.list.get(position)).getLessonName());
                // The check mark appears only on subjects the caller marked as selected.
                if (((Subject) SelectTitleActivity.this.list.get(position)).getSelect()) {
                    holder.getImageView(R.id.select_subject_check).setVisibility(View.VISIBLE);
                } else {
                    holder.getImageView(R.id.select_subject_check).setVisibility(View.GONE);
                }
            }
        };
        this.homework_select_title.setAdapter(this.commonAdapter);
        this.homework_select_title.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The keyboard is closed first, then the chosen subject's lesson id is returned.
                SoftInputUtils.closedSoftInput(SelectTitleActivity.this);
                Intent it = new Intent();
                it.putExtra("id", ((Subject) SelectTitleActivity.this.list.get(position)).getLessonId());
                SelectTitleActivity.this.setResult(10000, it);
                SelectTitleActivity.this.finish();
            }
        });
    }

    public void onClick(View v) {
        if (v.getId() == this.homework_parent_list_back.getId()) {
            SoftInputUtils.closedSoftInput(this);
            finish();
        } else if (v.getId() == this.school_search_btn.getId()) {
            SoftInputUtils.closedSoftInput(this);
            Intent it = new Intent();
            it.putExtra("str", this.homework_search_edit.getText().toString());
            // 10001 marks a typed title, distinct from the 10000 used for a picked subject.
            setResult(10001, it);
            finish();
        }
    }

    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
