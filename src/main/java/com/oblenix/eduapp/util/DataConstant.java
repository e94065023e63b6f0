/*
 * Gathers in one class the string addresses and a few shared values used when talking to the
 * school service. Most entries are relative paths in Controller/Action form with no host, so they
 * become full addresses only after a base address is put in front of them. The ones built from
 * WEB_BASE_URL, or written with a full scheme, are already absolute. Paths that end in a slash
 * take the next path segment when text is appended; those without one end at the action name.
 * Every member is static, and the non-final fields are process-wide mutable state that any class
 * can read or overwrite.
 */
package com.oblenix.eduapp.util;

/**
 * @className: DataConstant
 * @classDescription: 配置相关服务器的常量
 */
public class DataConstant {

     //默认guid
   public  static final String   DEFAULT_GUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Holds the same text as DEFAULT_GUID, so the two compare equal with equals. Because identical
     * string literals are interned, they are also the same String instance, and == between them is
     * true as well.
     */
    public static final String DefaultGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Unlike WEB_BASE_URL, this base address is not final, so it is not a compile-time constant.
     * Other classes read its current value at run time, and an assignment anywhere changes what
     * every later reader sees. None of the absolute URLs in this class are built from it; they are
     * concatenated from WEB_BASE_URL instead.
     */
    public  static  String  HttpUrl="http://phone.eduapp.example/";

    /**
     * Final with a literal value, so this is a compile-time constant, and so is every field here
     * written as WEB_BASE_URL plus a literal. The compiler copies those values into the classes
     * that use them, so after this host changes, the classes that depend on it must be recompiled
     * before they pick up the new value.
     */
    public static final String WEB_BASE_URL = "http://www.eduapp.example/";//正式服务器

    // 获取该老师信息
    public static   String GetTeacherInfo = "PersonInfo/GetTeacherInfo/";

    // 获取该学生信息
    public static   String GetStudentInfo = "PersonInfo/GetStudentInfo/";

    // 更新学生信息
    public static   String UpdateStudentInfo = "PersonInfo/UpdateStudentInfo";

    // 更新老师信息
    public static   String UpdateTeacherInfo = "PersonInfo/UpdateTeacherInfo";

    // 获取一卡通分组列表
    public static   String GetCardInfoList = "PersonInfo/GetCardListByGuid/";

    /**
     * Not final, like the other lowerCamel entries around it. Any class can reassign this path at
     * run time, and the new value is then what every other reader sees.
     */
    public static   String saveCardState = "PersonInfo/UpdateCardState/";

    /**
     * Has no trailing slash, unlike the saveCardState path just above it, so anything appended
     * would extend the action name itself rather than add a new segment.
     */
    public static   String saveStuCardInfo = "PersonInfo/UpdateCardInfo";

    // 更新用户名和密码
    public static   String UPDATE_ACCOUNTPWD = "PersonInfo/UpdateUserNameAndPwd";

    /**
     * 个人信息
     */
    // 根据用户名从新服务器得到个人信息
    public static final String GET_PERSONINFO_URL = "PersonInfo/LogInGtClient";
    /**
     * A second login path kept alongside GET_PERSONINFO_URL. The two differ only in the V2 suffix
     * of the action name, so renaming one does not affect the other.
     */
    public static final String GET_PERSONINFO_URL_PLUS = "PersonInfo/LogInGtClientV2";

    // 更新个人信息
    public static final String UPDATE_PERSONINFO_URL = "PersonInfo/UpdateInfo";

    // 上传个人头像
    public static final String UPLOAD_PERSONHEAD_URL = WEB_BASE_URL + "ashx/FileClientUpload.ashx?filetype=teaHead";
    //获取我的奖品配送信息
    public static final String GETMYPRIZEDELIVERY = "PersonInfo/GetMyPrizeDelivery/";
    //获取我的中奖记录
    public static final String GETMYSUCCESSDELIVERY = "PersonInfo/GetMySuccessDelivery/";

    // 还原该老师绑卡
    public static final String CONTACT_ADDCARD_BINDCARD = "PersonInfo/BindCard/";

    /**
     * Ends in a slash, so appended text becomes a new last segment. For example, ACCOUNT_DETAIL +
     * "abc" yields "PersonInfo/GetAccountRecords/abc".
     */
    public static final String ACCOUNT_DETAIL = "PersonInfo/GetAccountRecords/";

    /**
     * Points records get an action of their own, separate from the account records path above,
     * under the same PersonInfo controller.
     */
    public static final String SCORE_DETAIL = "PersonInfo/GetPointsRecords/";

    /**
     * The action here is GetMoneyOrPoints. GETMONEYANDPOINTS further down is a different action on
     * the same controller, so the two must not be merged.
     */
    public static final String ACCOUNT_SCORE = "PersonInfo/GetMoneyOrPoints/";

    /**
     * Same slash-terminated PersonInfo form as the records paths above; only the action name
     * differs.
     */
    public static final String CLASS_GARDEN_SCORE = "PersonInfo/GetSchClsPointsRecords/";

    /**
     * The recharge action also ends in a slash, so whatever identifies the recharge is appended as
     * a further segment rather than sent as a query string.
     */
    public static final String RECHARGE = "PersonInfo/RechargeAccount/";

    // 备份卡检查
    public static final String CONTACT_ADDCARD_CHECKCARD = "PersonInfo/CheckBackUpCard/";

    /**
     * This entry sits among the PersonInfo paths but addresses the AdInfo controller, the same one
     * used by GETAD and GETADCONTENT.
     */
    public static final String ADRECORD = "AdInfo/InsertAdRecord/";

    //获取游戏幸运转盘接口
     public static final String GETLUCKDRAW = "PersonInfo/GetLottery/";
    //参与游戏转盘
    public static final String LUCKDRAW = "PersonInfo/GoinLottery/";
    /**
     * An absolute address on its own host, not under WEB_BASE_URL, so it is used as it stands with
     * no prefix.
     */
    public static final String FAQUESTION = "http://www.eduhelp.example/website/androidex.html";
    public static final String EARNINTEGRAL = WEB_BASE_URL+"website/earnpoints.html?role=3";
    /**
     * Starts with a slash and ends with an open query parameter "g=". Text appended directly
     * becomes the value of g, and a host has to be put in front before the result is a full
     * address.
     */
    public static final String WITHINCHAIN = "/website/detail.html?g=";
    /**
     * A lottery win-record action. WINRECORD further down points at a separate play win-record
     * action.
     */
    public static final String LUCKDRAW_WINRECORD = "PersonInfo/GetLotteryWinRecord/";

    /**
     * Grouped with the prize entries, but it addresses the EmailInfo controller that the mailbox
     * paths below use.
     */
    public static final String DELETE_DRAFT = "EmailInfo/DeleteDraft/";

    /**
     * Has no trailing slash, like the other update and add actions that follow, so the request
     * data does not go in an appended path segment.
     */
    public static final String UPDATEDELIVERYINFO = "PersonInfo/UpdateDeliveryInfo";
    /**
     * Shares the slash-free form of UPDATEDELIVERYINFO.
     */
    public static final String ADDWISHPRIZE = "PersonInfo/AddWishPrize";
    /**
     * A prize review is added through this action. The listing action on the next line is a
     * separate path.
     */
    public static final String ADDPRIZEREVIEW = "PersonInfo/AddPrizeReview";
    /**
     * Unlike ADDPRIZEREVIEW, this path ends in a slash, so a value is appended as a segment.
     */
    public static final String GETPRIZEREVIEWLIST = "PersonInfo/GetPrizeReviewList/";
    /**
     * Recommended-article list action on the ArticleInfo controller.
     */
    public static final String GET_TODAYRECOMMEND = "ArticleInfo/GetRecommendArticle/";
    /**
     * Recommended-content action. Its name differs from GET_TODAYRECOMMEND only in the action
     * word, so check which one a caller needs.
     */
    public static final String GET_COMMENDCONTENT = "ArticleInfo/GetRecommendContent/";

    // 动态列表
    public static final String DYNAMIC_LIST = "HomeInfo/GetMyOptLog/";
    /**
     * The main dynamic list uses GetHomeInfoNew2, a different action from DYNAMIC_LIST on the same
     * HomeInfo controller.
     */
    public static final String DYNAMIC_MAIN_LIST = "HomeInfo/GetHomeInfoNew2/";
    /**
     * 家校互动-通讯录模块
     */
    // 获取组群信息
    public static final String CONTACT_GETGROUPINFO = "HomeInfo/GetGroupInfo/";

    // 老师提交个人信息
    public static final String CONTACT_SAVE_TEAINFO = "HomeInfo/SaveTeaInfo";

    // 得到老师自身信息
    public static final String CONTACT_GET_TEAINFO = "HomeInfo/GetTeaInfo/";

    // 老师更改学生状态
    public static final String CONTACT_UPDATE_STUSTATE = "HomeInfo/SetStuQuit/";

    // 更改老师状态
    public static final String CONTACT_UPDATE_TEASTATE = "HomeInfo/SetTeaQuit/";

    // 老师请求学生个人信息
    public static final String CONTACT_GET_STUINFO = "HomeInfo/GetStuInfo/";

    // 老师更新学生个人信息
    public static final String CONTACT_SAVE_STUINFO = "HomeInfo/SaveStuInfo";

    // 得到学校职位列表
    public static final String CONTACT_GET_SCHROLE = "ClassInfo/GetRoleList/";

    // 得到学校部门列表
    public static final String CONTACT_GET_SCHDEPART = "ClassInfo/GetDepartList/";

    // 老师添加家长信息时，需条件检索学生
    public static final String CONTACT_GETSTUBYSTU = "EmailInfo/GetStuByStu/";

    // 老师添加家长信息时，需条件检索老师
    public static final String CONTACT_GETTEABYSTU = "EmailInfo/GetTeaByStu/";
    /**
     * 上传日志
     */
    public static final String UPLOAD_LOG_URL = "http://www.cardlog.example/ajaxfile/CardTerminalHandler.ashx";

    /**
     * 个人信息-服务中心
     */
    // 得到体系数据-企业部分
    public static final String USER_BUSINESSDATA_URL = "EmailInfo/GetSchBusinessModel/";

    /**
     * 短信系统
     */
    // 发送短信
    public static final String SENDMSG_NEW = "/EmailInfo/SendMessage";

    /**
     * A different action from SENDMSG_NEW on the same controller. It also has no leading slash, so
     * the two do not share the same prefix form.
     */
    public static final String SENDMSG = "EmailInfo/SendSms";

    // 发送短信时获取部门、班级
    public static final String SENDMSG_GETGROUP = "EmailInfo/GetSmsDepartClass/";

    // 发送短信时获取部门、班级下的人员
    public static final String SENDMSG_GETCHILD = "EmailInfo/GetSmsDepartClassPerson";

    // 发送短信时获取接收人员
    public static final String SENDMSG_GETGROUPCHILD = "EmailInfo/GetSmsRecivePerson/";

    // 已发送短信列表
    public static final String SENTMSG_GETLIST = "EmailInfo/GetSendSms/";

    // 手机短信列表
    public static final String SIMMSG_GETLIST = "EmailInfo/GetSmsPhone/";

    // 已接收短信列表
    public static final String RECEIVEDMSG_GETLIST = "EmailInfo/GetReciveSms/";

    // 标记短信为已读
    public static final String RECEIVEDMSG_ISREAD = "EmailInfo/MarkSmsAsRead";

    // 标记全部短信为已读
    public static final String RECEIVEDMSG_ALLISREAD = "EmailInfo/MarkAllSmsAsRead/";

    // 已接收短信未读数
    public static final String RECEIVEDMSG_UNREAD_NUM = "EmailInfo/GetRecivedMsgUnReadNum/";

    // 最新接收消息信息
    public static final String RECEIVEDMESSAGE_UNREAD_NUM = "HomeInfo/GetRecivedMsgLatestInfo/";

    // 回复短信
    public static final String REPLY_MSG = "EmailInfo/SendRebackSms";

    /**
     * A reply action separate from REPLY_MSG. The two paths differ in both action name and
     * wording, so they address different endpoints.
     */
    public static final String REBACKMSG = "EmailInfo/SmsReply";

    // 获取短信回复
    public static final String GETMSGBACK = "EmailInfo/GetMyReplySms/";

    // 获取接收对象
    public static final String GETRECPERSON = "EmailInfo/GetReciveObj/";

    /**
     * 查询发件箱信息是否有效
     */
    public static final String GET_OUTBOX_LIST = "EmailInfo/GetSendEmail/";

    /**
     * 批量删除发件箱和收件箱中某些信息
     */
    public static final String DELETE_INBOX_OUTBOX_INFO = "EmailInfo/DeleteInfo";

    /**
     * 查询收件箱信息是否有效
     */
    public static final String GET_INBOX_LIST = "EmailInfo/GetReciveEmail/";

   /**
     * 删除信息-收件箱
     */
    public static final String DEL_EMAIL = "EmailInfo/DeleteMessage/";
    /**
     * 删除预定发送的短信
     */
    public static final String DEL_ORDERMSG= "EmailInfo/DeleteMyReserveSms/";

    /**
     * 查看邮件内容
     */
    public static final String EMAIL_DETAIL = "EmailInfo/GetEmailModel/";

    /**
     * 查询草稿箱内容
     */
    public static final String DRAFTBOX_LOADDATA = "EmailInfo/GetAllDraft/";

    /**
     * 回复邮件
     */
    public static final String REPLY_EMAIL = "EmailInfo/SendRebackEmail";

     /**
     * 保持草稿箱信息
     */
    public static final String SAVE_DRAFT = "EmailInfo/SaveDraft";

    /**
     * 发送邮件
     */
    public static final String POSTEMAIL = "EmailInfo/AddInteractivemailbox";

    // 搜寻老师未读信息数
    public static final String INBOX_UNREAD_NUM = "EmailInfo/GetReciveUnReadMsg/";

    // 搜寻老师未读信息数
    public static final String OUTBOX_UNREAD_NUM = "EmailInfo/GetSendUnReadMsg/";

    // 查看收件箱和发件箱的邮件内容
    public static final String INBOX_INFO_CONTENT = "EmailInfo/GetReciveInfoModel/";
    /**
     * The outbox counterpart of INBOX_INFO_CONTENT; both end in a slash and differ only in
     * Recive/Send.
     */
    public static final String OUTBOX_INFO_CONTENT = "EmailInfo/GetSendInfoModel/";

    // 查看控件的收、发件人
    public static final String OUTBOX_INFO_RECEIVER = "EmailInfo/GetReciveUsers/";

    // 查看控件的收、发件人
    public static final String GET_EMAILRECEIVER = "EmailInfo/GetInteractivemailboxObj/";

    // 收、发件箱信息列表，根据日期范围
    public static final String INBOX_LOADDATA = "EmailInfo/GetReciveInfoList/";
    /**
     * The outbox counterpart of INBOX_LOADDATA, built on the same slash-terminated pattern.
     */
    public static final String OUTBOX_LOADDATA = "EmailInfo/GetSendInfoList/";

    /**
     * 发布群聊的时候获取个人信息
     */
    // 根据用户名，类型获取个人信息
    public static final String GET_HOME_INFO = "HomeInfo/GetHomeInfoV3";

    /**
     * 发送应用消息
     */
    public static final String CONTACT_SENDAPPMSG = "EmailInfo/SendAppMsg";

    /**
     * 群聊发布班级通知
     */
    public static final String TEA_SENDMSG_URL = "EmailInfo/SendTeaSms";

    /**
     * 家校互动-收件箱：查询个人信息根据用户类型
     */
    // 学生发布班级信息获取个人的信息
    public static final String STU_GET_PERSONDATA_URL = "PersonInfo/GetEmailStuObj/";

    // 老师发布班级信息获取个人的信息
    public static final String TEA_GET_PERSONDATA_URL = "PersonInfo/GetEmailTeaObj/";

    // 管理员发布班级信息获取个人的信息
    public static final String ADM_GET_PERSONDATA_URL = "PersonInfo/GetEmailManagerObj/";

    // 学生发布班级信息
    public static final String STU_SENDEMAIL_URL = "EmailInfo/SendStuEmail";

    // 老师发布班级信息
    public static final String TEA_SENDEMAIL_URL = "EmailInfo/SendTeaEmail";

    // 管理员发布班级信息
    public static final String ADM_SENDEMAIL_URL = "EmailInfo/SendManagerEmail";

    /**
     * Unlike most Get paths here, this one already carries a fixed final segment "0". Nothing
     * needs appending, and appended text would run into that segment.
     */
    public static final String GET_NEW_VERSION = "SystemInfo/GetLatestVersionInfo/0";

    /**
     * 家校互动-短信
     */
    // 根据用户类型获取短信对象
    public static final String STU_MSG_GET_PERSONDATA_URL = "EmailInfo/GetStuSmsObjModel/";

    /**
     * The teacher variant of the three role-specific SMS object paths. It differs from the student
     * one only in the role word.
     */
    public static final String TEA_MSG_GET_PERSONDATA_URL = "EmailInfo/GetTeaSmsObjModel/";

    /**
     * The manager variant of the same role-specific trio.
     */
    public static final String ADM_MSG_GET_PERSONDATA_URL = "EmailInfo/GetManagerSmsObjModel/";

    // 学生发布班级信息
    public static final String STU_SENDMSG_URL = "EmailInfo/SendStuSms";

    // 管理员发布班级信息
    public static final String ADM_SENDMSG_URL = "EmailInfo/SendManagerSms";

    // 显示类型信息
    public static  int INBOX_POSITION = -1;

    /**
     * Mutable and shared by every class, like INBOX_POSITION. It starts at -1 and keeps that value
     * until some code assigns it.
     */
    public static  int OUTBOX_POSITION = -1;

    /**
     * Follows the same -1 starting rule as the other two position fields.
     */
    public static  int DRAFT_POSITION = -1;

    // 信息选择的对象
    public static  String SELECT_PERSON = null;

    /**
     * The verification-code action lives on EmailInfo, while the reset action on the next line is
     * under PersonInfo. The two steps use different controllers.
     */
    public static final String FINDPWD_VERIFIYUSER = "EmailInfo/SendVerifyCode";

    /**
     * The password reset path, paired with FINDPWD_VERIFIYUSER.
     */
    public static final String FINDPWD_CHECK_VERIFIYCODE = "PersonInfo/ResetPassword";

    public static final String MSG_COUNT_OVER = "";

    // 得到反馈信息
    public static final String BACKEMAIL = "EmailInfo/ReplyEmail";

    // 系统信息
    public static final String GET_ABOUTORHELP = "SystemInfo/GetAboutOrHelp/";

    /**
     * 产品论坛
     */
    public static final String PRODUCTFORUM_GET_ALLPRODUCT = "SystemInfo/GetBBSAllProducts";

    /**
     * Like the all-products path above, it has no trailing slash, so nothing is appended as a
     * segment.
     */
    public static final String PRODUCTFORUM_GET_USERPRODUCT = "SystemInfo/GetBBSUserProducts";

    /**
     * From here the forum read paths end in a slash and take a further segment.
     */
    public static final String PRODUCTFORUM_GET_FORUMTYPE = "SystemInfo/GetBBSProductType/";

    /**
     * Topic list action whose name includes WithTop.
     */
    public static final String PRODUCTFORUM_GET_ALLFORUMWITHTOP = "SystemInfo/GetTopicListWithTop/";

    /**
     * The same topic listing, restricted by its action name to the user's own topics.
     */
    public static final String PRODUCTFORUM_GET_MYFORUM = "SystemInfo/GetMyTopicList/";

    /**
     * Topic detail action on SystemInfo.
     */
    public static final String PRODUCTFORUM_FORUMDETAIL = "SystemInfo/GetTopicModel/";

    /**
     * The older of the two review-list actions. PRODUCTFORUM_FORUMCOMMENTNEW is a separate action
     * name.
     */
    public static final String PRODUCTFORUM_FORUMCOMMENT = "SystemInfo/GetTopicReviews/";

    /**
     * GetTopicReviewList is a different action from GetTopicReviews above, so the two constants
     * are not interchangeable.
     */
    public static final String PRODUCTFORUM_FORUMCOMMENTNEW = "SystemInfo/GetTopicReviewList/";

    /**
     * The praise action also ends in a slash, so it takes its target as an appended segment.
     */
    public static final String PRODUCTFORUM_PRAISEFORUM = "SystemInfo/PraiseTopic/";

    /**
     * The write actions below have no trailing slash.
     */
    public static final String PRODUCTFORUM_RELEASECOMMENT = "SystemInfo/AddReplyQuote";

    /**
     * Creates a topic. The next constant adds a Point suffix to this same action name.
     */
    public static final String PRODUCTFORUM_RELEASEFORUM = "SystemInfo/AddBBSTopic";

    /**
     * A separate action from AddBBSTopic that differs only by the Point suffix.
     */
    public static final String PRODUCTFORUM_RELEASEFORUM_POINT = "SystemInfo/AddBBSTopicPoint";

    // 班级信息
    public static final String GET_CLASS_INFO = "ClassInfo/GetClassList/";

    // 班级信息
    public static   String ClassInfo = "ClassInfo/GetClassList/";

    // 获取老师的文章列表
    public static   String GetClassArticleListInfo =
            "ArticleInfo/GetClassArticleList/";

    // 删除文章
    public static   String DeleteArticle = "ArticleInfo/DeleteArticle/";

    // 保存文章
    public static   String SaveArticle = "ArticleInfo/SaveArticle";

    // 获取老师的教学计划列表
    public static   String GetTeachPlanListInfo = "SpaceArticleInfo/GetClassPlanList/";

    // 保存教学计划
    public static   String SaveClassPlan = "SpaceArticleInfo/SaveClassPlan";

    // 保存教学计划的评论
    public static   String SaveClassPlanPoint = "SpaceArticleInfo/SaveClassPlanPoint";

    // 获取说说的列表
    public static   String SpaceSpeakInfo = "SpaceSpeakInfo/GetSpeakList/";

    // 删除说说
    public static   String DeleteSpeak = "SpaceSpeakInfo/DeleteSpeak/";

    // 保存说说
    public static   String SaveSpeak = "SpaceSpeakInfo/SaveSpeak";

    // 保存说说点评
    public static   String SaveSpeakPoint = "SpaceSpeakInfo/SaveSpeakPoint";

    // 显示或隐藏说说
    public static   String ShowHideSpeak = "SpaceSpeakInfo/ShowHideSpeak/";

    // 获取相册专辑列表
    public static   String GetAlbumList = "SpaceAlbumInfo/GetAlbumList/";

    // 显示或隐藏相册专辑
    public static   String HideAlbum = "SpaceAlbumInfo/HideAlbum/";

    // 获取该相册的图片列表
    public static   String GetImages = "SpaceAlbumInfo/GetImages/";

    // 获取该相册的评论列表
    public static   String GetReviews = "SpaceAlbumInfo/GetReviews/";

    // 保存相册评论
    public static   String SaveReview = "SpaceAlbumInfo/SaveReview";

    // 保存相册点评
    public static   String SaveReviewPoint = "SpaceAlbumInfo/SaveReviewPoint";

    // 获取该老师的随笔列表
    public static   String MyDailyListInfo = "SpaceArticleInfo/GetMyArticleList/";

    // 获取我的随笔类型
    public static   String MyDailyTypes = "SpaceArticleInfo/GetTypeList/";

    // 保存我的随笔
    public static   String MyDailySave = "SpaceArticleInfo/SaveArticle";

    // 保存我的随笔点评
    public static   String MyDailySavePoint = "SpaceArticleInfo/SaveArticlePoint";

    // 删除随笔
    public static   String MyDailyDelete = "SpaceArticleInfo/DeleteArticle/";

    // 获取随笔的评论列表
    public static   String MyDailyComment = "SpaceAlbumInfo/GetReviews/";

    // 获取日程
    public static   String SchoolCalendar = "FoodTempInfo/GetCurrentCalendar/";

    // 获取营养膳食
    public static   String NutritionalDiet = "FoodTempInfo/GetFoodTempByDataRange/";

    // 获取营养膳食的最大字数
    public static   String GetDietMaxWords = "FoodTempInfo/GetFoodMaxNum/";

    // 保存营养膳食信息
    public static   String UpdateDiet = "/FoodTempInfo/SaveFoodTemps";

    // 删除相册
    public static   String DeleteAlbum = "SpaceAlbumInfo/DeleteAlbum/";

    // 删除图片
    public static   String DeleteImg = "SpaceAlbumInfo/DeleteImg/";

    // 删除多张图片
    public static   String DeleteImgs = "/SpaceAlbumInfo/DeleteImgs";

    // 移动多张图片
    public static   String MoveImgs = "/SpaceAlbumInfo/MoveImgs";

    // 设置相册封面
    public static   String SetBookFace = "/SpaceAlbumInfo/SetBookFace/";

    // 根据Guid获取我的相册列表
    public static   String GetMyAlbumList = "SpaceAlbumInfo/GetMyAlbumList/";

    // 获取我的所有专辑集合
    public static   String GetMyAllAlbum = "SpaceAlbumInfo/GetMyAllAlbum/";

    // 保存相册
    public static   String SaveAlbum = "SpaceAlbumInfo/SaveAlbum";

    // 获取该老师所负责班级的学生
    public static   String GetStudentList = "HomeGuidInfo/GetStudentList/";

    // 老师获取学生的周目标
    public static   String SchWeekPerformance = "HomeGuidInfo/GetHomeGuidByTea/";

    // 老师新增/修改星级评定
    public static   String PostSchWeekPerformance = "HomeGuidInfo/SaveHomeGuidByTea";

    // 学生新增/修改家长评定
    public static   String PostHomeWeekPerformance = "HomeGuidInfo/SaveHomeGuidByStu";

    // 家长获取孩子的周目标
    public static   String HomeWeekPerformance = "HomeGuidInfo/GetHomeGuidByStu/";

    // 获取老师最终评语
    public static   String GetFinalComment = "HomeGuidInfo/GetHomeGuidSummary/";

    // 老师新增/修改个人评语
    public static   String PostFinalComment = "HomeGuidInfo/SaveSummary";

    // 获取树洞/评语
    public static   String GetWeekComment = "HomeGuidInfo/GetHomeGuidReviews/";

    // 新增树洞/评语
    public static   String PostWeekComment = "HomeGuidInfo/SaveHomeGuidReview";

    // 图片保存
    public static   String AddImg = "SpaceAlbumInfo/AddImg";

    /**
     * The Point variant of AddImg. Like the other lowerCamel entries it is non-final and can be
     * reassigned.
     */
    public static   String AddImgPoint = "SpaceAlbumInfo/AddImgPoint";

    // 更新图片信息
    public static   String UpdataImg = "SpaceAlbumInfo/UpdateImg";

    // 获取一卡通信息（enter单位）
    public static   String GetMjkInfo = "MjkInfo/GetMjkInfo/";

    // 获取学生所刷卡信息
    public static   String GetUsersMjkByDay = "MjkInfo/GetUsersMjkByDay/";

    // 获取学生所刷卡信息
    public static   String GetList = "MjkInfo/GetList/";

    // 获取该老师是否为班主任
    public static   String GetHTeacherClass = "HomeInfo/GetHteacherClass/";

    // 获取该学生一卡通相片
    public static   String getCardPhoto = "MjkInfo/GetMjkAvatar/";

    // 获取该学生一卡通某一天的一卡通相片
    public static   String getOneDayCardPhoto = "MjkInfo/GetMjkAvatarByDate/";

    // 根据学生guid得到所在校车业务信息
    public static   String GetSchBusBusiness = "SbusInfo/GetSbusBusiness/";

    // 获取该家长所绑定的学生，以此去监测当前班车业务信息
    public static   String IsBindRoute = "SbusInfo/IsBindRoute/";

    // 获取路线下的车次
    public static   String GetRouteInfoByUser = "SbusInfo/GetRouteInfoByUser/";

    // 关于校车
    public static   String AboutSchBus = "SbusInfo/GetPhoneInfo/";

    // 获取该路线的站点
    public static   String getStationsByRoute = "SbusInfo/GetStationsByRouteId/";

    // 更改学生的到站和下车
    public static   String ChangeStation = "SbusInfo/ChangeStation/";

    // 获取该家长的短信通知设置
    public static   String GetTelRemindSet = "SbusInfo/GetReminderByUserguid/";

    // 更新短信通知设置
    public static   String updateTelRemindSet = "SbusInfo/UpdateReminder/";

    // 班车群组聊天
    public static   String AddRoadChat = "SbusInfo/AddRoadChat";

    // 获取群组聊天
    public static   String GetRoadChat = "SbusInfo/GetRoadChat/";

    // 获取已到站点
    public static   String GetHasGoneStations = "SbusInfo/GetHasgoneStations/";

    // 获取最新位置
    public static   String GetLatestLocation = "SbusInfo/GetLatestLocation/";

    // 获取捷影评语列表
    public static   String GetJygyList = "JygyInfo/GetJygyList/";

    // 获取捷影评语内容
    public static   String GetJygyContent = "JygyInfo/GetJygyContent/";

    // 保存捷影评语
    public static   String SaveJygy = "JygyInfo/SaveJygy";

    /**
     * A non-final feedback path on SystemInfo that can be reassigned at run time.
     */
    public static   String SaveFeedBack = "SystemInfo/SaveFeedBack";

    // 这是班级相册部分
    // 设置图书封面
    public static   String SetClassAlbumBookFace = "MyInfo/SetClassAlbumBookFace/";

    // 删除图片（参数图片guid）
    public static   String DelClassAlbumImg = "MyInfo/DelClassAlbumImg";

    // 移动图片（参数图片guid，目标相册guid）
    public static   String MoveClassImg = "MyInfo/MoveClassImg";

    // 班级相册评论列表
    public static   String GetClassAlbumReview = "MyInfo/GetClassAlbumReview/";

    // 班级相册评论
    public static   String AddClassAlbumReview = "MyInfo/AddClassAlbumReview";

    // 新建班级相册
    public static final String CREATE_NEW_ALBUM = "MyInfo/SaveClassAlbumNew";

    // 增加多个班级相册图片
    public static   String AddClassAlbumImgs = "MyInfo/AddClassAlbumImgs";

    // 增加多个个人相册的图片
    public static   String AddMyAlbumImgs = "MyInfo/AddMyAlbumImgs";

    // 获取班级相册专辑列表
    public static final String GET_CLASS_ALBUM = "MyInfo/GetClassAllAlbum/";

    // 获取相册的图片列表(分页)
    public static final String GET_CLASS_ALBUM_IMAGES_PAGE = "MyInfo/GetClassAlbumImagePage/";

    //最新消息
    public static final String  SCHOOL_NEWS_ALL = "ArticleInfo/GetNewsInfoList/";
    //最新消息和宝贝微刊的URL地址
    //最新消息URL
    public static final String newsShare = WEB_BASE_URL + "/App4/share/news.aspx?guid=";
    //宝贝微刊URL
    public static final String articShare = WEB_BASE_URL + "/App4/share/artic.aspx?guid=";
    //说说URL
    public static final String speakShare = WEB_BASE_URL + "/App4/share/speak.aspx?guid=";

//添加支付方式
    public static final String AddPayFee = "/MallInfo/AddPayFee";
    //获取商城添加费用列表
    public static final String GetFeeOrders = "MallInfo/GetFeeOrders/";
    //获取在线支付
    public static final String WeiXinPay = "MallInfo/WeiXinPay/";
    /**
     * The second online-payment action next to WeiXinPay, in the same slash-terminated MallInfo
     * form.
     */
    public static final String AliPay = "MallInfo/AliPay/";
    //获取由管理员审核的配置信息：在线支付/银行刷卡
    public static final String GetCanPayForFees = "MallInfo/GetCanPayForFees/";
    /**
     * Duty source path on the MyInfo controller.
     */
    public static final String GetMjkDutySource = "MyInfo/GetMjkDutySource/";
    /**
     * The multi-source variant of GetMjkDutySource; only the action name differs.
     */
    public static final String GetMjkMutiDutySource = "MyInfo/GetMjkMutiDutySource/";
    /**
     * The V2 class-album model action.
     */
    public static final String GetClassAlbumModelV2 = "MyInfo/GetClassAlbumModelV2/";
    /**
     * Deletes a class album by appended segment, next to the album model path.
     */
    public static final String DeleteClassAlbum = "MyInfo/DeleteClassAlbum/";

    //删除充值订单
    public static final String DeleteFeeOrder = "MallInfo/DeleteFeeOrder/";
    //删除接收消息
    public static final String DeleteReciveSms = "MsgInfo/DeleteReciveSms/";
    //删除发送消息
    public static final String DeleteSendSms = "MsgInfo/DeleteSendSms/";

    //校本相册详情
    public static final String GetOwctAlbumDetail ="OwctAlbumInfo/GetOwctAlbumDetail/";

    //提交班级相册单张图片信息
    public static final String AddOwctAlbumImgInfo = "OwctAlbumInfo/AddOwctAlbumImgInfo";
    //提交班级相册评论内容
    public static final String AddOwctAlbumReview = "MsgInfo/AddOwctAlbumReview";
    //班级相册评论列表
    public static final String GetOwctAlbumReview = "MsgInfo/GetOwctAlbumReview/";
    //提交校本详情点评的内容
    public static final String AddOwctArticleReview = "MsgInfo/AddOwctArticleReview";

    /*************************************************************************/
    //发布一条聊天消息类型
    public  static  final String  SendTeacherSms = "Msg/SendTeacherSms";
    //接收短信列表版本
    public  static final String GetAllReciveMsgNew = "Msg/GetAllReciveMsgV3";
    /**
     * Ends in a slash, unlike the Msg send paths around it.
     */
    public  static final String GetSmsPerson = "Msg/GetSmsPerson/";
    //写短信列表
    public  static final String GetSmsPersonType = "Msg/GetSmsPersonType/";
   //提交短信列表
    public  static final String PostSmsTeacherSmsSend = "Msg/PostSmsTeacherSmsSendV2";
    //获取已发送短信列表
    public  static final String GetSessionPageV2 = "MsgInfo/GetSessionPageV2";




  /*****************************上传*************************************/
   //上传相片
    public  static final String UpLoadImage = WEB_BASE_URL + "ashx/FlexUploadHandler.ashx?filetype=album";
    //上传相册
    public  static final String UpLoadAlbum = WEB_BASE_URL + "/ashx/FileAPPAlbumHandler.ashx?filetype=album";
    //上传音频文件
    public  static final String UpLoadAudio = WEB_BASE_URL + "/ashx/FileAPPHeadHandler.ashx?filetype=smsAudio";
    //上传图片文件
    public  static final String UpLoadImageSms = WEB_BASE_URL + "/ashx/FileAPPHeadHandler.ashx?filetype=smsImg";
    //上传视频文件
    public  static final String UpLoadVideo = WEB_BASE_URL + "/ashx/FileAPPHeadHandler.ashx?filetype=smsVideo";
    //发布宝贝微刊文章
    public  static final String SendMediaSms = "MsgInfo/SendMediaSms";

  /*****************************红包**********************************************/

    public static final String GETAD = "AdInfo/GetAdList/";

    /**
     * Ad content action on the same AdInfo controller as GETAD.
     */
    public static final String GETADCONTENT = "AdInfo/GetContent/";

    /**
     * Customer-service lookup action on the HomeInfo controller.
     */
    public static final String GETKEFU  = "HomeInfo/GetKeFu/";

    /**
     * The red-packet actions that follow all use the PersonInfo controller.
     */
    public static final String GETREDPACKET = "PersonInfo/GetRedActivities/";

    /**
     * The action name is spelled RecevieRed exactly as written here; the path must match that
     * spelling.
     */
    public static final String RECEIVEREDPACKET = "PersonInfo/RecevieRed";

    /**
     * My red-packet records, in the slash-terminated form.
     */
    public static final String MYREDPACKET = "PersonInfo/GetMyRedRecord/";

    /**
     * No trailing slash, in the same form as RECEIVEREDPACKET.
     */
    public static final String OPENREDPACKET = "PersonInfo/OpenRed";

    /**
     * A different action from ACCOUNT_SCORE's GetMoneyOrPoints.
     */
    public static final String GETMONEYANDPOINTS = "PersonInfo/GetMoneyAndPoints/";

    /**
     * The guess flow below uses separate actions to get, join, list records and get the prize.
     */
    public static final String GETGUESS = "PersonInfo/GetGuess/";

    /**
     * The join action has no trailing slash, unlike its neighbours.
     */
    public static final String GOINGUESS = "PersonInfo/GoinGuess";

    /**
     * Guess record listing action.
     */
    public static final String GETGUESSRECORD = "PersonInfo/GetGuessRecord/";

    /**
     * Guess prize action.
     */
    public static final String GETGUESSPRIZE = "PersonInfo/GetGuessPrize/";

    /**
     * The play flow mirrors the guess flow.
     */
    public static final String GETPLAY = "PersonInfo/GetPlay/";

    /**
     * Unlike GOINGUESS, this join action ends in a slash.
     */
    public static final String GOINPLAY = "PersonInfo/GoinPlay/";

    /**
     * Play win records. This differs from LUCKDRAW_WINRECORD, which lists lottery wins.
     */
    public static final String WINRECORD = "PersonInfo/GetPlayWinRecord/";


    /*********************************新版*******************************************/

    public  static final String MyDailyURL = "SpaceArticleInfo/GetArticleContent/";
    //文章相关


    public static final String HtmlCodeUrl="ArticleInfo/GetArticleContent/";



    /**
     * Article list action on ArticleInfo, separate from the content action in HtmlCodeUrl.
     */
    public static final String ServiceURL = "ArticleInfo/GetArticleInfoList/";

    /**
     * Holds the same text as MyDailyURL. As interned literals the two are one String instance, so
     * changing one constant leaves the other as it is.
     */
    public static final String TeachPlanServiceURL = "SpaceArticleInfo/GetArticleContent/";



    /******************************************请假信息相关服务**************************************/
    //学生请假
    public static final String StuQingJia = "MjkInfo/StuQingJia";

    /***********************************评论******************************************/
    public static final String AddSignUpReview = "ActivityInfo/AddSignUpReview";
    /**
     * The review-adding paths below each name a different controller, so a review type cannot be
     * switched just by changing the action word.
     */
    public static final String AddSpaceAlbumReview = "MyInfo/AddSpaceAlbumReview";
    /**
     * Speak reviews use MyInfo, the same controller as album reviews.
     */
    public static final String AddSpaceSpeakReview = "MyInfo/AddSpaceSpeakReview";
    /**
     * Article reviews go to MsgInfo instead of MyInfo.
     */
    public static final String AddSpaceArticleReview = "MsgInfo/AddSpaceArticleReview";

    /********************************查找联系人**********************************************/
    public static final String FindContact = "HomeInfo/FindContact";

    /********************************评论********************************************/
    public static final String AddWishReview = "Wish/AddWishReview";
    /**
     * Each of the review paths below uses its own controller name.
     */
    public static final String AddBBSReview = "BBS/AddBBSReview";
    /**
     * Edu controller review action.
     */
    public static final String AddEduTopicReview = "Edu/AddEduTopicReview";
    /**
     * ArticInfo here is a different controller name from ArticleInfo elsewhere in this class.
     */
    public static final String AddArticReview = "ArticInfo/AddArticReview";
    /**
     * Project reviews share the ActivityInfo controller with AddSignUpReview.
     */
    public static final String AddProjectReview = "ActivityInfo/AddProjectReview";
    /**
     * Also on ActivityInfo; only the action name separates it from the project review path.
     */
    public static final String AddPointsSpeechReview = "ActivityInfo/AddPointsSpeechReview";

}
