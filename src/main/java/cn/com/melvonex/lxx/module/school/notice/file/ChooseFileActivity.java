/*
 * Lets the user pick up to three .doc/.docx, .xls/.xlsx or .pdf files from the device's storage
 * volumes and hands them back to the editing screen that opened it. init starts a thread that
 * walks each volume through searchfile and addList, then posts message 100 so the handler sorts
 * the results newest first on the UI thread. Taps toggle a check flag on each FileBean within
 * count and size limits. On confirm, addfile snapshots the checked items into choosefiles and
 * chooseMap; comebackchoose restores that snapshot on back, and onNewIntent unchecks files the
 * editor reports as removed.
 */
package cn.com.melvonex.lxx.module.school.notice.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.module.school.homework.edit.EditHomeWorkActivity;
import cn.com.melvonex.lxx.module.school.notice.edit.EditNoticeActivity;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseFileActivity extends BaseActivity implements View.OnClickListener{
    private TextView homework_list_back,choose_file_btn;
    private ListView chooseListView;
    private List<FileBean> fileBeanList;
    private List<FileBean> choosefiles;
    private FrameLayout app_common_nodata;
    private CommonAdapter<FileBean> commonAdapter;
    /**
     * Value of the "activity" extra; "homework" leads back to the homework editor, and anything
     * else, including null, to the notice editor.
     */
    private String nowactivity;
    /**
     * Maps each confirmed file's absolute path to its index in fileBeanList; the indices stay
     * valid only while that list keeps the order set by the sort in the handler.
     */
    private Map<String,Integer> chooseMap;
    /**
     * Number of currently checked files, kept in step with the check flags by the item click,
     * onNewIntent and comebackchoose.
     */
    private int num;
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes; any file larger than this cannot be checked.
     */
    final int limitsize=5*1024*1024;
    /**
     * Set in init and cleared in onDestroy only while it still points at this instance.
     */
    public static Activity instance;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_homework_choosefile_activity);
    }

    @Override
    protected void findViewById() {
        homework_list_back=(TextView)findViewById(R.id.homework_list_back);
        chooseListView=(ListView)findViewById(R.id.choose_text_list);
        choose_file_btn=(TextView)findViewById(R.id.choose_file_btn);
        app_common_nodata=(FrameLayout)findViewById(R.id.app_common_nodata);
    }

    @Override
    protected void setListener() {
        homework_list_back.setOnClickListener(this);
        choose_file_btn.setOnClickListener(this);
    }

    @Override
    protected void init() {
        nowactivity=getIntent().getStringExtra("activity");
        instance=this;
        fileBeanList=new ArrayList<FileBean>();
        choosefiles=new ArrayList<FileBean>();
        chooseMap=new HashMap<String, Integer>();
        num=0;
        commonAdapter=new CommonAdapter<FileBean>(getApplicationContext(),R.layout.school_homework_choosefile_item) {
            @Override
            public void convert(ViewHolder holder, FileBean fileBean, int position) {
                // Type codes come from addList: 1 for .doc/.docx, 2 for .xls/.xlsx, 3 for .pdf;
                // any other code leaves the icon untouched.
                if(fileBean.getType()==1){
                    holder.getImageView(R.id.check_img).setImageResource(R.mipmap.choose_doc);
                }else if(fileBean.getType()==2){
                    holder.getImageView(R.id.check_img).setImageResource(R.mipmap.choose_xls);
                }else if(fileBean.getType()==3){
                    holder.getImageView(R.id.check_img).setImageResource(R.mipmap.choose_pdf);
                }
                holder.getTextView(R.id.text_name).setText(fileBean.getFileName());;
                holder.getTextView(R.id.text_size).setText(fileBean.getFileSize());
                holder.getTextView(R.id.text_time).setText(fileBean.getTime());
                CheckBox box=(CheckBox)holder.getView(R.id.item_checkbox);
                box.setChecked(fileBean.getCheck());
            }
        };
        chooseListView.setAdapter(commonAdapter);

        chooseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unchecking always succeeds; checking is refused with a toast when three files
                // are already checked, the file exceeds limitsize or it is empty, so num never
                // passes 3.
                if(fileBeanList.get(position).getCheck()){
                    fileBeanList.get(position).setCheck(false);
                    num--;
                }else {
                    if(num<3){
                        if(fileBeanList.get(position).getSize()>limitsize){
                            Toast.makeText(getApplicationContext(),"文件大于5M,无法发送该文件",Toast.LENGTH_SHORT).show();
                        }else if(fileBeanList.get(position).getSize()==0){
                            Toast.makeText(getApplicationContext(),"不能上传空文件",Toast.LENGTH_SHORT).show();
                        }else {
                            fileBeanList.get(position).setCheck(true);
                            num++;
                        }
                    }else {
                        Toast.makeText(getApplicationContext(),"最多选中三个文件",Toast.LENGTH_SHORT).show();
                    }
                }
                if(num>0) {choose_file_btn.setEnabled(true);
                }else {choose_file_btn.setEnabled(false);}
                commonAdapter.notifyDataSetChanged();
            }
        });
        showCommonSendAlertDialog("查找文件中",this);

        SDFilePath sdFilePath = new SDFilePath(this);
        final String[] strpath = sdFilePath.getVolumePaths();
        // The scan recurses through whole volumes, so it runs off the UI thread; it only appends
        // to fileBeanList, and the adapter receives those items only after the handler runs, so no
        // row can be tapped mid-scan.
        new Thread() {
            public void run() {
                for (int i = 0; i < strpath.length; i++) {
                    File sdFile = new File(strpath[i]);
                    searchfile(sdFile);
                }
                handler.sendEmptyMessage(100);
            }
        }.start();

    }
    /**
     * Depth-first walk: a directory recurses into its children and any other file goes to addList;
     * a null from listFiles, as for an unreadable directory, is skipped.
     */
    public void searchfile(File file) {
        if (file.isDirectory()) {

            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    searchfile(files[i]);
                }
            }
        } else {
            addList(file);
        }
    }
    public void addList(File file) {
        String filename = file.getName();
        // Suffixes are compared after trimming and lowercasing, so REPORT.DOCX matches; a name
        // fits at most one of the three suffix groups, so each file is added at most once.
        if (filename.trim().toLowerCase().endsWith(".doc") || filename.trim().toLowerCase().endsWith(".docx")) {
            try {
                FileBean fileBean = new FileBean();
                fileBean.setFileName(file.getName());

                fileBean.setFileSize(this.FormetFileSize(file.length()));
                fileBean.setTime(getTime(file.lastModified()));
                fileBean.setModified(file.lastModified());
                fileBean.setSize(file.length());
                fileBean.setType(1);
                fileBean.setFilepath(file.getAbsolutePath());
                fileBeanList.add(fileBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (filename.trim().toLowerCase().endsWith(".xls") || filename.trim().toLowerCase().endsWith(".xlsx")) {

            try {
                FileBean fileBean = new FileBean();
                fileBean.setFileName(file.getName());
                fileBean.setFileSize(this.FormetFileSize(file.length()));
                fileBean.setTime(getTime(file.lastModified()));
                fileBean.setModified(file.lastModified());
                fileBean.setSize(file.length());
                fileBean.setType(2);
                fileBean.setFilepath(file.getAbsolutePath());
                fileBeanList.add(fileBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (filename.trim().toLowerCase().endsWith(".pdf")) {//判断文件的名字（包含后缀）是不是以.pdf结尾的
            try {
                FileBean fileBean = new FileBean();
                fileBean.setFileName(file.getName());

                fileBean.setFileSize(this.FormetFileSize(file.length()));
                fileBean.setSize(file.length());
                fileBean.setTime(getTime(file.lastModified()));
                fileBean.setModified(file.lastModified());
                fileBean.setType(3);
                fileBean.setFilepath(file.getAbsolutePath());
                fileBeanList.add(fileBean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The editor sends the paths of files it dropped; each one still in chooseMap is unchecked
        // and num lowered, then addfile rebuilds the snapshot from the remaining checks and the
        // list is redrawn.
        List<String> list = (List<String>) intent.getSerializableExtra("edit");
        if(list!=null&&list.size()!=0){
            //从编辑界面回来，清除文件
            for (int i = 0;i<list.size();i++){
                if(chooseMap.containsKey(list.get(i))){
                    Integer integer = chooseMap.get(list.get(i));

                    fileBeanList.get(integer).setCheck(false);
                    num--;
                }
            }
        }
        addfile();
        commonAdapter.replaceAll(fileBeanList);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages posted by the scan
     * thread are handled on the UI thread, where the adapter and views may be touched.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100:
                    if(fileBeanList.size()>0){
                       // Sorting before the items reach the adapter fixes the indices that
                       // chooseMap later stores.
                       Collections.sort(fileBeanList,new FileComparaments());
                       commonAdapter.addAll(fileBeanList);
                    }else {
                        app_common_nodata.setVisibility(View.VISIBLE);
                    }
                    closeCommonSendAlertDialog();
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        if(v.getId()==homework_list_back.getId()){
            comebackchoose();//记录之前那个界面选择的文件
    /*返回按钮返回，判断之前是那个界面 编辑作业界面，编辑通知界面*/
            Intent intent;
            if("homework".equals(nowactivity)){
                intent=new Intent(this,EditHomeWorkActivity.class);
            }else {
                intent=new Intent(this,EditNoticeActivity.class);
            }
            // REORDER_TO_FRONT brings the editor forward if it is already running rather than
            // starting another copy, so its state is kept.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }else if(v.getId()==choose_file_btn.getId()){
            addfile();
            Intent intent;
            if("homework".equals(nowactivity)){
                intent=new Intent(this,EditHomeWorkActivity.class);
            }else {
                intent=new Intent(this,EditNoticeActivity.class);
            }
            // choosefiles travels as a Serializable extra under "files".
            intent.putExtra("files", (Serializable) choosefiles);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * 收集用户选中的文件，并以文件路径为键记录其在列表中的位置。
     */
    public void addfile(){
        // With no scanned files it returns early and keeps the previous choosefiles and chooseMap.
        if(fileBeanList==null||fileBeanList.size()==0){
           return;
        }else{
            // Both are replaced, not cleared, so a list already handed to the editor is not
            // emptied by a later call.
            chooseMap=new HashMap<>();
            choosefiles=new ArrayList<FileBean>();
            for(int i=0;i<fileBeanList.size();i++){
                if(fileBeanList.get(i).getCheck()){
                    choosefiles.add(fileBeanList.get(i));
                    chooseMap.put(fileBeanList.get(i).getFilepath(),i);
                }
            }
        }
    }

    /**
     * Resets every check flag, then re-checks only the indices recorded in chooseMap and sets num
     * to its size; with indices 2 and 7 confirmed and index 4 checked since, only 2 and 7 end up
     * checked and num becomes 2.
     */
    public void comebackchoose(){
        for(int i=0;i<fileBeanList.size();i++){
            fileBeanList.get(i).setCheck(false);
        }
        if(!chooseMap.isEmpty()){
            for (String key : chooseMap.keySet()) {
                Integer integer = chooseMap.get(key);
                fileBeanList.get(integer).setCheck(true);
            }
        }
        num=chooseMap.size();
    }
    @Override
    public void onBackPressed() {
        comebackchoose();
        /*返回按钮返回，判断之前是那个界面 编辑作业界面，编辑通知界面*/
        Intent intent;
        if("homework".equals(nowactivity)){
            intent=new Intent(this,EditHomeWorkActivity.class);
        }else {
            intent=new Intent(this,EditNoticeActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Clears the static handle only if it still refers to this instance, so a newer instance
        // set by its own init is not lost.
        if(instance==this){
            instance=null;
        }
        super.onDestroy();
    }

    /**
     * Divides by powers of 1024 and formats with two decimals: 500 gives 500.00B, 1536 gives
     * 1.50K, 5242880 gives 5.00M, and sizes of 1024³ bytes or more use G.
     */
    public String FormetFileSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("#0.00");
        String fileSizeString="";
        int rate=1024;
        if (fileSize < rate) {
            fileSizeString = df.format(fileSize) + "B";
        } else if (fileSize < rate*rate) {
            fileSizeString = df.format((double) fileSize / rate) + "K";
        } else if (fileSize < rate*rate*rate) {
            fileSizeString = df.format((double) fileSize /(rate*rate)) + "M";
        } else {
            fileSizeString = df.format((double) fileSize /(rate*rate*rate) ) + "G";
        }
        return fileSizeString;
    }
    public static String getTime(long time) {
        // Formats the epoch-millisecond time as a date in the device's default time zone; 0 gives
        // 1970-01-01 in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String d = format.format(new Date(time));
        return d;
    }
    class FileComparaments implements Comparator<FileBean>{
        @Override
        public int compare(FileBean o1, FileBean o2) {
           // Orders by lastModified descending, newest first, using comparisons rather than
           // subtraction so large long differences cannot overflow into the wrong sign.
           return o1.getModified()<o2.getModified()?1:(o1.getModified()>o2.getModified()?-1:0);
        }
    }
}
