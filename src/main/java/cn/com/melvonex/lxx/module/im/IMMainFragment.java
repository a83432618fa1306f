/*
 * Builds and shows the chat conversation list from the Hyphenate client and keeps it current.
 * loadMsgData turns each conversation's last message into an ImMsgListItemBean through
 * constructChatMsgBean, splits pinned from unpinned items, sorts both and puts the pinned ones
 * first; refreshConversationListview then copies the result into the list adapter created in
 * onActivityCreated. Refreshes come from onResume, two broadcast actions, message 3001 on the
 * Handler given to MainActivity in onAttach, and the long-press menu, whose delete, pin and unpin
 * actions all act on the row saved in longClickPosition. Pin state and pin time are kept through
 * ConversationToTopDao, and a connection listener shows or hides the disconnected banner.
 */
package cn.com.melvonex.lxx.module.im;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.ImageUtils;
import cn.com.melvonex.lxx.common.utils.ScreenUtils;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.module.im.bean.EaseEmojicon;
import cn.com.melvonex.lxx.module.im.bean.ImMsgListItemBean;
import cn.com.melvonex.lxx.module.im.controller.EaseUI;
import cn.com.melvonex.lxx.module.im.db.ConversationToTopDao;
import cn.com.melvonex.lxx.module.im.db.MsgToTopBean;
import cn.com.melvonex.lxx.module.im.util.EaseSmileUtils;
import cn.com.melvonex.lxx.module.im.util.RemarkNameUtil;
import cn.com.melvonex.lxx.module.main.MainActivity;

import com.baidu.mobstat.StatService;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IMMainFragment extends BaseFragment {
    private ImageView address_add_friend;
    private ListView im_main_list;
    private ArrayList<ImMsgListItemBean> showDatas;
    private MainActivity mainActivity;
    private CommonAdapter<ImMsgListItemBean> commonAdapter;
    /**
     * Bottom-tab badge callback; loadMsgData calls it with index 1 to switch the red dot on when
     * the client reports unread messages and off otherwise.
     */
    private MainActivity.buttomRedListener redListener;
    private FrameLayout no_data_layout;
    /**
     * Holds the map returned by the chat manager on the last load; each loadMsgData call replaces
     * it.
     */
    private Map<String, EMConversation> allConversations;
    private String TAG = "IMMainFragment";
    private RelativeLayout im_connection_status_view;
    private TextView im_connection_status;
    private ImPopWindow imPopWindow;
    private EMConnectionListener connectionListener;
    /**
     * Character budget for the last-message preview, computed once in initView from the preview
     * width divided by 26, and used by cutText to decide where to cut.
     */
    private int lastMsgLength;
    /**
     * Patterns for getTimer: a literal day-period prefix followed by the 24-hour time, chosen by
     * hour band (0–6, 7–11, 12–17, 18–24).
     */
    static String text9 = "凌晨HH:mm";
    static String text10 = "上午HH:mm";
    static String text11 = "下午HH:mm";
    static String text12 = "晚上HH:mm";
    private ProgressBar imStatusProgressBar;
    /**
     * Row index of the last long-pressed item; delConversation and changeToTop read showDatas at
     * this index, so a list rebuild between the long press and the menu click makes them act on
     * whatever row now sits there.
     */
    private int longClickPosition;
    private TextView deleConversation, msgToTop, cancelMsgToTop;
    /**
     * Pinned items collected by loadMsgData; they are sorted by pin time and inserted ahead of
     * showDatas.
     */
    private ArrayList<ImMsgListItemBean> toTopConversations = new ArrayList<>();

    /**
     * Long-press menu dialog, built on the first long press and reused afterwards.
     */
    private AlertDialog imMainMenu = null;
    private ImageView blankpage_iv;
    private TextView blankpage_tv1, blankpage_tv2;

    /**
     * Called from onActivityCreated; onDestroy unregisters the same receiver from the activity.
     */
    private void registerReceiver() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("cn.com.melvonex.lxx.group_destroy");
        iFilter.addAction("cn.com.melvonex.lxx.delete.conversation");
        getActivity().registerReceiver(broadcastReceiver, iFilter);
    }

    /**
     * Both actions lead to a full rebuild of the list.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String intentAction = intent.getAction();
                if (intentAction.equals("cn.com.melvonex.lxx.group_destroy") || intentAction.equals("cn.com.melvonex.lxx.delete.conversation")) {
                    refreshConversationListview();
                }
            }
        }
    };

    public MainActivity.buttomRedListener getRedListener() {
        return redListener;
    }

    public void setRedListener(MainActivity.buttomRedListener redListener) {
        this.redListener = redListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null) {
            // The cast makes MainActivity the only host this fragment accepts; any other Activity
            // throws ClassCastException here. Passing mHandler lets the activity post message 3001
            // to request a refresh.
            this.mainActivity = (MainActivity) context;
            mainActivity.setmImHandler(mHandler);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated against the activity with no parent; initView must run before
        // setListener because the listeners are attached to the views it looks up.
        View view = View.inflate(mainActivity, R.layout.im_main_fragment, null);
        initView(view);
        setListener();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The popup must exist before the add-friend button is clicked, since that click handler
        // calls imPopWindow directly.
        initPopupWindow();
        // Row binder for each conversation: pinned rows get their own background selector, the
        // preview shows either the big expression span or the cut text with emoji codes rendered,
        // the badge shows the conversation's unread count, and name and avatar come from user
        // fields for type 1 or group fields for type 2.
        commonAdapter = new CommonAdapter<ImMsgListItemBean>(mainActivity, R.layout.im_main_list_item) {
            @Override
            public void convert(ViewHolder holder, ImMsgListItemBean imMsgListItemBean, int position) {
                if (imMsgListItemBean.isTop()) {
                    holder.setBackgroundRes(R.id.conversationItem, R.drawable.im_to_top_conversation_selector);
                } else {
                    holder.setBackgroundRes(R.id.conversationItem, R.drawable.app_common_item_background_selector);
                }
                if (imMsgListItemBean.getBigExpression() != null) {
                    // A one-character text gives the ImageSpan a character to cover, so only the
                    // expression image appears in the preview.
                    Spannable span = Spannable.Factory.getInstance().newSpannable("1");
                    span.setSpan(imMsgListItemBean.getBigExpression(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.getTextView(R.id.im_last_msg).setText("");
                    holder.getTextView(R.id.im_last_msg).append(span);
                } else {
                    // cutText shortens the raw text at an emoji code first, then getSmiledText
                    // turns the remaining codes into images.
                    Spannable span = EaseSmileUtils.getSmiledText(mainActivity, cutText(imMsgListItemBean.getLastMsg()));
                    TextView text = holder.getTextView(R.id.im_last_msg);
                    text.setText("");
                    text.append(span);
                }
                EMConversation groupConversation = EMClient.getInstance().chatManager().getConversation(imMsgListItemBean.getConversationId());
                // If the client no longer has this conversation, the badge is left in whatever
                // state the recycled row had.
                if (groupConversation != null) {
                    int groupUnReadMsgNum = groupConversation.getUnreadMsgCount();
                    if (groupUnReadMsgNum > 0) {
                        holder.getTextView(R.id.im_unread_msg_tv).setText(String.valueOf(groupUnReadMsgNum));
                        holder.getTextView(R.id.im_unread_msg_tv).setVisibility(View.VISIBLE);
                    } else {
                        holder.getTextView(R.id.im_unread_msg_tv).setVisibility(View.GONE);
                    }
                }

                holder.setText(R.id.im_msg_time, getDescriptionTimeFromTimestamp(imMsgListItemBean.getTime()));
                switch (imMsgListItemBean.getType()) {
                    case 1:
                        GlideLoader.loadUrl(getContext(), imMsgListItemBean.getUserAvator(), holder.getCircleImageView(R.id.im_user_single_head), R.mipmap.personal_user_avator_man);
                        holder.setText(R.id.im_user_name, imMsgListItemBean.getUserName());
                        break;
                    case 2:
                        GlideLoader.loadUrl(getContext(), imMsgListItemBean.getGroupAvator(), holder.getCircleImageView(R.id.im_user_single_head), R.mipmap.personal_user_avator_man);
                        holder.setText(R.id.im_user_name, imMsgListItemBean.getGroupName());
                        break;
                }
            }
        };
        // The adapter and receiver are set up here, before onResume runs the first refresh, which
        // needs commonAdapter to be non-null.
        im_main_list.setAdapter(commonAdapter);
        registerReceiver();
    }

    public String getDescriptionTimeFromTimestamp(long timestamp) {
        String timeStr = null;
        // The flag is true when the system uses 24-hour time; then the plain HH:mm variant is
        // used, otherwise the day-period variant from getChat12Time.
        boolean isSmallDevice = DateFormat.is24HourFormat(mainActivity);
        if (isSmallDevice) {
            timeStr = getChatTime(timestamp);
        } else timeStr = getChat12Time(timestamp);
        return timeStr;
    }

    /**
     * Hour of day as two digits 00–23; getChat12Time parses it to pick the getTimer band.
     */
    public static String getHour(long time) {
        SimpleDateFormat sdr = new SimpleDateFormat("HH");
        return sdr.format(new Date(time));
    }

    public static String getHourAndMin(long time) {
        SimpleDateFormat sdr = new SimpleDateFormat("HH:mm");
        return sdr.format(new Date(time));
    }

    /**
     * Month-day label used for older messages; getTimes below produces the same format.
     */
    public static String getTime(long time) {
        SimpleDateFormat sdr = new SimpleDateFormat("MM-dd");
        return sdr.format(new Date(time));
    }

    public static String getTimes(long time) {
        SimpleDateFormat sdr = new SimpleDateFormat("MM-dd");
        return sdr.format(new Date(time));
    }

    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes the array starting at
     * Sunday; the clamp only guards against values below 1.
     */
    public static String getWeekOfDate(Date dt) {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        return weekDays[w];
    }

    /**
     * Picks one of four labels: clock time, yesterday, weekday name, or month-day. temp is the
     * difference of the day-of-month numbers and temp2 the number of whole 24-hour periods since
     * the message; both are combined because neither alone marks a calendar day.
     */
    public static String getChatTime(long timesamp) {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timesamp);
        // Day-of-month difference; it goes negative across a month boundary, e.g. today the 2nd
        // and the message on the 28th gives -26.
        int temp = Integer.parseInt(sdf.format(today))
                - Integer.parseInt(sdf.format(otherDay));
        long times = System.currentTimeMillis() - timesamp;
        long nday = 24 * 60 * 60 * 1000;
        // Whole days elapsed, rounded down; e.g. 47 hours gives 1 and 49 hours gives 2.
        int temp2 = (int) (times / nday);
        switch (temp2) {
            // Under 24 hours: the same day-of-month means today and shows the time; otherwise it
            // was yesterday, e.g. a message at 23:00 seen at 08:00 the next morning.
            case 0:
                if (temp == 0) {
                    result = getHourAndMin(timesamp);
                } else {
                    result = "昨天";
                }
                break;
            // A full day has elapsed, but the message may be two calendar days back. For example,
            // 30 hours ago at 01:00 reaches back to 19:00 two days earlier, not yesterday's date, so the
            // weekday name is shown.
            case 1:
                if (sdf.format(new Date(System.currentTimeMillis() - nday)).equals(sdf.format(otherDay))) {
                    result = "昨天";
                } else {
                    result = getWeekOfDate(otherDay);
                }
                break;
            // Two to six full days show the weekday when temp is at most 6, e.g. today the 15th
            // and the message on the 10th gives temp 5; a negative temp across a month boundary
            // also passes. When six days and some hours span seven dates, e.g. the 8th at 23:00
            // seen on the 15th at 01:00, temp is 7 and the month-day is shown instead.
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if (temp <= 6) {
                    result = getWeekOfDate(otherDay);
                } else {
                    result = getTime(timesamp);
                }
                break;
            // Seven or more full days always show the month-day.
            default:
                result = getTime(timesamp);
                break;
        }
        return result;
    }

    /**
     * From getChat12Time the hour is 0–23, so the 24 bound and the final fallback are not reached
     * from there; e.g. hour 15 picks the afternoon pattern and 15:30 is rendered as that prefix
     * plus 15:30.
     */
    public static String getTimer(int hour, long timesam) {
        SimpleDateFormat format = null;
        if (hour >= 0 && hour <= 6) {
            format = new SimpleDateFormat(text9);
        } else if (hour > 6 && hour <= 11) {
            format = new SimpleDateFormat(text10);
        } else if (hour > 11 && hour <= 17) {
            format = new SimpleDateFormat(text11);
        } else if (hour > 17 && hour <= 24) {
            format = new SimpleDateFormat(text12);
        } else {
            format = new SimpleDateFormat("HH:mm");
        }
        return format.format(new Date(timesam));
    }

    /**
     * Same day and week logic as getChatTime, differing only in the same-day case, which formats
     * through getTimer with a day-period prefix.
     */
    public static String getChat12Time(long timesamp) {
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timesamp);
        int temp = Integer.parseInt(sdf.format(today))
                - Integer.parseInt(sdf.format(otherDay));
        // Parsed before the switch even though only the same-day branch uses it.
        int hour = Integer.parseInt(getHour(timesamp));
        long times = System.currentTimeMillis() - timesamp;
        long nday = 24 * 60 * 60 * 1000;
        int temp2 = (int) (times / nday);
        switch (temp2) {
            case 0:
                if (temp == 0) {
                    result = getTimer(hour, timesamp);
                } else {
                    result = "昨天";
                }
                break;
            case 1:
                if (sdf.format(new Date(System.currentTimeMillis() - nday)).equals(sdf.format(otherDay))) {
                    result = "昨天";
                } else {
                    result = getWeekOfDate(otherDay);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if (temp <= 6) {
                    result = getWeekOfDate(otherDay);
                } else {
                    result = getTimes(timesamp);
                }
                break;
            default:
                result = getTimes(timesamp);
                break;
        }
        return result;
    }

    /**
     * Cuts only at emoji codes of the form [(*:n)] with one to three digits; text without such
     * codes is returned unchanged, and null becomes an empty string.
     */
    private String cutText(String content) {
        if (content == null) {
            return "";
        }
        int smileNum = 0;
        getLastMsgViewLength();
        Pattern p = Pattern.compile("\\[\\(\\*:[0-9]{1,3}\\)\\]");
        Matcher m = p.matcher(content);
        while (m.find()) {
            // The match position is reduced by 5 for each earlier code. Example: budget 20, codes
            // at index 10 and 30: the first gives 10, so it is kept and counted; the second gives
            // 30 - 5 = 25 > 20, so the text is cut before it and "..." appended.
            if (m.start() - smileNum * 5 > lastMsgLength) {
                content = content.substring(0, m.start()).concat("...");
                break;
            } else {
                smileNum++;
            }
        }
        return content;
    }

    /**
     * Divides the preview width in pixels by the given text size; initView passes 26, so e.g. a
     * 762-pixel width gives 29 after int truncation.
     */
    private int getEllipsizeTextLength(int textSize) {
        int textLength = (int) (getLastMsgViewLength() / textSize);
        return textLength;
    }

    /**
     * Screen width minus 106dp, converted to pixels by UIUtils.dip2px; e.g. a 1080-pixel screen
     * where 106dp is 318 pixels leaves 762.
     */
    private float getLastMsgViewLength() {
        int screenWith = ScreenUtils.getScreenWidth(getActivity());
        float textViewWidth = screenWith - UIUtils.dip2px(getActivity(), 106);
        return textViewWidth;
    }

    /**
     * Creates the backing collections before any refresh can touch them;
     * refreshConversationListview skips work while showDatas is null.
     */
    public void initView(View view) {
        showDatas = new ArrayList<>();
        allConversations = new HashMap<>();
        im_main_list = (ListView) view.findViewById(R.id.im_main_list);
        address_add_friend = (ImageView) view.findViewById(R.id.address_add_friend);
        no_data_layout = (FrameLayout) view.findViewById(R.id.app_common_nodata);
        // The list shows no_data_layout by itself whenever the adapter is empty, alongside the
        // explicit visibility set in loadMsgData.
        im_main_list.setEmptyView(no_data_layout);
        im_connection_status_view = (RelativeLayout) view.findViewById(R.id.im_connection_status_view);
        im_connection_status = (TextView) view.findViewById(R.id.connection_status);
        imStatusProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        // Needs the activity, which onAttach has already supplied, to measure the screen.
        lastMsgLength = getEllipsizeTextLength(26);
        initBlankPageViews(view);
    }

    public void initBlankPageViews(View view) {
        blankpage_iv = (ImageView) view.findViewById(R.id.blankpage_iv);
        blankpage_tv1 = (TextView) view.findViewById(R.id.blankpage_tv1);
        blankpage_tv2 = (TextView) view.findViewById(R.id.blankpage_tv2);
        blankpage_iv.setBackgroundResource(R.mipmap.blankpage_addclass);
        blankpage_tv1.setText("没有消息");
        blankpage_tv2.setText("这里好安静哦");
    }

    public void setListener() {
        address_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imPopWindow.showPopupWindow(address_add_friend);
            }
        });
        // Type 1 opens a single chat and type 2 a group chat; items of any other type do nothing
        // on click.
        im_main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImMsgListItemBean imBean = showDatas.get(position);
                int type = imBean.getType();
                switch (type) {
                    case 1:
                        toChatActivity(imBean, 1);
                        break;
                    case 2:
                        toChatActivity(imBean, 2);
                        break;

                }
            }
        });
        im_main_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                longClickPosition = position;
                // The dialog is built once; it is shown before setContentView because an
                // AlertDialog installs its own content when first shown, which would otherwise
                // replace the custom view, and its width is then set to 80% of the display.
                if (imMainMenu == null) {
                    View imMainMenuView = LayoutInflater.from(mainActivity).inflate(R.layout.im_main_list_menu, null);
                    deleConversation = (TextView) imMainMenuView.findViewById(R.id.deleteConversation);
                    msgToTop = (TextView) imMainMenuView.findViewById(R.id.msgToTop);
                    cancelMsgToTop = (TextView) imMainMenuView.findViewById(R.id.cancelMsgToTop);
                    deleConversation.setOnClickListener(msgOpListener);
                    msgToTop.setOnClickListener(msgOpListener);
                    cancelMsgToTop.setOnClickListener(msgOpListener);
                    //如下是AlertDialog的初始化
                    imMainMenu = new AlertDialog.Builder(getActivity()).create();
                    imMainMenu.show();
                    //AlertDialog框的大小控制
                    WindowManager m = getActivity().getWindowManager();
                    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
                    Window window = imMainMenu.getWindow();
                    WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
                    p.width = (int) (d.getWidth() * 0.8);    //宽度为屏幕的 0.8
                    window.setContentView(imMainMenuView);
                    window.setAttributes(p);
                    imMainMenu.setCanceledOnTouchOutside(true); //设置点击外部时可以撤销 alertdialog
                } else if (!imMainMenu.isShowing()) {
                    imMainMenu.show();
                }
                // Only one of pin and unpin is offered, matching the row's current pin state.
                if (showDatas.get(longClickPosition).isTop()) {
                    cancelMsgToTop.setVisibility(View.VISIBLE);
                    msgToTop.setVisibility(View.GONE);
                } else {
                    cancelMsgToTop.setVisibility(View.GONE);
                    msgToTop.setVisibility(View.VISIBLE);
                }
                imMainMenu.show();
                return true;
            }
        });
        // Removes the listener from an earlier view creation so repeated onCreateView calls do not
        // register several listeners with the client.
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
        }
        connectionListener = new EMConnectionListener() {
            @Override
            public void onDisconnected(int error) {
                // Client callbacks may arrive off the main thread, so the banner is changed
                // through runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (im_connection_status_view != null && im_connection_status != null) {
                            im_connection_status_view.setVisibility(View.VISIBLE);
                            im_connection_status.setText("连接断开...");
                        }
                    }
                });
            }

            @Override
            public void onConnected() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        im_connection_status_view.setVisibility(View.GONE);
                    }
                });
            }
        };
        EMClient.getInstance().addConnectionListener(connectionListener);
    }

    /**
     * 删除会话
     */
    private void delConversation() {
        // Uses the row saved by the long press; the conversation's messages are marked read, then
        // it is deleted along with its stored messages (second argument true) and the list is
        // rebuilt.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(showDatas.get(longClickPosition).getConversationId());
        conversation.markAllMessagesAsRead();
        EMClient.getInstance().chatManager().deleteConversation(showDatas.get(longClickPosition).getConversationId(), true);
        refreshConversationListview();
        imMainMenu.dismiss();
    }

    /**
     * 会话置顶
     */
    private void changeToTop(int toTop) {
        // Writes a pin record keyed by conversation id: toTop 1 pins, 0 unpins, and the current
        // time is stored either way, which sortTopConversations later uses to put the most
        // recently pinned first.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(showDatas.get(longClickPosition).getConversationId());
        ConversationToTopDao conversationToTopDao = new ConversationToTopDao();
        // An existing record is updated rather than inserted, so this path never inserts a second
        // record for the same conversation id.
        MsgToTopBean msgToTopBean = conversationToTopDao.getMsgToTop(conversation.conversationId()); //判断原来是否有此对象
        if (msgToTopBean == null) {
            msgToTopBean = new MsgToTopBean();
            msgToTopBean.setConversationId(conversation.conversationId()); //设置唯一Id
            msgToTopBean.setIsToTop(String.valueOf(toTop)); //1:置顶，0:没有置顶
            msgToTopBean.setTime(String.valueOf(System.currentTimeMillis())); //此处的时间是当时的时间
            if (conversationToTopDao.insertMsgToTop(msgToTopBean) != -1) {  //插入，判断操作结果

            } else {

            }
        } else {
            msgToTopBean.setIsToTop(String.valueOf(toTop)); //1:置顶，0:没有置顶
            msgToTopBean.setTime(String.valueOf(System.currentTimeMillis())); //此处的时间是当时的时间
            if (conversationToTopDao.updateMsgToTop(msgToTopBean) == 1) {

            } else {

            }
        }
        refreshConversationListview();
        imMainMenu.dismiss();
    }

    /**
     * 跳转到聊天界面
     *
     * @param imBean
     * @param chatType
     */
    private void toChatActivity(ImMsgListItemBean imBean, int chatType) {
        // The chat screen gets the chat type plus target id, name and photo; for groups the
        // conversation id serves as the target id and the app group id is added. Nothing is
        // launched when the needed id is null.
        Intent intent = new Intent(mainActivity, ChatActivity.class);
        intent.putExtra("chatType", chatType);
        if (1 == chatType) {
            if (imBean.getUserId() != null) {
                intent.putExtra("toUserId", imBean.getUserId());
                intent.putExtra("toName", imBean.getUserName());
                intent.putExtra("toPhoto", imBean.getUserAvator());
                startActivity(intent);
            }
        } else {
            if (imBean.getConversationId() != null) {
                intent.putExtra("toUserId", imBean.getConversationId());
                intent.putExtra("toName", imBean.getGroupName());
                intent.putExtra("toPhoto", imBean.getGroupAvator());
                intent.putExtra("appGroupId", imBean.getAppGroupId());
                startActivity(intent);
            }
        }
    }

    /**
     * 刷新会话列表
     */
    public void refreshConversationListview() {
        // showDatas is set to null in onDestroy, so calls arriving after that do nothing.
        if (showDatas != null) {
            loadMsgData();
            // Must follow loadMsgData, since the adapter is refilled from the list that call
            // rebuilds.
            commonAdapter.clear();
            commonAdapter.addAll(showDatas);
            commonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取会话列表数据，将需要置顶的会话与不需要置顶的会话分开放置
     */
    private void loadMsgData() {
        // All three collections are reset so a rebuild never carries items over from the previous
        // load.
        showDatas.clear();
        allConversations.clear();
        toTopConversations.clear();
        allConversations = EMClient.getInstance().chatManager().getAllConversations();
        for (EMConversation conversation : allConversations.values()) {
            if (conversation != null) {
                ImMsgListItemBean imMsgListItemBean = constructChatMsgBean(conversation);
                // Conversations with no last message give null and are left out of the list.
                if (imMsgListItemBean != null) {
                    if (imMsgListItemBean.isTop()) {  //判断是否置顶
                        toTopConversations.add(imMsgListItemBean);
                    } else {
                        showDatas.add(imMsgListItemBean);
                    }
                }
            }
        }
        // With nothing to show, the empty layout appears and the tab badge is cleared; otherwise
        // the badge follows the client's total unread count and the items are sorted.
        if (showDatas.size() == 0 && toTopConversations.size() == 0) {
            no_data_layout.setVisibility(View.VISIBLE);
            if (redListener != null) {
                redListener.setButtomRed(1, false);
            }
        } else {
            int unread_msg_num = EMClient.getInstance().chatManager().getUnreadMsgsCount();
            if (unread_msg_num > 0) {
                redListener.setButtomRed(1, true);
            } else {
                redListener.setButtomRed(1, false);
            }
            no_data_layout.setVisibility(View.GONE);
            sortAllConversations();
        }
    }


    /**
     * 会话排序
     * 将两种集合分别排序后再合并为一个集合
     */
    private void sortAllConversations() {
        // Unpinned items are sorted by last message time, then pinned items, sorted by pin time,
        // are inserted at index 0 so they always come before the rest.
        ArrayList<ImMsgListItemBean> tempDatas = sortConversations(showDatas);
        showDatas.clear();
        showDatas.addAll(tempDatas);
        showDatas.addAll(0, sortTopConversations(toTopConversations));
    }

    /**
     * 对置顶的会话进行排序（按照置顶时间的降序排列，最近置顶到最前面）
     *
     * @param datas
     * @return
     */
    private ArrayList<ImMsgListItemBean> sortTopConversations(ArrayList<ImMsgListItemBean> datas) {
        // Insertion sort, newest pin time first: each item is placed before the first entry with
        // an older time, or appended when none is older, so equal times keep their arrival order.
        // Example with times 5, 9, 7: [5], then 9 goes to index 0 giving [9, 5], then 7 passes 9
        // and lands before 5 giving [9, 7, 5].
        ArrayList<ImMsgListItemBean> tempData = new ArrayList<>();
        if (datas.size() > 0) {
            tempData.add(datas.get(0));
            for (int i = 1; i < datas.size(); i++) {
                int tempSize = tempData.size();//这里因为循环的过程中会改变数组的大小，所以把数组的大小放在外面
                for (int j = 0; j < tempSize; j++) {
                    // Pin times are stored as text and parsed here; isTop is only set from a pin
                    // record, which also supplies this time.
                    if (Long.valueOf(datas.get(i).getToTopTime()) > Long.valueOf(tempData.get(j).getToTopTime())) {
                        tempData.add(j, datas.get(i));
                        break;
                    }
                    // After a failed comparison with the last entry, the item is appended, and the
                    // loop ends because tempSize was captured before the insertion.
                    if ((j + 1) == tempData.size()) {//如果已经循环到最后一个，则直接把这个值放到最后
                        tempData.add(j + 1, datas.get(i));
                    }
                }
            }
        }
        return tempData;
    }

    /**
     * 对没有置顶的会话进行排序（按照会话时间（最新的一条消息的时间）的降序排列，最近有聊天的到最前面）
     *
     * @param datas
     * @return
     */
    private ArrayList<ImMsgListItemBean> sortConversations(ArrayList<ImMsgListItemBean> datas) {
        // Same insertion sort as sortTopConversations, but on the last message time, so the most
        // recent conversation comes first.
        ArrayList<ImMsgListItemBean> tempData = new ArrayList<>();
        if (datas.size() > 0) {
            tempData.add(datas.get(0));
            for (int i = 1; i < datas.size(); i++) {
                int tempSize = tempData.size();
                for (int j = 0; j < tempSize; j++) {
                    if (datas.get(i).getTime() > tempData.get(j).getTime()) {
                        tempData.add(j, datas.get(i));
                        break;
                    }
                    if ((j + 1) == tempData.size()) {//如果已经循环到最后一个，则直接把这个值放到最后
                        tempData.add(j + 1, datas.get(i));
                    }
                }
            }

        }
        return tempData;
    }


    /**
     * Returns null when the conversation has no last message; otherwise fills the row from that
     * message. For single chats, received messages describe the peer in the from* attributes and
     * sent ones in the to* attributes, with the peer id from getFrom or getTo; group rows read
     * group name, photo and app group id from the message either way.
     */
    private ImMsgListItemBean constructChatMsgBean(EMConversation conversation) {
        ImMsgListItemBean imMsgListItemBean;
        ConversationToTopDao conversationToTopDao = new ConversationToTopDao();
        EMMessage lastMsg = conversation.getLastMessage();
        imMsgListItemBean = new ImMsgListItemBean();
        if (lastMsg != null) {
            if (lastMsg.direct() == EMMessage.Direct.RECEIVE) {
                try {
                    if (conversation.isGroup()) {
                        // getStringAttribute without a default throws HyphenateException when the
                        // key is absent; the catch only logs, so fields after the missing one stay
                        // unset while the rest of the bean is still built.
                        imMsgListItemBean.setGroupName(lastMsg.getStringAttribute("groupName"));
                        imMsgListItemBean.setGroupAvator(lastMsg.getStringAttribute("groupPhoto"));
                        imMsgListItemBean.setAppGroupId(lastMsg.getStringAttribute("appGroupId"));
                        imMsgListItemBean.setType(2);
                    } else {
                        imMsgListItemBean.setUserId(lastMsg.getFrom());
                        String userId = lastMsg.getStringAttribute("fromUserId");
                        // A stored remark name wins over the name carried in the message; null
                        // means none is stored.
                        String remarkName = RemarkNameUtil.getRemarkName(userId);  //从备注名工具类获取备注名
                        if (remarkName == null) {  //没有备注名
                            remarkName = lastMsg.getStringAttribute("fromName");
                        }
                        imMsgListItemBean.setUserName(remarkName);//好友的备注名优先（如果没有的话就取好友昵称）
                        imMsgListItemBean.setUserAvator(lastMsg.getStringAttribute("fromPhoto"));
                        imMsgListItemBean.setType(1);
                    }
                } catch (HyphenateException e) {
                    Log.e(TAG, e.toString());
                }
            } else {
                try {
                    if (conversation.isGroup()) {
                        imMsgListItemBean.setGroupName(lastMsg.getStringAttribute("groupName"));
                        imMsgListItemBean.setGroupAvator(lastMsg.getStringAttribute("groupPhoto"));
                        imMsgListItemBean.setAppGroupId(lastMsg.getStringAttribute("appGroupId"));
                        imMsgListItemBean.setType(2);
                    } else {
                        imMsgListItemBean.setUserId(lastMsg.getTo());
                        String userId = lastMsg.getStringAttribute("toUserId");
                        String remarkName = RemarkNameUtil.getRemarkName(userId);
                        if (remarkName == null) { //没有备注名
                            remarkName = lastMsg.getStringAttribute("toName");
                        }
                        imMsgListItemBean.setUserName(remarkName);//好友的备注名优先（如果没有的话就取好友昵称）
                        imMsgListItemBean.setUserAvator(lastMsg.getStringAttribute("toPhoto"));
                        imMsgListItemBean.setType(1);
                    }
                } catch (HyphenateException e) {
                    Log.e(TAG, e.toString());
                }
            }
            // The body's string form is reduced to preview text by getLastMsgContent; a null
            // result leaves the preview unset.
            String msgContent = lastMsg.getBody().toString();
            String msgContent1 = getLastMsgContent(lastMsg, msgContent);
            if (msgContent1 != null) {
                if (msgContent1.length() <= 0) {
                    msgContent1 = "";
                }
                imMsgListItemBean.setLastMsg(msgContent1);
            }
            imMsgListItemBean.setConversationId(conversation.conversationId());
            imMsgListItemBean.setLastMsgType(lastMsg.getType());
            imMsgListItemBean.setTime(lastMsg.getMsgTime());
            // The two-argument form returns the given default, null here, instead of throwing;
            // when present, the emoji's big icon is decoded, scaled to 48 by 48 and kept as an
            // ImageSpan for the row binder.
            String emojiconId = lastMsg.getStringAttribute("em_expression_id", null);
            if (emojiconId != null) {
                EaseEmojicon emojicon = EaseUI.getInstance().getEmojiconInfoProvider().getEmojiconInfo(emojiconId);
                Bitmap b = ImageUtils.scaleImageTo(BitmapFactory.decodeResource(getResources(), emojicon.getBigIcon()), 48, 48);
                ImageSpan span = new ImageSpan(getActivity(), b);
                imMsgListItemBean.setBigExpression(span);
            }
            //判断会话是否置顶，如果置顶，要设置置顶标记和置顶时间
            MsgToTopBean msgToTopBean = conversationToTopDao.getMsgToTop(conversation.conversationId());
            if (msgToTopBean != null) {
                // A record with isToTop "0" still sets the pin time, but only "1" marks the row
                // pinned.
                imMsgListItemBean.setTop(msgToTopBean.getIsToTop().equals("1"));
                imMsgListItemBean.setToTopTime(msgToTopBean.getTime());
            }
        } else {
            imMsgListItemBean = null;
        }

        return imMsgListItemBean;
    }

    private String getLastMsgContent(EMMessage lastMsg, String msgContent) {
        EMMessage.Type ImMsgType = lastMsg.getType();
        String s = null;
        switch (ImMsgType) {
            case TXT:
                // For text, keeps the characters after the first double quote up to but not
                // including the last character; image and voice get placeholder labels, and any
                // other type returns null.
                s = msgContent.substring(msgContent.indexOf("\"") + 1, msgContent.length() - 1);
                break;
            case IMAGE:
                s = "[图片]";
                break;
            case VOICE:
                s = "[语音]";
                break;
        }
        return s;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is set from the client's current connection state, then the list is rebuilt
        // so changes made while the screen was away appear.
        if (!EMClient.getInstance().isConnected()) {
            if (im_connection_status_view != null && im_connection_status != null) {
                im_connection_status_view.setVisibility(View.VISIBLE);
            }
            im_connection_status.setText("连接断开...");
        } else {
            if (im_connection_status_view != null) {
                im_connection_status_view.setVisibility(View.GONE);
            }
        }
        refreshConversationListview();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // 添加百度统计  页面统计 开始
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page-visit analytics: the page timer starts when the fragment becomes visible and ends
        // when it is hidden, both under the same page name so they pair up.
        if (isVisibleToUser) {
            StatService.onPageStart(getContext(), "消息列表页面");
        } else {
            StatService.onPageEnd(getContext(), "消息列表页面");
        }
    }
    // 添加百度统计  页面统计  结束

    private void initPopupWindow() {
        imPopWindow = new ImPopWindow(mainActivity);
    }

    @Override
    public void onDestroy() {
        // Undoes the setup made from onAttach to onActivityCreated: dismisses the popup, drops
        // list data so later refresh calls do nothing, removes the connection listener and
        // unregisters the broadcast receiver.
        super.onDestroy();
        if (imPopWindow != null) {
            if (imPopWindow.isShowing()) {
                imPopWindow.dismiss();
            }
            imPopWindow = null;
        }
        if (showDatas != null) {
            showDatas = null;
        }
        if (mainActivity != null) {
            mainActivity = null;
        }
        if (connectionListener != null) {
            EMClient.getInstance().removeConnectionListener(connectionListener);
        }
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Built with no Looper argument, so it uses the looper of the thread that constructs the
     * fragment; MainActivity receives it in onAttach and sends what 3001 to ask for a rebuild.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3001:
                    refreshConversationListview();
                    break;
            }
        }
    };


    /**
     * Shared by the three menu entries; each action works on longClickPosition and dismisses the
     * menu when done.
     */
    private View.OnClickListener msgOpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.deleteConversation:
                    delConversation();
                    break;
                case R.id.msgToTop:
                    changeToTop(1);
                    break;
                case R.id.cancelMsgToTop:
                    changeToTop(0);
                    break;
            }
        }
    };
}
