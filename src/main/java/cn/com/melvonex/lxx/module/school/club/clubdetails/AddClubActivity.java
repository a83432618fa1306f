/*
 * Lets the user type a club ID, look it up on the server and open a detail screen for the match. A
 * text watcher sets isSearch and recolours the search label, and the search click only sends a
 * request while isSearch is true. searchClub sends a GET to API.ASSOCIATION_DETAIL with the typed
 * text as associationId and loadUser set to "0", and the JsonCallback parses the reply into an
 * Association. A non-null result is handed to ClubDetailActivity under the extra "clubDetail". A
 * null result or a request error shows a "no results" toast instead.
 */
package cn.com.melvonex.lxx.module.school.club.clubdetails;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.club.ClubDetailActivity;
import cn.com.melvonex.lxx.module.school.club.bean.Association;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class AddClubActivity extends BaseActivity{
    private ImageView back;
    private TextView search_club;
    private EditText club_code;
    /**
     * Written only by searchTextWatcher, so it stays false until the field first holds at least
     * one character.
     */
    private boolean isSearch = false;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_add_activity);
    }

    @Override
    protected void findViewById() {
        back = (ImageView) findViewById(R.id.back_btn);
        club_code = (EditText) findViewById(R.id.search_club_edit);
        search_club = (TextView) findViewById(R.id.search_club);
    }

    @Override
    protected void setListener() {
        // The label stays clickable while the field is empty, but the click is dropped until the
        // watcher has set isSearch.
        search_club.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSearch) {
                    searchClub();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        club_code.addTextChangedListener(searchTextWatcher);
    }

    @Override
    protected void init() {

    }

    /**
     * The request uses whatever is in club_code at click time, untrimmed, so surrounding spaces
     * reach the server as part of the ID.
     */
    private void searchClub() {
        OkHttpUtils
                .get(API.ASSOCIATION_DETAIL)
                .params("associationId", club_code.getText().toString())
                .params("loadUser", "0")
                .execute(new JsonCallback<Association>(Association.class, getApplicationContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The parent's error handling runs first, then the same toast the
                        // null-result branch uses, so the user sees one message for both kinds of
                        // failure.
                        super.onError(call, response, e);
                        Toast.makeText(AddClubActivity.this,"搜索无结果！",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(Association association, Call call, Response response) {

                        if (null != association) {
                            Intent intent = new Intent(AddClubActivity.this,ClubDetailActivity.class);
                            // The key "clubDetail" must match the name the receiving screen reads
                            // the Association from.
                            intent.putExtra("clubDetail", association);
                            startActivity(intent);
                        } else {
                            Toast.makeText(AddClubActivity.this,"搜索无结果！",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This checks the raw length without trimming, so a single space already turns the
            // label blue and enables searching.
            if (s.length() > 0) {
                isSearch = true;
                search_club .setTextColor(Color.parseColor("#25a5ff"));
            } else {
                isSearch = false;
                search_club.setTextColor(Color.parseColor("#999999"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
