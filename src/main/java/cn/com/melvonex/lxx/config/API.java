/*
 * Builds the full endpoint URL strings the app's network code uses, each by joining one base
 * address with a fixed server path. The base address is read once from the JVM system property
 * lxx.base_url, with a built-in default when the property is not set. Every other URL field is
 * then concatenated from it during class initialization. Static fields initialize in textual
 * order, so BASE_URL must stay declared above every field that uses it, or those fields would be
 * built from null. API_VERSION is computed in that same initialization from the application
 * context's version code. Several endpoints exist as plain, V2 and V3 fields, each with its own
 * path, and App_Check_Update and APP_CHECK_UPDATE are distinct fields, differing only in case,
 * that point at different paths.
 */
package cn.com.melvonex.lxx.config;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.common.utils.AppUtils;

/**
 * Holds only static String fields and no methods, so the first read of any field triggers class
 * initialization, which does the system-property lookup and the version-code call at that moment.
 * The fields are not final, so they are not inlined into callers and any code may reassign one.
 * Every URL derived from BASE_URL keeps the value it was built with and does not follow a later
 * change to BASE_URL. Some names share a path, for example Notice_File_Upload and File_Upload, and
 * reassigning one leaves the other untouched.
 */
public class API {
    /**
     * System.getProperty returns the property when it is set and the second argument otherwise.
     * Launching with -Dlxx.base_url=X makes BASE_URL equal X, and Login_Login_App below becomes X
     * followed by /j_spring_security_check. The property is read only once, so setting it after
     * the class has loaded has no effect. Every path below begins with its own slash, so a base
     * ending in a slash would produce a double slash in every URL.
     */
    public static String BASE_URL = 		System.getProperty("lxx.base_url", "https://school.example:9999/lxx"); //正式环境
    /**
     * Evaluated during class initialization, right after BASE_URL, by passing the context from
     * BaseApplication.getContext() to AppUtils.getVersionCode and appending the result to the key,
     * so a version code of 42 gives "versionCode=42". The string is a bare key=value pair with no
     * leading ? or &, so any code that adds it to a URL must supply the separator. If the call
     * throws, initialization of API fails and none of the endpoint fields can be read.
     */
    public static String API_VERSION = "versionCode=" + AppUtils.getVersionCode(BaseApplication.getContext()); //app版本号

    /**
     * One of only two paths joined directly to BASE_URL without the /app prefix the other
     * endpoints use. j_spring_security_check is the conventional Spring Security form-login
     * processing path.
     */
    public static String Login_Login_App = BASE_URL+"/j_spring_security_check";
    /**
     * The logout counterpart of the login field, also outside /app; j_spring_security_logout is
     * the matching conventional Spring Security logout path.
     */
    public static String LoginOut_App = BASE_URL+"/j_spring_security_logout";

    /**
     * Part of the /app/captcha/ group together with Personal_Info_Captcha further down, so if the
     * captcha module's server path changes, both fields must be updated.
     */
    public static String VALIDATE_CAPTCHA = BASE_URL+"/app/captcha/captchaValidate.do";
    /**
     * Registration and the password update on the next line sit under /app/open/. So do
     * Personal_OPEN_QRCODE, APP_HELP_URL, SCHOOL_KANKAN_URL and VMEDIA_GUIDE, whereas the other
     * account calls use /app/user/.
     */
    public static String USER_REGISTER = BASE_URL+"/app/open/register.do";
    /**
     * Shares the /app/open/ prefix with USER_REGISTER rather than /app/user/, so moving the user
     * module's path on the server does not affect this field.
     */
    public static String USER_UPDATE_PASSWORD = BASE_URL+"/app/open/updatePwd.do";
    /**
     * Under /app/user/ together with Personal_Info_Update, Personal_Info_UploadAvator,
     * Personal_List_Childrens, Address_Get_Personal_Details and Address_Search_Friends.
     * ASKFORLEAVE_LISTCHILDS repeats the exact listMyChildrens.do path of Personal_List_Childrens.
     */
    public static String USER_LIST_ROLES = BASE_URL+"/app/user/listRoles.do";
    /**
     * Joined directly under /app rather than inside a module folder. It has that in common with
     * the role switch in Personal_Info_Change_User and with the class and school switches
     * (/app/switchClass.do and /app/switchSchool.do).
     */
    public static String Upload_PushToken = BASE_URL+"/app/setPushToken.do";
     //获取通知列表
    public static String Notice_GET_Notice_List = BASE_URL+"/app/msg/listMessage.do";
    //获取通知列表数据
    public static String Notice_GET_Notice_ListV2 = BASE_URL+"/app/msg/listMessageV2.do";
    //获取通知详情
    public static String Notice_GET_Notice_DETAIL = BASE_URL+"/app/msg/detail.do";
    //标记已读状态
    public static String Notice_GET_Notice_UPDATE = BASE_URL+"/app/msg/updateSign.do";
    //通知提醒
    public static String Notice_SEND_MESSAGE = BASE_URL+"/app/msg/remindMsg.do";
    //创建通知
    public static String Notice_NoticeCreate = BASE_URL+"/app/msg/save.do";
    //创建通知 V2
    public static String Notice_NoticeCREATESEND = BASE_URL+"/app/msg/saveV2.do";
    //创建通知 V3
    public static String Notice_NoticeCREATESENDV3 = BASE_URL+"/app/msg/saveV3.do";
    //通知附件上传
    public static String Notice_File_Upload = BASE_URL+"/fileupload.do";
    //签收通知
    public static String Notice_Sign_Notice = BASE_URL+"/app/msg/signMsg.do";
    //签收列表
    public static String Notice_Sign_List = BASE_URL+"/app/msg/signList.do";
    //发送对象
    public static String Notice_Send_Object_List = BASE_URL+"/app/msg/senderObjectList.do";

    //获取作业列表
    public static String HomeWork_GET_HomeWork_List = BASE_URL+"/app/job/listJob.do";
    //获取作业详情
    public static String HomeWork_GET_HomeWork_DETAIL = BASE_URL+"/app/job/detail.do";
    //作业提醒
    public static String HomeWork_GET_HomeWork_REMIND = BASE_URL+"/app/job/remind.do";
    //作业状态更新
    public static String HomeWork_GET_HomeWork_UPDATE = BASE_URL+"/app/job/updateSign.do";
    //获取作业列表 V2
    public static String HomeWork_GET_HomeWork_List_V2 = BASE_URL+"/app/job/listJobV2.do";
    //作业发送对象
    public static String HomeWork_Send_Object_List = BASE_URL+"/app/job/sendObjectList.do";
    //作业--年级--科目老师接口
    public static String HomeWork_JOB_SELECTSUBJECT = BASE_URL+"/app/job/selectSubjectName.do";
    //创建作业
    public static String Homework_SAVE_Homework = BASE_URL+"/app/job/save.do";
    //创建作业
    public static String Homework_SAVE_HomeworkV3 = BASE_URL+"/app/job/saveV3.do";
    //创建作业
    public static String Homework_Create_Homework = BASE_URL+"/app/job/sendJob.do";


    //PDF下载
    public static String FILE_DOWN_PDF = BASE_URL+"/app/file/detailPDF.do";

    //获取班级圈是否有新的朋友圈
    public static String Circle_Has_New_Circle = BASE_URL+"/app/circle/hasNewCircle.do";
    //朋友圈列表
    public static String Circle_List_Circle = BASE_URL+"/app/circle/listCircle.do";
    //发布朋友圈
    public static String Circle_Create_Circle = BASE_URL+"/app/circle/save.do";
    //发布朋友圈
    public static String Circle_Create_CircleV2 = BASE_URL+"/app/circle/saveV2.do";
    //朋友圈 对象列表 +记录上次选择的对象
    public static String Circle_Send_Object_List = BASE_URL+"/app/circle/sendObjectList.do";
    //朋友圈点赞
    public static String Circle_Praise_Circle = BASE_URL+"/app/circle/praise.do";
    //朋友圈评论
    public static String Circle_Discuss_Circle = BASE_URL+"/app/circle/discuss.do";
    //删除朋友圈
    public static String Circle_Delete_Circle = BASE_URL+"/app/circle/deleteCircle.do";
    //删除评论
    public static String Circle_Delete_Comment = BASE_URL+"/app/circle/deleteDiscuss.do";



    //获取未读红点个数
    public static String UnRead_Red_Msg = BASE_URL+"/app/redDot/listRedHot.do";
    //获取未读红点列表
    public static String Circle_Msg_List = BASE_URL+"/app/circle/unreadList.do";
    //重置年级红点
    public static String School_Grade_ReSetRed = BASE_URL+"/app/redDot/updateCount.do";
    //历史消息列表
    public static String Circle_Msg_List_History = BASE_URL+"/app/circle/operatorList.do";
    //V公众号
    public static String V_Official_Website = BASE_URL+"/app/school/appSchoolShow.do";
    //V公众号
    public static String V_Official_WebsiteV2 = BASE_URL+"/app/school/appSchoolShowV2.do";

    //个人资料修改接口
    public static String Personal_Info_Update = BASE_URL+"/app/user/save.do";
    //开放二维码
    public static String Personal_OPEN_QRCODE = BASE_URL+"/app/open/qrCode.do";
    //系统消息列表
    public static String Personal_MESSAGE_LIST = BASE_URL+"/app/sysMsg/list.do";
    //移除通知
    public static String Personal_MESSAGE_REMOVE = BASE_URL+"/app/sysMsg/remove.do";
    //系统消息详情
    public static String Personal_MESSAGE_DETAIL = BASE_URL+"/app/sysMsg/detail.do";
    //修改个人头像接口
    public static String Personal_Info_UploadAvator = BASE_URL+"/app/user/saveAvatar.do";

    //短信验证码接口
    public static String Personal_Info_Captcha = BASE_URL+"/app/captcha/captcha.do";
    //新增或者修改或者切换登录角色接口
    public static String Personal_Info_Change_User = BASE_URL+"/app/setUserType.do";
    //意见反馈保存接口
    public static String Personal_Info_AdviceV2 = BASE_URL+"/app/advice/saveV2.do";
    //意见反馈保存接口
    public static String Personal_Info_Advice = BASE_URL+"/app/advice/save.do";
    //获取该用户的所有孩子列表
    public static String Personal_List_Childrens = BASE_URL+"/app/user/listMyChildrens.do";
    //版本检测接口
    public static String App_Check_Update = BASE_URL+"/app/version/versionCheck.do";
    //app 帮助接口
    public static String APP_HELP_URL = BASE_URL+"/app/open/appHelp.do";

    //好友列表，好友圈列表
    public static String Address_Get_PersonalList = BASE_URL+"/app/people/peopleList.do";
    //获取个人详情
    public static String Address_Get_Personal_Details = BASE_URL+"/app/user/userInfo.do";
    //搜索好友
    public static String Address_Search_Friends = BASE_URL+"/app/user/search.do";
    //社团可邀请用户列表
    public static String Address_add_Search = BASE_URL+"/app/association/listInviteUser.do";
    //新增好友或者添加班级的动作接口
    public static String Address_Add_Friends_Class = BASE_URL+"/app/apply/save.do";
    //获取申请消息的列表
    public static String Address_Apply_Msg_List = BASE_URL+"/app/apply/unDealList.do";
    //处理申请消息的列表
    public static String Address_Apply_Msg_DO = BASE_URL+"/app/apply/update.do";
    //删除申请消息
    public static String Address_Apply_Msg_Delete = BASE_URL+"/app/apply/delete.do";
    //删除好友
    public static String Address_Delete_Friend = BASE_URL+"/app/people/personDel.do";
    //搜索班级
    public static String Address_Add_Class = BASE_URL+"/app/class/search.do";
    //班级通讯录（包括老师，教师，学生，家长）
    public static String Address_ClassUser_List = BASE_URL+"/app/people/detailClassUser.do";
    //批量用户名字列表
    public static String List_Remove_Student = BASE_URL+"/app/people/detailClassUser.do";
    //删除班级中的用户
    public static String Delete_ClassUser = BASE_URL+"/app/people/deleteClassUser.do";
    //删除班级中的用户
    public static String Delete_ClassUser2 = BASE_URL+"/app/people/deleteClassUser160830.do";
    //班主任列表
    public static String Address_Get_Teacher_List = BASE_URL+"/app/class/listTransferTeacher.do";
    //班主任确认转让接口
    public static String Address_Modify_Teacher =  BASE_URL+"/app/class/updateAdviser.do";
    //更新班级愿望说明
    public static String Address_Modify_Class_Wishes_REMARK =  BASE_URL+"/app/class/updateClass.do";
    //邀请成员加入班级
    public static String Address_Class_Invite_Member = BASE_URL+"/app/class/inviteMember.do";

    //发起群聊
    public static String IM_Start_Group_Chat =  BASE_URL+"/app/people/chooseGropChatUser.do";
    //创建群聊
    public static String IM_CREATE_GROUP = BASE_URL+"/app/group/saveGroup.do";
    //获取我的群列表
    public static String IM_GET_GROUP_LIST = BASE_URL+"/app/group/listMyGroup.do";
    //获取群聊详情
    public static String IM_GET_GROUP_DETAILS = BASE_URL+"/app/group/detailGroup.do";
    //删除群成员
    public static String IM_DELETE_GROUP_MEMBER = BASE_URL+"/app/group/deleteGroupUser.do";
    //删除群（用在群成员身上）
    public static String IM_DELETE_OR_LEAVE_GROUP = BASE_URL+"/app/group/deleteGroup.do";
    //添加群成员
    public static String IM_ADD_GROUP_MEMBER = BASE_URL+"/app/group/addGroupUser.do";
    //使用环信群聊ID 获取群聊信息
    public static String IM_GET_GROUP_MSG_BY_EASEMOBID = BASE_URL+"/app/group/detailGroupByEasemobId.do";
    //更新群聊名称
    public static String IM_UPDATE_GROUP_NAME = BASE_URL+"/app/group/updateGroupName.do";
    //更新好友备注
    public static String UPDATE_FRIEND_REMARK = BASE_URL+"/app/people/updateAlias.do";

    //发布活动
    public static String SCHOOL_ACTIVE_CREATE_WITH_FILE = BASE_URL+"/app/activity/saveWithFile.do";
    //发布活动
    public static String SCHOOL_ACTIVE_CREATE = BASE_URL+"/app/activity/save.do";
    //活动列表
    public static String SCHOOL_ACTIVE_LIST = BASE_URL+"/app/activity/listActivity.do";
    //活动详情
    public static String SCHOOL_ACTIVIE_DETAIL = BASE_URL+"/app/activity/detailActivity.do";
    //活动报名
    public static String SCHOOL_ACTIVE_APPLY = BASE_URL+"/app/activity/updateApplyStatus.do";
    //删除学校活动
    public static String SCHOOL_ACTIVE_DELETE = BASE_URL+"/app/activity/delete.do";

    //请假发布
    public static String ASKFORLEAVE_SAVE = BASE_URL+"/app/leave/save.do";
    //请假发布
    public static String ASKFORLEAVE_SAVEV2 = BASE_URL+"/app/leave/saveV2.do";
    //获取开放审批人
    public static String ASKFORLEAVE_GET_APPROVER = BASE_URL+"/app/leave/listApprovalList.do";
    //获取开放学校用户请假列表
    public static String ASKFORLEAVE_GET_MYSPPNSORLIST = BASE_URL+"/app/leave/listLeave.do";
    //获取请假详情
    public static String ASKFORLEAVE_GET_LEAVE_DETAILS = BASE_URL+"/app/leave/detailLeave.do";
    //审批
    public static String ASKFORLEAVE_UPDATE_APPROVAL = BASE_URL+"/app/leave/updateApproval.do";
    //获取自己请假列表
    public static String ASKFORLEAVE_LISTLEAVEUSER = BASE_URL+"/app/leave/listLeaveUser.do";
    //获取孩子列表
    public static String ASKFORLEAVE_LISTCHILDS = BASE_URL+"/app/user/listMyChildrens.do";
    //搜索审批人
    public static String ASKFORLEAVE_SEARCHAPPROVAL = BASE_URL+"/app/leave/searchApproval.do";
    //撤销请假条
    public static String ASKFORLEAVE_REVOKE_LEAVENOTE = BASE_URL+"/app/leave/remove.do";

    //赛事报名详情
    public static String SPORTSMEET_DETAIL = BASE_URL+"/app/sport/detail.do";
    //赛事报名
    public static String SPORTSMEET_APPLY = BASE_URL+"/app/sport/saveApply.do";
    //菜单列表
    public static String MENU_LIST = BASE_URL+"/app/menu/list.do";
    //直播列表
    public static String LISTLIVE = BASE_URL+"/app/live/listLive.do";


    //社团活动列表
    public static String ASSOCIATION_LIST = BASE_URL+"/app/association/listMyAssociations.do";
    //获取大社团下的社团列表
    public static String ASSOCITAION_PARENT_LIST = BASE_URL+"/app/association/listSonAssociations.do";
    //社团活动详情
    public static String ASSOCIATION_DETAIL = BASE_URL+"/app/association/detailV2.do";
    //社团踢人
    public static String ASSOCIATION_REMOVE_MEMBERS = BASE_URL+"/app/association/deleteUser.do";
    //社团新人申请列表
    public static String ASSOCIATION_NEW_MEMBER_APPLY = BASE_URL+"/app/association/listApply.do";
    //加入社团通知管理员
    public static String ASSOCIATION_APPLY_INTO = BASE_URL+"/app/association/applyJoinAssociastion.do";
    //更新管理员接口
    public static String ASSOCIATION_UPDATE_MANAGER = BASE_URL+"/app/association/updateUser.do";
    //通过或删除新人申请
    public static String ASSOCIATION_AGREE_APPLY = BASE_URL+"/app/association/updateApplyStatus.do";
    //获取新闻列表
    public static String ASSOCIATION_NEWS_LIST = BASE_URL+"/app/association/listNews.do";
    //保存快讯
    public static String ASSOCIATION_CREATE_NEWS = BASE_URL+"/app/association/saveNews.do";
    //保存快讯 V2（带附件）
    public static String ASSOCIATION_CREATE_NEWSV2 = BASE_URL+"/app/association/saveNewsV2.do";
    //社团发布活动（无图片附件）
    public static String ASSOCIATION_CREATE_ACTIVITY_NO_FILE = BASE_URL+"/app/association/saveActivity.do";
    //社团发布活动（含图片）
    public static String ASSOCIATION_CREATE_ACTIVITY_WITH_FILE = BASE_URL+"/app/association/saveActivityWithFile.do";
    //活动列表
    public static String ASSOCIATION_ACTIVITY_LIST = BASE_URL+"/app/association/listActivity.do";
    //活动详情
    public static String ASSOCIATION_ACTIVITY_DETAILS = BASE_URL+"/app/association/detailActivity.do";
    //删除社团活动接口
    public static String ASSOCIATION_ACTIVITY_DELETE = BASE_URL+"/app/association/deleteActivity.do";

    //文件上传
    public static String File_Upload = BASE_URL+"/fileupload.do";
    // 管理员添加社团人员
    public static String ASSOCIATION_ADD_MEMBERS = BASE_URL + "/app/association/saveUser.do";

    //App检查更新接口
    public static String APP_CHECK_UPDATE = BASE_URL+"/app/m/versionCheck.do";



    //我所在班级列表 获取角色列表
    public static String SCHOOL_MAIN_CHOOSE_CLASS = BASE_URL+"/app/userClass/listMyJoinClass.do";
    //删除我的班级
    public static String SCHOOL_MAIN_CHOOSE_DELETE = BASE_URL+"/app/userClass/delete.do";
    //选择我的班级
    public static String SCHOOL_MAIN_SWICH_CLASS = BASE_URL+"/app/switchClass.do";
    //新的选择学校列表（接口地址）
    public static String SCHOOL_SWICH_SCHOOL_LIST = BASE_URL+"/app/userClass/listSchool.do";
    //用户选择学校（接口地址）新
    public static String SCHOOL_SWICH_SCHOOL = BASE_URL+"/app/switchSchool.do";
    //直播提示
    public static String VMEDIA_GUIDE = BASE_URL+"/app/open/liveTip.do";



    //年级班级中科目列表
    public static String CLASS_LIST_LESSONS = BASE_URL+"/app/userClass/listSubject.do";
    //创建班级
    public static String SCHOOL_CREATE_CLASS = BASE_URL+"/app/userClass/save.do";
    //在创建班级里面选择科目老师
    public static String SCHOOL_SELECT_SUBJECT = BASE_URL+"/app/userClass/listSubject.do";
    //列表重名校验
    public static String ADDRESS_CLASSLIST_SAMENAME = BASE_URL+"/app/userClass/repeatList.do";
    //重名校验接口
    public static String ADDRESS_CLASSLIST_SAMENAME_EDIT =  BASE_URL+"/app/userClass/saveRepeat.do";


    //推荐首页接口
    public static String SCHOOL_RECOMMEND_FIRST = BASE_URL+"/app/hot/hotIndex.do";
    //推荐详情页面
    public static String SCHOOL_RECOMMEND_DETAIL = BASE_URL+"/app/hot/hotInfoDetail.do";

    //评论列表
    public static String SCHOOL_RECOMMEND_COMMENT_LIST = BASE_URL+"/app/comment/list.do";
    //评论列表-回复列表
    public static String SCHOOL_RECOMMEND_COMMENT_ITEM_REPLY = BASE_URL+"/app/comment/reList.do";
    //评论列表-点赞！
    public static String SCHOOL_RECOMMEND_COMMENT_DISCUSS_PRAISE = BASE_URL+"/app/comment/praise.do";
    //评论列表-回复
    public static String SCHOOL_RECOMMEND_COMMENT_DISCUSS_REPLY = BASE_URL+"/app/comment/respond.do";
    //评论
    public static String SCHOOL_RECOMMEND_DISCUSS = BASE_URL+"/app/comment/publish.do";
    //获取更多推荐通知
    public static String SCHOOL_RECOMMEND_LIST = BASE_URL+"/app/hot/moreHotInfos.do";
    //搜索推荐
    public static String SCHOOL_RECOMMEND_SEARCH = BASE_URL+"/app/hot/search.do";
    //推荐点赞
    public static String SCHOOL_RECOMMEND_PRAISE = BASE_URL+"/app/hot/praise.do";
    //看看
    public static String SCHOOL_KANKAN_URL = BASE_URL+"/app/open/listSchoolSee.do";


    //课程表显示列表
    public static String SCHOOL_SYLLABUS_LIST = BASE_URL+"/app/class/listSyllabus.do";
    //保存课程表接口
    public static String SCHOOL_SAVE_SYLLABUS = BASE_URL+"/app/class/saveSyllabus.do";
    //删除课程
    public static String SCHOOL_SYLLABUS_DELETE = BASE_URL+"/app/class/deleteSyllabus.do";
    //用户登录状态
    public static String SCHOOL_LOGIN_STATUS = BASE_URL+"/app/userClass/getLoginStatus.do";
    //保存班级接口
    public static String SCHOOL_CREATE_CLASS_V2 = BASE_URL+"/app/userClass/saveV2.do";
}
