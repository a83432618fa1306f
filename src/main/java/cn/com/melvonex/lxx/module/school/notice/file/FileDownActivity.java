/*
 * Lets the user download a school-notice attachment and open it in the PDF viewer. init fills the
 * screen from the launching intent. Tapping the button first calls getFilePath, which asks the
 * server for the file's real link; only a link ending in ".pdf" goes on to downFile. downFile
 * picks a local name that does not clash, streams the file into the cache folder and shows
 * progress on the button. When the file arrives it opens MuPDFActivity and closes this screen.
 * While isdown is true, leaving the screen needs confirmation in a dialog.
 */
package cn.com.melvonex.lxx.module.school.notice.file;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.recordutil.filerecord.FileManager;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.StringUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ENV;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.config.db.FileDao;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.request.GetRequest;

import java.io.File;
import java.text.NumberFormat;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 文档阅读
 */
public class FileDownActivity extends BaseActivity implements OnClickListener {


    private ImageView file_down_back;
    private TextView filedown_title;
    private ImageView file_down_img;
    private TextView file_down_name_text;
    private TextView filedown_btn;
    /**
     * Value of the "fileurl" extra; after a download it is passed to FileManager.filesave, not the
     * link that was downloaded.
     */
    private String fileurl;
    private String fileId;
    private String fileName;
    private String fileSize;
    /**
     * Download link read from the "result" key of the getFilePath reply, then used by downFile.
     */
    private String resultPath;
    /**
     * True from the start of downFile until its download fails or succeeds; while true, back and
     * the back icon show the exit dialog instead of finishing.
     */
    private boolean isdown;


    /**
     * Name being tested for a clash in downFile's rename loop.
     */
    private String editName;
    private Boolean isexit;
    /**
     * Created once by showOutAlertDialog and reused; onDestroy dismisses it and clears it.
     */
    private AlertDialog exitAlertDialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_notice_filedown_activity);
    }

    @Override
    protected void findViewById() {
        file_down_back = (ImageView) findViewById(R.id.file_down_back);
        filedown_title = (TextView) findViewById(R.id.filedown_title);
        file_down_img = (ImageView) findViewById(R.id.file_down_img);
        file_down_name_text = (TextView) findViewById(R.id.file_down_name_text);
        filedown_btn = (TextView) findViewById(R.id.filedown_btn);
    }

    @Override
    protected void setListener() {
        file_down_back.setOnClickListener(this);
        filedown_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Compares view ids so one listener serves both the back icon and the download button.
        if (v.getId() == file_down_back.getId()) {
           if(isdown){
            showOutAlertDialog();
           }else{
            finish();
           }
        } else if (v.getId() == filedown_btn.getId()) {
            // The button is disabled before the request starts so a second tap cannot start
            // another; every failure path enables it again.
            if(NetworkUtils.isNetworkAvailable(FileDownActivity.this)) {
                filedown_btn.setEnabled(false);
                filedown_btn.setText("正在下载");
                getFilePath();
            }else{
                Toast.makeText(getApplicationContext(), "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Sends fileId to API.FILE_DOWN_PDF and reads the reply. downFile runs only when the reply
     * holds a path ending in ".pdf".
     */
    public void getFilePath() {
        ((GetRequest) OkHttpUtils.get(API.FILE_DOWN_PDF)
                .tag(this)
                .params("fileId", "" + fileId))
                .execute(new StringCallback(getApplicationContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(getApplicationContext(), "下载文件出错", Toast.LENGTH_SHORT).show();
                        filedown_btn.setEnabled(true);
                        filedown_btn.setText("下载");
                    }

                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        try {
                            JSONObject obj = new JSONObject(json);
                            // getString throws when "result" is missing, so that reply goes to the
                            // catch block, not the null branch.
                            resultPath = obj.getString("result");
                            if (resultPath != null) {
                                // The suffix test ignores case and whitespace: " Report.PDF "
                                // passes, "a.docx" fails with "没有找到文件".
                                if (resultPath.trim().toLowerCase().endsWith(".pdf")) {
                                    downFile();
                                } else {
                                    filedown_btn.setEnabled(true);
                                    filedown_btn.setText("下载");
                                    Toast.makeText(getApplicationContext(), "没有找到文件", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                filedown_btn.setEnabled(true);
                                filedown_btn.setText("下载");
                                Toast.makeText(getApplicationContext(), "没有找到下载文件", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            isdown = false;
                            filedown_btn.setEnabled(true);
                            filedown_btn.setText("下载");
                            Toast.makeText(getApplicationContext(), "下载文件出错", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Downloads resultPath into ENV.fileCache under a name made unique and shortened, then opens
     * the saved file. Must run after getFilePath has set resultPath.
     */
    public void downFile() {
         isdown=true;
        editName = fileName;
        // Repeats until FileManager reports no file named editName; each clash builds base + "_" +
        // the value of isEditFileName + extension from the original fileName. For "a.pdf" that
        // value is placed between "a_" and ".pdf".
        while (true) {
            isexit = FileManager.isfileexist(editName);
            if (isexit) {
                Log.i("yellow",editName+"   "+fileName);
                FileManager.isEditFileName(editName, fileName);
                // lastIndexOf(".") assumes fileName has a dot; getFilePath only gets here for a
                // ".pdf" link, but this dot comes from the intent's file name.
                editName = fileName.substring(0, fileName.lastIndexOf("."))
                            +"_"+FileManager.isEditFileName(editName, fileName) +
                        fileName.substring(fileName.lastIndexOf("."));
            }else{
                break;
            }
        }
        fileName = editName;
        // Names over 90 characters keep the first 45 and last 45 characters joined by "~": a
        // 100-character name becomes 91 characters and keeps its extension.
        if(fileName.length()>90){
            fileName = fileName.substring(0,45)+ "~"+fileName.substring(fileName.length()-45);
        }
        // The cleaned name is the one written to disk, and onError uses it to find the partial
        // file.
        fileName = StringUtils.replaceStr(fileName);
        ((GetRequest) OkHttpUtils.get(resultPath)
                .tag(this))
                .execute(new FileCallback(ENV.fileCache.getAbsolutePath(), fileName) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Deletes any partly written file under the same cache path so a later try
                        // does not treat it as a name clash.
                        isdown=false;
                        File errorFile =new File(ENV.fileCache.getAbsolutePath()
                                +File.separator+fileName);
                        if(errorFile.exists()){
                            errorFile.delete();
                        }
                        filedown_btn.setEnabled(true);
                        filedown_btn.setText("下载");
                        Toast.makeText(getApplicationContext(),"下载文件失败",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                        // Cleared before the viewer opens, so the exit dialog no longer applies.
                        isdown=false;
                        if (file.exists()) {
                            filedown_btn.setText("下载完成，打开中");
                            Intent intent = new Intent(getApplicationContext(),MuPDFActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse( file.getAbsolutePath()));
                            startActivity(intent);
                            FileManager.filesave(fileurl,file.getAbsolutePath(),
                                    new FileDao(getApplicationContext()));
                            // finish runs right after the viewer starts, so back from the viewer
                            // skips this screen.
                            finish();
                        }
                    }

                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        super.downloadProgress(currentSize, totalSize, progress, networkSpeed);
                        // A percent instance multiplies by 100: progress 0.4567 shows as "45.7%",
                        // and 1.0 as "100%", which fits the three-digit limit.
                        NumberFormat num = NumberFormat.getPercentInstance();//NumberFormat类格式化对象
                        num.setMaximumIntegerDigits(3);//设置百分比中允许的最大整数位数
                        num.setMaximumFractionDigits(1);//设置百分比中允许的最大小数位数
                        String percent = num.format(progress);//返回其百分数形式
                        filedown_btn.setText(percent);
                    }
                });
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        fileId = intent.getStringExtra("id");
        fileurl = intent.getStringExtra("fileurl");
        fileName = intent.getStringExtra("filename");
        fileSize = intent.getStringExtra("filesize");
        filedown_btn.setText("下载(" + fileSize + ")");
        isdown=false;
        filedown_title.setText(fileName);
        file_down_name_text.setText(fileName);

        if (fileName.trim().toLowerCase().endsWith(".doc") || fileName.trim().toLowerCase().endsWith(".docx")) {
            file_down_img.setImageResource(R.mipmap.school_filedown_doc);
        } else if (fileName.trim().toLowerCase().endsWith(".xls") || fileName.trim().toLowerCase().endsWith(".xlsx")) {
            file_down_img.setImageResource(R.mipmap.school_filedown_xls);
        } else if (fileName.trim().toLowerCase().endsWith(".pdf")) {
            file_down_img.setImageResource(R.mipmap.school_filedown_pdf);
        }else{
            file_down_img.setImageResource(R.mipmap.school_filedown_doc);
        }
    }

    @Override
    public void onBackPressed() {
        if(isdown){
            showOutAlertDialog();
        }else{
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request tagged with this activity in getFilePath or downFile, so a download
        // left by the exit dialog stops too.
        OkHttpUtils.getInstance().cancelTag(this);
        if (exitAlertDialog != null) {
            if (exitAlertDialog.isShowing()) {
                exitAlertDialog.dismiss();
            }
            exitAlertDialog = null;
        }
    }

    /**
     * Builds the confirm dialog on first use and only shows it again later. show comes before
     * setContentView because showing an AlertDialog installs its default content, which would
     * otherwise replace the custom layout.
     */
    public void showOutAlertDialog() {
        if (exitAlertDialog == null) {
            exitAlertDialog = new AlertDialog.Builder(FileDownActivity.this, R.style.SendNoticeDialog).create();
            exitAlertDialog.show();
            Window window = exitAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            // The dialog fills the screen, so logout_layout below acts as the background; tapping
            // it dismisses like "取消".
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            logout_layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitAlertDialog.isShowing()) {
                        exitAlertDialog.dismiss();
                    }
                }
            });
            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);

            app_common_dialog_title.setText("还有任务正在下载中，你确定退出下载？");
            logout_no.setText("取消");
            logout_yes.setText("确定");
            logout_no.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (exitAlertDialog.isShowing()) {
                        exitAlertDialog.dismiss();
                    }
                }
            });
            logout_yes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming closes the activity, and onDestroy then cancels the running
                    // download and clears the dialog.
                    finish();
                }
            });
        } else {
            exitAlertDialog.show();
        }
    }

}
