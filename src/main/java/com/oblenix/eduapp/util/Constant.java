/*
 * Process-wide holder for configuration values, result codes, intent action names and shared
 * mutable state. Final fields fix the XMPP server address and port, page sizes, role numbers,
 * login result codes and media paths under external storage. The many public static non-final
 * fields act as global variables that different screens write and read, so their values last only
 * for the life of the process. The lists are created once and shared, so clearing or filling one
 * is seen by every reader.
 */
package com.oblenix.eduapp.util;

import android.os.Environment;

import com.oblenix.eduapp.activity.SlidingMenu;
import com.oblenix.eduapp.entity.Child;
import com.oblenix.eduapp.entity.Group;
import com.oblenix.eduapp.entity.revise.ChildNew;
import com.oblenix.eduapp.entity.revise.UpdateFileProgress;
import com.oblenix.eduapp.entity.revise.UpdateProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Constant {
	/**
	 * Host of the XMPP server; the port below, 5222, is the standard XMPP client port.
	 */
	public static final String SERVERIP = "xmpp.example";
	public static final int PORT = 5222;
	/**
	 * Page size for paged lists; images use IMGPAGESIZE, which is 12.
	 */
	public static final int PAGESIZE=10;
	
	/**
	 * 微信分享参数
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	public static final int IMGPAGESIZE = 12;	
	/**
	 * A mutable global despite its upper-case name, so any class may flip it at runtime.
	 */
	public static  boolean BACK_KEY = false;
	/**
	 * Names for reconnect-state broadcasts; sender and receiver must use the same string.
	 */
	public static final String RECONNECT_STATE = "reconnect_state";
	public static final String ACTION_RECONNECT_STATE = "action_reconnect_state";
	
	/**
	 * Action names for broadcasts; a receiver only matches when its filter holds exactly the same
	 * text.
	 */
	public static final String ACTION_STU_WEEK_OK = "action_stu_week_ok";
	public static final String ACTION_HOMEMANUAL_GUID_OK = "action_homeManual_guid_ok";
	public static final String ALBUM_FACEBOOK_SETTING_OK = "album_facebook_setting_ok";
	/**
	 * Database file name; changing it points the app at a different, empty file.
	 */
	public static final String DBNAME = "AKClient.db";
	public static final String DEFAULT_CACHE_GUID = "-1";

	//角色
	public static final int ROLE_ADMIN = 3;//校级
	public static final int ROLE_HEADMASTER = 4;//班主任
	public static final int ROLE_TEACHER = 5;//老师
	public static final int ROLE_STU = 6;//学生

	/**
	 * Mutable counter shared by the whole process; it starts at 0.
	 */
	public static int Num = 0;
	/**
	 * Action name broadcast when the XMPP connection is closed.
	 */
	public static final String XMPP_CONNECTION_CLOSED = "xmpp_connection_closed";//xmpp连接关闭


	/**
	 * Names of SharedPreferences files; LoginTask.clearCache deletes SAVE_USER plus ".xml" from
	 * shared_prefs, so renaming SAVE_USER changes that file too.
	 */
	public static final String SAVE_APPCONFIG = "saveAppConfig";
	public static final String SAVE_USER = "saveUser";

	/**
	 * LoginTask compares its flag with LOGIN to decide whether to dismiss its progress dialog and
	 * whether to keep the flag on retry; RELOGIN becomes "welcome" on retry.
	 */
	public static final String LOGIN = "login";
	public static final String RELOGIN = "relogin";
	
	/**
	 * Login result codes switched on in LoginTask.onPostExecute; they must stay distinct from each
	 * other and from -1, which LoginTask uses to trigger a retry. ACCOUNT_PASS_EMPTY is never
	 * returned by LoginTask.login.
	 */
	public static final int SERVER_UNAVAILABLE = 4;
	public static final int LOGIN_SECCESS = 0;
	public static final int LOGIN_ERROR_ACCOUNT_PASS = 3;
	public static final int LOGIN_ERROR = 5;
	public static final int ACCOUNT_PASS_EMPTY = 6;
	public static final int LOGIN_OUTTIME = 7;
	public static final int LOGIN_NETWORK_ERR = 8;
	
	/**
	 * Version-check results: 1 means a newer version exists, 2 means the app is current.
	 */
	public static final int IS_NEW_VERSION = 2; // app version
	public static final int HAS_NEW_VERSION = 1; // had app new version
	/**
	 * Shared labels for dialog buttons and yes/no choices.
	 */
	public static final String OK = "确定";
	public static final String CANCEL = "取消";
	public static final String YES = "是";
	public static final String NO = "否";
	
	/**
	 * Message text shown when there is no network connection.
	 */
	public static final String NETWORL_UNAVAILABLE = "网络无连接";
	
	/**
	 * Global UI state, null until some screen assigns it.
	 */
	public static String GlobalTitleName;
	
	public static SlidingMenu slidingMenu;
	
	public static String startTime;
	
	//媒体文件路径
	public static final String BASE_MEDIA_PATH = Environment.getExternalStorageDirectory() + "/AnkeEduApp";
	/**
	 * Resolved once when the class loads; every media path below is built on this folder.
	 */
	public static final String MEDIA_PATH = BASE_MEDIA_PATH + "/media";
	/**
	 * Each path is one fixed file, so a new recording or video written there replaces the previous
	 * one.
	 */
	public static final String VIDEO_PATH = BASE_MEDIA_PATH + "/video.mp4";
	public static final String VOICE_PATH = BASE_MEDIA_PATH + "/voice.mp3";
	public static final String VIDEO_PATH_SMS = BASE_MEDIA_PATH + "/video_sms.mp4";
	public static final String VOICE_PATH_SMS = BASE_MEDIA_PATH + "/voice_sms.mp3";
	
	 //上传下载的获取记录 
	 public static ArrayList<UpdateFileProgress> uploadFileList = new ArrayList<UpdateFileProgress>(); //上传图片视频录音   
	 /**
	  * Upload progress records shared by every screen through the same list object.
	  */
	 public static ArrayList<UpdateProgress> uploadList = new ArrayList<UpdateProgress>(); //上传个人头像，相册,公告传图
	
	/**
	 * Current-user details held only in memory, null or empty until assigned.
	 */
	public static boolean isServerStart = false;
	public static String OLDUSER = null;//user name	
	public static String MYNAME = "";//user real name	 
	public static String MYCOUNT="";	//user id
	public static String MYSTATUS="";	//user status
	public static String setStatus="";	//user set status
	public static String ROLE = "";	//user role
	/**
	 * Display names for the roles; they are non-final, so they can be reassigned.
	 */
	public static String STUDENT = "学生";
	public static String TEACHER = "教师";
	public static String HEADMASTER = "班主任";
	public static String ADMINISTRATOR ="学校管理员";
	
	/**
	 * Null until a chat partner is set.
	 */
	public static String chattingName = null; //对方用户名
	
	
	public static int statusItem = 0;
	/**
	 * Raw Class reference, null until assigned.
	 */
	public static Class ACTIVITYNAME = null;//保存根activity
	
	//通讯录
	public static JSONObject groupJsonObject = null;	
	
	//查询网络
	public static boolean isNetWork = true;
	
	/**
	 * Starts true; non-final, so any screen can switch it.
	 */
	public static boolean loadHeadImg = true;
	
	//心跳包
	public static int pingCount = 0;
	
	//分页
	public static int PAGEINDEX = 1;
	
	//学适周评记录spinner item position
	public static int SpinnerItemPosition = 0;
	//学生排名记录集合
	public static List<Map<String,Object>> myList = new ArrayList<Map<String,Object>>();
	
	//stuGuid
	public static String stuGuid = "";
	//stuWeek评论开始结束时间
	public static String CldS = "";
	public static String CldE = "";
	//家庭作业guid
	public static String homeManualGuid ="";
	//周评上传状态
	public static boolean isWeekComment = false;
	//选中项的内容
	public static String selectItemContent = "";
	
	//我的相册
	public static int albumPosition = 0;
	//是否刷新相册
	public static int refreshMyAlbum = 0;
	/**
	 * Int flag that works together with refreshMyAlbum; both start at 0.
	 */
	public static int refreshClassAlbum = 0;	
	
	//家长头像的路径
	public static String stuParentHeadPath = null;
	/**
	 * tipsAdapter获取是否需要重设
	 * 0：不需要
	 * 1：需要
	 */
	public static int isOfflineDialogClosed = 0;
	/**
	 * tipsAdapter获取是否需要重设
	 * 0：不需要
	 * 1：需要
	 */
	public static int isMsgDialogClosed = 0;
	//未读消息的数目
	public static int unReadMsgNum = 0;
	/**
	 * tipsAdapter获取私信首页menu菜单的item位置
	 */
	public static int flag = 0;
	
	/**
	 * 我的相册的操作菜单点击事件标志
	 */
	public static String MYPICTURE_Flag = "myPictureFlag";
	/**
	 * 个人相册的操作菜单点击事件标志
	 */
	public static String MYPICTUREINFO_Flag = "myPictureInfoFlag";
	/**
	 * 班级公告的操作菜单点击事件标志
	 */
	public static String CLASSNOTICE_Flag = "classNoticeFlag";
	/**
	 * 个人日志的操作菜单点击事件标志
	 */
	public static String MYDAILY_Flag = "myDailyFlag";
	/**
	 * 班主任的教案的操作菜单点击事件标志
	 */
	public static String HeadTeacher_TeachingPlan_Flag = "HeadTeacher_TeachingPlanFlag";
	/**
	 * 科任教师的教案的操作菜单点击事件标志
	 */
	public static String TeachingPlan_Flag = "TeachingPlanFlag";
	/**
	 * 公告发布的操作菜单点击事件标志
	 */
	public static String NoticePost_Flag = "NoticePostFlag";
	/**
	 * 收件箱的操作菜单点击事件标志
	 */
	public static String Inbox_Flag = "InboxFlag";
	/**
	 * 发件箱的操作菜单点击事件标志
	 */
	public static String Outbox_Flag = "OutboxFlag";
	/**
	 * 草稿箱的操作菜单点击事件标志
	 */
	public static String Draftbox_Flag = "DraftboxFlag";
	/**
	 * 校信的操作菜单点击事件标志
	 */
	public static String SchoolNews_Flag = "SchoolNewsFlag";
	/**
	 * 我发的信息的操作菜单点击事件标志
	 */
	public static String MySentMsg_Flag = "mySentMsgFlag";
	
	/**
	 * 查看全部相册的操作菜单点击事件标志
	 */
	public static String MyPictureAllAlbum_Flag = "myPictureAllAlbum_Flag";
	
	/**
	 * 我的相册的菜单点击事件
	 */
	public static String MYPICTURE_DIALOG_ITEM_CLICK_ACTION = "mypicture_dialog_item_click";
	/**
	 * 班级公告的菜单点击事件
	 */
	public static String CLASSNOTICE_DIALOG_ITEM_CLICK_ACTION = "classnotice_dialog_item_click";
	/**
	 * 个人相册的菜单点击事件
	 */
	public static String MYPICTUREINFO_DIALOG_ITEM_CLICK_ACTION = "mypictureinfo_dialog_item_click";
	/**
	 * 个人日志的菜单点击事件
	 */
	public static String MYDAILY_DIALOG_ITEM_CLICK_ACTION = "mydaily_dialog_item_click";
	/**
	 * 班主任的教案的菜单点击事件
	 */
	public static String HEADTEACHER_TEACHINGPLAN_ITEM_CLICK_ACTION = "headTeacher_teachingPlan_dialog_item_click";
	/**
	 * 科任教师的菜单点击事件
	 */
	public static String TEACHINGPLAN_ITEM_CLICK_ACTION = "teachingPlan_dialog_item_click";
	/**
	 * 公告发布的菜单点击事件
	 */
	public static String NOTICEPOST_ITEM_CLICK_ACTION = "noticePost_dialog_item_click";
	/**
	 * 收件箱的菜单点击事件
	 */
	public static String INBOX_ITEM_CLICK_ACTION = "inbox_dialog_item_click";
	/**
	 * 发件箱的菜单点击事件
	 */
	public static String OUTBOX_ITEM_CLICK_ACTION = "outbox_dialog_item_click";
	/**
	 * 草稿箱的菜单点击事件
	 */
	public static String DRAFTBOX_ITEM_CLICK_ACTION = "draftbox_dialog_item_click";
	/**
	 * 校信的菜单点击事件
	 */
	public static String SCHOOLNEWS_ITEM_CLICK_ACTION = "schoolnews_dialog_item_click";
	
	/**
	 * 查看我发的信息的菜单点击事件
	 */
	public static String MYSENTMSG_ITEM_CLICK_ACTION = "mysentmsg_dialog_item_click";
	
	/**
     * 查看全部相册的菜单点击事件
     */
	public static String MYPICTUREALLALBUM_ITEM_CLICK_ACTION = "myPictureAllAlbum_dialog_item_click";
	
	/**
	 * 是否下载新版软件
	 * 0：不下载
	 * 1：下载
	 */
	public static int downloadVersionFlag = 0;
	
	/**
	 * 收件人信息集合
	 */
	public static List<Child> msgReceivers = new ArrayList<Child>();
	
	/**
	 * 标签组集合
	 */
	public static List<Group> msgReceiversG = new ArrayList<Group>();
	/**
	 * 收件人类型标志
	 * 0：教师
	 * 1：学生
	 */
	public static  int  tempReceiveObj = 1;
	/**
	 * 收件人信息集合
	 */
	public static List<Child> tempMsgReceivers = new ArrayList<Child>();
	/**
	 * 标签组集合
	 */
	public static List<Group> tempMsgReceiversG = new ArrayList<Group>();
	/**
	 * 收件人类型标志
	 * 0：教师
	 * 1：学生
	 */
	public static  int  receiveObj = -1;
	
	/**
	 * Starts at 60 and, like the fields around it, can be changed at runtime.
	 */
	public static int dietMaxWords = 60;
	/**
	 * 是否接收推送
	 * 0：不接收（发布消息）（默认）
	 * 1：接收（回复接收）
	 */
	public static int  receiveMsgFlag = 0;
	/**
	 * 私信接收的状态
	 * 0：接收到私信（默认）
	 * 1：未接收到信息
	 */
	public static int  receivedMsg = 0;
	/**
	 * 是否退出程序
	 * 0：不退出程序(默认)
	 * 1：退出程序
	 */
	public static int  isExit = 0;
	/**
	 * 退出是否注销账号
	 * 0：不注销
	 * 1：注销
	 */
	public static int  isLogOut = 0;
	
	/**
	 * 发成或回复有没有提醒
	 * 0：已提醒（初始值）
	 * 1：未提醒
	 */
	public static int  hasRemind = 0;

	/**
	 * mainActivity的Fragment的广播
	 */
	public static String  OFFLINE_ACTION = "action_offline";
	/**
	 * Action strings for broadcasts; a receiver reacts only when its filter uses exactly the same
	 * string.
	 */
	public static String  ONLINE_ACTION = "action_online";
	public static String NEWSTIPS_ACTION = "action_newstips";
	/**
	 * Non-final, so reassigning it would break matching between senders and receivers that read it
	 * at different times.
	 */
	public static String UPDATEPERSONINFO_ACTION = "action_updatePersonInfo";
	/**
	 * PersonInfoActivity修改个人信息的广播
	 */
	public static String PERSONINFO_ACTION = "personinfo_action";
	/**
	 * 回复广播
	 */
	public static String MSGREBACK_ACTION = "msgreback_action";
	/**
	 * 发送私信广播（发送个人或小组成功后接收发送成功的广播）
	 */
	public static String MSGPERSONOK_ACTION = "msgpersonok_action";
	/**
	 * 发送信息（点击联系人侧滑菜单”发送信息“广播）
	 */
	public static String CONTACT_SENDMSG = "contact_sendmsg";
	
	/**
	 * 成绩刷新
	 */
	public static String SCORE_REFRESH = "score_refresh";
	
	/**
	 * YXT上传
	 */
	public static String YXT_OK = "YXT_OK";
	/**
	 * onResume接收服务器通知没有未读消息
	 */
	public static String NOUNREADMSG_ACTION = "action_noUnreadmsg";
	
	/**
	 * 收到私信，OffLine发送到Moretips
	 */
	public static String INBOX_ACTION = "action_inbox";
	/**
	 * 收到私信，OffLine到3TabActivity
	 */
	public static String INBOX_TIP_ACTION = "action_inbox_tip";

	
	/**
	 * 刷新的广播
	 */
	public static String REFRESH_ACTION = "action_refresh";
	
	/**
	 * 上传图片完成的张数的广播
	 */
	public static String REFRESH_UPLOADIMG_NUM = "action_refresh_uploadImgNum";
	
	/**
	 * 上传图片详细信息的广播
	 */
	public static String UPLOADIMGDETAIL = "action_uploadimgdetail";
	
	/**
	 * 上传图片进度的广播
	 */
	public static String REFRESH_UPLOADIMGPROGRESS = "action_refresh_uploadimgprogress";
	
	/**
	 * 手动点击上传失败广播
	 */
	public static String REFRESH_UPLOADIMGFAILURE = "action_refresh_uploadimgfailure";
	
	/**
	 * 保存用户上传图片开始和上传成功的信息
	 */
	public static List<Map<String,Object>> imgList = new ArrayList<Map<String,Object>>();
	
	/**
	 * 保存用户上传图片失败的信息
	 */
	public static List<Map<String,Object>> upFailureImgList = new ArrayList<Map<String,Object>>();
	
	
	/**
	 * MainTab的高度
	 */
	public static int mainTabHeight = 0;
	
	/**
	 * 登录标志位
	 */
	public static int tempLoginPoint = 0;
	/**
	 * 上传图片标志位
	 */
	public static int tempUpImgPoint = 0;

	/**
	 * 小孩头像
	 */
	public static List<ChildNew> childList = new ArrayList<ChildNew>();
	
	/**
	 * 是哪个头像 0：自己头像；   1;合并时多头像
	 */
	public static int selItem = 0;
	/**
	 * listView停止滑动事件
	 */
	public static String LISTVIEW_STOP_SCROLL = "action_listview_stopscroll";
	/**
	 * listView滑动事件
	 */
	public static String LISTVIEW_GO_SCROLL = "action_listview_goscroll";
	
	/**
	 * 阅读消息完毕
	 */
	public static String MESSAGE_READ_FINISH = "message_read_finish";
}
