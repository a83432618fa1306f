/*
 * Collects the app's shared constants: numeric result codes, keys, broadcast action strings, chat
 * and message type codes, and request codes. Most fields are static final with constant
 * initializers, so the compiler copies their values into the code that uses them, and a change
 * takes effect there only after that code is recompiled. The XIAOMI_PUSH_* fields, the push flag
 * and token, and the first-run key strings are plain static and mutable. They act as process-wide
 * state that any code can read and overwrite.
 */
package cn.com.melvonex.lxx.config;

public class ConfigParams {
    /**
     * The six REQUEST_* codes are compared by value and must stay distinct. REQUEST_ERROR,
     * LEAVE_OR_DELETEGROUP_CHAT, CHATTYPE_SINGLE and MSG_TYPE_SINGLE all equal 1, so a code from
     * one group must not be tested against a constant from another.
     */
    public static final int REQUEST_OK = 0;	//请求成功
    public static final int REQUEST_ERROR = 1;  //请求本身错误
    public static final int REQUEST_TOKEN_TIMEOUT = 2;	//授权过期
    public static final int REQUEST_APP_NOT_USE = 101;	//离线
    public static final int REQUEST_API_NOT_USE = 102;	//接口作废
    public static final int REQUEST_USER_OUT = 201;	//用户状态不正常
    /**
     * These are key names, not values: the club's id, name, type or role is stored under each
     * string. The code that writes an entry and the code that reads it must use the same constant.
     */
    public static final String CLUB_ID = "club_id";	//社团ID
    public static final String CLUB_NAME = "club_name";	//社团名称
    public static final String CLUB_USERTYPE = "club_type";	//社团类型
    public static final String CLUB_ROLE = "club_role";	//社团角色

    public static final String	  ADD_FRIEND_APPLY  =	"add_friend_apply";	//申请成为好友
    /**
     * The constant's name and its string differ: UPDATE_FRIEND_LIST holds "add_friend_agree". When
     * tracing who sends or reads it, search for the constant rather than the text.
     */
    public static final String	  UPDATE_FRIEND_LIST	="add_friend_agree";	//申请成为好友成功，通知更新列表
    public static final String	  BACK_FROM_IM  =	"back_from_im";	//IM回到APP
    public static final String	  FROM_XGPUSH  =	"from_xgpush";	//通过信鸽推送到IM


    public static final String		APP_GROUP_ID	="appGroupId";
    public static final String		SCHOOL_ID	="schoolId";
    public static final String		LAST_CIRCLE_PARENT_ID	="Last_Circle_Parent_Id";
    public static final String		LAST_CIRCLE_CLASS_ID	="Last_Circle_Class_Id";

    // BC receiver
    public static final String	IM_UPDATE_CONVERSATION_LIST 			=	"cn.com.melvonex.lxx.delete.conversation";	//IMFragment  移除对话
    /**
     * Unlike its neighbours, this action string has no package prefix. Broadcast actions are
     * matched on the exact full string, so a receiver must register this value as written.
     */
    public static final String	HAS_SELECTED  										=	"HAS_SELECTED";	//AdressCheckBoxFragment 列表点击事件
    public static final String	HAS_ADDRESS_PUSH_MSG 							=	"cn.com.melvonex.lxx.has_address_push_msg";	//是否有申请消息 通讯录推送
    public static final String	HAS_SCHOOL_PUSH_MSG 								=	"cn.com.melvonex.lxx.have_school_push_msg";	//是否有学校的推送消息
    public static final String	HAS_SELECT_ACTION 									=	"cn.com.melvonex.lxx.has_select_action";	//选了用户 可以进行下一步操作
    public static final String	IM_GROUP_DESTROY_ACTION 						=	"cn.com.melvonex.lxx.group_destroy";	//群删除或者解散了
    // 1.add / invite member to group
    public static final String CMD_ADD_MEMBERS = "addMembersAction";
    // 2.delete member from group
    public static final String CMD_DELETE_MEMBERS = "deleteMembersAction";

    // 环信消息分类
    // 系统默认的特定的小环信号
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";

    // 警告消息
    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String	SPECIAL_MESSAGE	= "special_message";	//特殊消息

    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

    /**
     * These int codes (7890, 123, 1234, 4567) are told apart only by value. A new code must not
     * reuse any of them, or its results would be handled as the wrong event.
     */
    public static final int HAD_DOSOMETHING = 7890; // 通讯录传回的值
    public static final int DELETE_CLASS_MEMBER = 123; // 删除班级成员加的值

    public static final int MESSAGE_WHAT_GROUP_DESTROY = 1234; // 群销毁事件

    public static final int MESSAGE_WHAT_FRIEND_DELETED = 4567; // 删除好友


    public static final int LEAVE_OR_DELETEGROUP_CHAT = 1;

    // 所有自定义的扩展
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";
    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    public static final String MESSAGE_ATTR_IS_TIPS = "em_is_tips";


    /**
     * detail message fragment bundle 参数
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final String EXTRA_TO_NAME 		= 	"toName";
    public static final String EXTRA_TO_PHOTO 		= 	"toPhoto";
    public static final String EXTRA_USER_ID 		= 	"toUserId";
    public static final String EXTRA_FROM_NAME 		= 	"fromName";
    public static final String EXTRA_FROM_PHOTO 	= 	"fromPhoto";
    public static final String EXTRA_FROM_USER_ID 	= 	"fromUserId";
    public static final String EXTRA_GROUP_NAME 	= 	"groupName";
    public static final String EXTRA_GROUP_PHOTO 	= 	"groupPhoto";
    public static final String EXTRA_CHAT_TYPE = "chatType";



    /**
     * MSG_TYPE_* values are 1, 2, 4, 5 and 6; a new message type needs a value not already in that
     * list.
     */
    public static final int MSG_TYPE_SINGLE = 1;
    public static final int MSG_TYPE_CHATGROUP = 2;
    public static final int MSG_TYPE_PUBLIC = 4;
    public static final int MSG_TYPE_APP = 5;
    public static final int MSG_TYPE_CIRCLE = 6;

    public static final String MSG_POSITION = "msgPosition";

    /**
     * Non-final, unlike the constants above, so code may assign other values at run time.
     */
    public static String XIAOMI_PUSH_APPID = "YOUR_XIAOMI_PUSH_APPID";
    public static String XIAOMI_PUSH_APPKEY = "YOUR_XIAOMI_PUSH_APPKEY";

    /**
     * Shared push state: isRegisterPushOk starts false and pushToken starts null, so code reading
     * them must handle the case where nothing has been assigned yet. Neither field is volatile, so
     * a write on one thread may not be visible to another thread without outside synchronization.
     */
    public static boolean	isRegisterPushOk = false;
    public static String pushToken;

    /**
     * These key strings are non-final, so reassigning one makes later reads look under a different
     * key.
     */
    public static String IS_FIRST_IN = "is_first_in";
    public static String CHOOSE_FIRST_IN = "choose_first_in";
    //主页首次进入提示
    public static String MAIN_FIRST_IN = "main_first_in";
    //通知版本提示
    public static String NOTICE_FIRST_IN = "notice_first_in";
    //更新版本提示
    public static String FIRST_IN = "common_first_in";
}
