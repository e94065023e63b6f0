/*
 * Uploads the photos, voice clip or video for a pending post in the background, then writes the
 * returned server paths into the post's payload and, for some post kinds, submits that payload.
 * onHandleIntent reads a "type" string and the matching serialized payload from the intent, picks
 * a photo endpoint, and goes on only while the intent's uid is listed in Constant.uploadList.
 * addPhotos, addVoice or addVideo returns the uploaded paths, and a type-specific branch stores
 * them and may call addTextReview, addTextDetail, addAlbumPhoto, addMediaMsg or teaSendMediaMsg.
 * Results reach the UI as toasts posted to the main looper and as UpdateProgress events on the
 * default EventBus tagged with the same uid. Removing the uid from Constant.uploadList while
 * photos are uploading stops the photo loop before its next file.
 */
package com.oblenix.eduapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblenix.eduapp.entity.NutritionalDiet;
import com.oblenix.eduapp.entity.revise.AddFeedback;
import com.oblenix.eduapp.entity.revise.Card;
import com.oblenix.eduapp.entity.revise.Detail;
import com.oblenix.eduapp.entity.revise.HomeWork;
import com.oblenix.eduapp.entity.revise.SchoolDynamic;
import com.oblenix.eduapp.entity.revise.SendMessage;
import com.oblenix.eduapp.entity.revise.SendReview;
import com.oblenix.eduapp.entity.revise.SessionSend;
import com.oblenix.eduapp.entity.revise.Speak;
import com.oblenix.eduapp.entity.revise.UpdateProgress;
import com.oblenix.eduapp.network.NetworkTool;
import com.oblenix.eduapp.util.Constant;
import com.oblenix.eduapp.util.DataConstant;
import com.oblenix.eduapp.util.NetWorkUtil;
import com.oblenix.eduapp.util.PictureUtil;
import com.oblenix.eduapp.util.SharePreferenceUtil;
import com.oblenix.eduapp.util.revise.PicturePressUtil;
import com.oblenix.eduapp.util.revise.ToastUtil;
import com.oblenix.eduapp.util.revise.UploadFileUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class UploadFileServieRevise extends IntentService{
	private static final String TAG = "UploadPicServieRevise";
	/**
	 * Identifies this upload job; it is matched against Constant.uploadList and copied into every
	 * UpdateProgress posted, so listeners can tell jobs apart.
	 */
	private UUID uid;
	/**
	 * Chooses which payload extra is read, which photo endpoint is used and which follow-up
	 * request runs.
	 */
	private String type;
	int points = 0;
	/**
	 * Only read for "SaveStudent": 0 stores the photo path as headUrl, 1 as cardHeadUrl, any other
	 * value stores nothing.
	 */
	private int flag = -1;
	/**
	 * When 1 and photoList is non-empty, addVoice uploads the fixed voice file instead of the
	 * listed photos; photoList is then only checked for being non-empty.
	 */
	private int voiceFlag;
	private String videoUrl;
	private String videos;
	private String voiceUrl;
	private String voices;
	/**
	 * Set in onHandleIntent on each intent, before addPhotos reads it.
	 */
	private String PHOTO_URL;
	/**
	 * Holds uploaded paths, each followed by a comma, e.g. "/a.jpg,/b.jpg,"; reset at the start of
	 * addPhotos and after every nine-photo album batch.
	 */
	private StringBuffer imgs = new StringBuffer();
	private ArrayList picPathList = new ArrayList<String>();
	/**
	 * Local paths from the "photoList" extra; its size is also passed as both count arguments of
	 * every UpdateProgress posted.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private String photoUrl;
	private Detail myDetail;
	private Speak mySpeak;
	private AddFeedback myAddFeedback;
	private SchoolDynamic mySchoolDynamic;
	private SessionSend session;
	private SendMessage sendMessage;
	private SendReview mySendReview;
	private HomeWork homeWork;
	private HashMap<String, String> speechMap;
	private String targetUserName;
	private Card cardInfo;
	/**
	 * Bound to the main looper so showToast can be called from the IntentService worker thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Request body for the map-based types; replaced by the intent's map and then filled with
	 * "imgs", "headUrl" or "cardHeadUrl".
	 */
	HashMap<String, String> map = new HashMap<String,String>();
	private SharePreferenceUtil sp;
	/**
	 * True only while this job's uid is in Constant.uploadList; rechecked before each photo in
	 * addPhotos and again before the follow-up branch.
	 */
	private boolean isUpload;
	/**
	 * Static, so the value from the latest intent is the one every method reads; "school" and
	 * "class" pick those album endpoints, anything else the personal one.
	 */
	public static String albumType;
	NutritionalDiet myDiet;

	public UploadFileServieRevise() {
		// The name given to super names the worker thread on which onHandleIntent runs.
		super("UploadFileServieRevise");
		Log.i(TAG,"----UploadPicServieRevise");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration lets onEvent receive UpdateProgress events, including the ones this service
		// posts itself; onDestroy undoes it.
		EventBus.getDefault().register(this);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// The service instance is reused for queued intents, so flags and payloads left from the
		// previous intent must be reset or overwritten here.
		isUpload = false;//需要初始化每次判断是否上传
		sp = new SharePreferenceUtil(this,"saveUser");
		// Required: the uid is dereferenced in the uploadList check below, with no null guard.
		uid = (UUID) intent.getSerializableExtra("uid");//当前上传的图集ID
		type = intent.getStringExtra("type");
		voiceFlag = intent.getIntExtra("voiceFlag", 0);//判断是否上传语音
		flag = intent.getIntExtra("flag", 0);
		targetUserName = intent.getStringExtra("targetUserName");
		albumType = intent.getStringExtra("albumType");//相册类型
		// A separate if rather than part of the chain below, so both "detail" and "teachPlan" read
		// their Detail payload from the same extra.
		if("detail".equals(type)||"teachPlan".equals(type)){//发表日志，发表备课
			myDetail = (Detail) intent.getSerializableExtra("myDetail");
		}
		// Each type reads its payload from its own extra key; the map-based types replace the map
		// field wholesale, so nothing carries over between intents.
		if("schoolDynamic".equals(type)){
			mySchoolDynamic = (SchoolDynamic) intent.getSerializableExtra("mySchoolDynamic");
		}else if("speak".equals(type)){
			mySpeak = (Speak) intent.getSerializableExtra("mySpeak");
		}else if("review".equals(type)||"articleReview".equals(type)||"wishReview".equals(type)||	"feedbackReview".equals(type)
				||	"yuerReview".equals(type)||"youjiangJoinReview".equals(type)||"joinReview".equals(type)||"speechReview".equals(type)||
				"speakReview".equals(type)||"schoolDynamicReview".equals(type)||"storyReview".equals(type)||"AddProjectReview".equals(type)){
			mySendReview = (SendReview) intent.getSerializableExtra("object");
		}else if("album".equals(type)){
			map = (HashMap<String, String>) intent.getSerializableExtra("map");
		}else if("AddEduQaAnswer".equals(type)){//回复问题
			map = (HashMap<String, String>) intent.getSerializableExtra("object");
		}else if("feedback".equals(type)){//上传家长反馈，反馈
			myAddFeedback = (AddFeedback) intent.getSerializableExtra("myAddFeedback");
		}else if("speech".equals(type)){//上传学员心灵演讲
			speechMap = (HashMap<String, String>) intent.getSerializableExtra("mySpeech");
		}else if("session".equals(type)){//老师上传回复家长
			session = (SessionSend) intent.getSerializableExtra("sessionSend");
		}else if("eduQues".equals(type)){//提问
			map = (HashMap<String, String>) intent.getSerializableExtra("object");
		}else if("yuer".equals(type)){//育儿日志
			map = (HashMap<String, String>) intent.getSerializableExtra("object");
		}else if("sendMessage".equals(type)){//老师上传消息
			sendMessage= (SendMessage) intent.getSerializableExtra("sendMessage");
		}else if("confirmReceipt".equals(type)){//确认签收
			map = (HashMap<String, String>) intent.getSerializableExtra("object");
		}else if("UpdateStudentBaseInfo".equals(type)){//修改个人信息--修改头像
			map = (HashMap<String, String>) intent.getSerializableExtra("object");
		}else if("SaveStudent".equals(type)){//修改个人信息--修改头像
			map = (HashMap<String, String>) intent.getSerializableExtra("object");
			//编辑成长卡--修改头像
		}else if("UpdateCardInfo".equals(type)){
			cardInfo = (Card)  intent.getSerializableExtra("cardInfo");
		}else if("homeWork".equals(type)){
			homeWork = (HomeWork) intent.getSerializableExtra("homeWork");
		}else if("diet".equals(type)){//饮食计划
			myDiet = (NutritionalDiet) intent.getSerializableExtra("diet");
			//编辑作业
		}else if("homeWorkEdit".equals(type)){
			homeWork = (HomeWork) intent.getSerializableExtra("homeWork");
		}else if("SComment".equals(type)){//公共号评论
			map = (HashMap<String, String>) intent.getSerializableExtra("SComment");
		}
		//根据类型选择图片上传地址
		if("album".equals(type)){
			PHOTO_URL = "https://www.uploads.example//ashx/FileAPPAlbumHandler.ashx?filetype=album";
		}else if("UpdateStudentBaseInfo".equals(type)||"SaveStudent".equals(type)
				||"UpdateCardInfo".equals(type)){ //修改头像--成长卡
			PHOTO_URL = "https://www.uploads.example/ashx/FileClientUpload.ashx?filetype=teaHead";
		}else{
			PHOTO_URL = "https://www.uploads.example//ashx/FileAPPHeadHandler.ashx?filetype=smsImg";
		}
		// The job runs only if some entry in Constant.uploadList carries this uid; otherwise the
		// intent is dropped with no toast or event.
		for (int i = 0; i < Constant.uploadList.size(); i++) {
			Log.i(TAG,"----intent--uid ="+uid);
			Log.i(TAG,"----uploadList---uid ="+Constant.uploadList.get(i).uid);
			if(uid.equals(Constant.uploadList.get(i).uid)){
				isUpload = true;
				Log.i(TAG,"----isUpload = true");
				break;
			}
		}
		if(isUpload){
			// A non-empty photoList means photos (or the voice file when voiceFlag is 1); a
			// missing or empty list means the video at the fixed path.
			list = intent.getStringArrayListExtra("photoList");
			if(list != null && list.size() != 0){
				if(voiceFlag == 1){//传语音
					System.out.println("传语音");
					voiceUrl = addVoice();
				}else{//传图片
					System.out.println("传图片");
					photoUrl = addPhotos();
				}
			}else{//传视频
				videoUrl = addVideo();
				System.out.println("传视频");
			}
			// Checked again because addPhotos sets isUpload to false and stops when the uid leaves
			// Constant.uploadList, and then no follow-up request is made.
			if(isUpload){
				if("speak".equals(type)){//说说
					// For "speak" the paths are only stored on the payload; no request is sent
					// from this service, only a toast if the network is down.
					if(list != null && list.size() != 0){
						mySpeak.imgs = photoUrl;
					}else{
						mySpeak.videos = videoUrl;
					}	
					if(!NetWorkUtil.isNetworkAvailable(getApplicationContext())){
						showToast("网络无连接");
					}
				}else if("detail".equals(type)){//发表日志
					// String.split drops the trailing empty piece, so "/a.jpg,/b.jpg," yields two
					// URLs and appends two <img> tags to the content before addTextDetail posts
					// it.
					String [] urls = photoUrl.split(",");
					Log.i(TAG,"----urls.length ="+urls.length);
					for (int i = 0; i < urls.length; i++) {
						if(urls[i].contains("/")){
							myDetail.content = myDetail.content + "<br><img src=\"" + urls[i] + "\"" + "/><br>";
							Log.i(TAG,"----myDetail.content ="+myDetail.content);
						}
					}
					addTextDetail();
				}else if("homeWork".equals(type)){//作业
					// Homework only stores the path string; no request is sent from this service.
					homeWork.imgs = photoUrl;
				}else if("teachPlan".equals(type)){//备课
					// Same tag building as for "detail", but no request follows, so the updated
					// content stays on the payload object.
					String [] urls = photoUrl.split(",");
					Log.i(TAG,"----urls.length ="+urls.length);
					for (int i = 0; i < urls.length; i++) {
						if(urls[i].contains("/")){
							myDetail.content = myDetail.content + "<br><img src=\"" + urls[i] + "\"" + "/><br>";
							Log.i(TAG,"----myDetail.content ="+myDetail.content);
						}
					}
				}else if("schoolDynamic".equals(type)){//学校动态
					// Same tag building for a school dynamic, again without a request.
					String [] urls = photoUrl.split(",");
					Log.i(TAG,"----urls.length ="+urls.length);
					for (int i = 0; i < urls.length; i++) {
						if(urls[i].contains("/")){
							mySchoolDynamic.content = mySchoolDynamic.content + "<br><img src=\"" + urls[i] + "\"" + "/><br>";
							Log.i(TAG,"----mySchoolDynamic.content ="+mySchoolDynamic.content);
						}
					}
				}else if("review".equals(type)){//评论图集
					// Album reviews pick their endpoint from albumType, like album uploads do.
					mySendReview.imgs = photoUrl;
					if("school".equals(albumType)){//学校相册
						addTextReview("MsgInfo/AddOwctAlbumReview");
					}else if("class".equals(albumType)){//班级相册
						addTextReview(DataConstant.AddClassAlbumReview);
					}else{//我的相册
						addTextReview("MyInfo/AddSpaceAlbumReview");
					}
				}else if("articleReview".equals(type)){//文章评论
					mySendReview.imgs = photoUrl;
					addTextReview("MsgInfo/AddSpaceArticleReview");
				}else if("schoolDynamicReview".equals(type)){//学校动态评论	
					mySendReview.imgs = photoUrl;
					addTextReview("MsgInfo/AddOwctArticleReview");
				}else if("album".equals(type)&&photoUrl.length()>0){//上传剩余图片并添加到相册
					map.put("imgs", photoUrl);
					if("school".equals(albumType)){			//学校相册
						addAlbumPhoto("OwctAlbumInfo/AddOwctAlbumImgInfo", "finish");
					}else if("class".equals(albumType)){	//班级相册
						addAlbumPhoto(DataConstant.AddClassAlbumImgs, "finish");
					}else{									//我的相册
						addAlbumPhoto(DataConstant.AddMyAlbumImgs, "finish");
					}
				}else if("AddEduQaAnswer".equals(type)){//回复问题
					map.put("imgs", photoUrl);
				}else if("wishReview".equals(type)){//心愿回复
					mySendReview.imgs = photoUrl;
					addTextReview("Wish/AddWishReview");
				}else if("yuerReview".equals(type)){//育儿话题评论
					mySendReview.imgs = photoUrl;
					addTextReview("Edu/AddEduTopicReview");
				}else if("youjiangJoinReview".equals(type)){//活动报名评论
					mySendReview.imgs = photoUrl;
					addTextReview("ActivityInfo/AddSignUpReview");
				}else if("feedbackReview".equals(type)){//论坛评论
					mySendReview.imgs = photoUrl;
					addTextReview("BBS/AddBBSReview");
				}else if("storyReview".equals(type)){//故事评论
					mySendReview.imgs = photoUrl;
					addTextReview("ArticInfo/AddArticReview");
				}else if("feedback".equals(type)){//反馈
					if(list != null && list.size() != 0){
						myAddFeedback.imgs = photoUrl;
					}else{
						myAddFeedback.videos = videoUrl;
					}
				}else if("speech".equals(type)){//学员心灵演讲
					if(list != null && list.size() != 0){
						speechMap.put("imgs", photoUrl);
					}else{
						speechMap.put("videos", videoUrl);
					}
				}else if("session".equals(type)){//老师回复家庭反馈
					// The same voice, photo or video choice made for the upload decides which
					// field receives the path before addMediaMsg posts the session.
					if(list != null && list.size() != 0){
						if(voiceFlag == 1){
							session.setVoices(voiceUrl);
						}else{
							session.setImgs(photoUrl);
						}
					}else{
						session.setVideos(videoUrl);
					}
					addMediaMsg();
				}else if("eduQues".equals(type)){//提问
					map.put("imgs", photoUrl);
				}else if("yuer".equals(type)){//育儿日志
					map.put("imgs",photoUrl);
				}else if("sendMessage".equals(type)){//老师上传消息
					// Only one media field is filled; the other two are set to empty strings, so
					// the request carries a single kind of attachment.
					if(list != null && list.size() != 0){
						if(voiceFlag == 1){
							sendMessage.setVoices(voiceUrl);
							sendMessage.setVideos("");
							sendMessage.setImgs("");
						}else{
							sendMessage.setImgs(photoUrl);
							sendMessage.setVideos("");
							sendMessage.setVoices("");
						}
					}else{
						sendMessage.setVideos(videoUrl);
						sendMessage.setImgs("");
						sendMessage.setVoices("");
					}
					teaSendMediaMsg();
				}else if("speechReview".equals(type)){//学员心灵宣讲回复
					mySendReview.imgs = photoUrl;
					addTextReview("ActivityInfo/AddPointsSpeechReview");
				}else if("speakReview".equals(type)){//说说回复
					mySendReview.imgs = photoUrl;
					addTextReview("MyInfo/AddSpaceSpeakReview");
				}else if("changeClassHeadImg".equals(type)){//修改班级相册封面
				}else if("confirmReceipt".equals(type)){//确认签收
					map.put("imgs", photoUrl);
				}else if("UpdateStudentBaseInfo".equals(type)){//修改头像
					// A single avatar upload returns "/x.jpg,", and removing commas leaves
					// "/x.jpg".
					map.put("headUrl", photoUrl.replace(",", ""));
				}else if("UpdateCardInfo".equals(type)){//编辑成长卡--修改头像
					cardInfo.url = photoUrl.replace(",", "");
				}else if("SaveStudent".equals(type)){//修改头像
					if(flag==0){
						// Unlike UpdateStudentBaseInfo and UpdateCardInfo, the path is stored as
						// returned, trailing comma included.
						map.put("headUrl", photoUrl);
					}else if(flag==1){
						map.put("cardHeadUrl", photoUrl);
					}
				}else if("AddProjectReview".equals(type)){//项目资料评论
					mySendReview.imgs = photoUrl;
					addTextReview("ActivityInfo/AddProjectReview");
				}else if("diet".equals(type)){//饮食计划
				}else if("homeWorkEdit".equals(type)){//编辑作业
					// Edited homework keeps its new paths in newImgs.
					homeWork.newImgs = photoUrl;
				}else if("SComment".equals(type)){//公共号评论
					map.put("imgs", photoUrl);
				}
			}
		}
	}

	/**
	 * Receives every UpdateProgress on the default bus, including this service's own; its checks
	 * have empty bodies, so it changes nothing.
	 */
	public  void onEvent(UpdateProgress event){
		if(event.state==2){//图集
			if (event.totalCount == event.curCount) {
			}
		}
	}

	/**
	 * 提交相册图片并解析结果
	 */
	void addAlbumPhoto(String apiPath,String isFinish) {
		// With no network only a toast is shown, and no UpdateProgress is posted for the album.
		if (!NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
			showToast("网络无连接");
		}else if(map.get("imgs")!=null&&map.get("imgs").contains(",")){
			String response = NetworkTool.postDataClient(DataConstant.HttpUrl + apiPath, JSON.toJSONString(map));
			// For "no_finish" batches the response is not read; only the final call reports an
			// outcome.
			if ("finish".equals(isFinish)) {
				if (response != null) {
					JSONObject jsonObject = JSONObject.parseObject(response);
					int code = jsonObject.getIntValue("code");
					int points = jsonObject.getIntValue("points");
					UpdateProgress updateProgress;
					switch (code) {
					case -1://图片不能为空
						showToast("无照片");
						break;
					case 0://上传失败
						showToast("上传照片失败");
						// In album events the fourth argument is -2 after failure and -1 after
						// success, and the sixth is 2.
						updateProgress = new UpdateProgress(100,list.size(),list.size(),-2,"",2,0);				
						updateProgress.uid = uid;
						EventBus.getDefault().post(updateProgress);
						break;
					case 1://成功
						if (points != 0) {
							showToast("上传照片成功,奖励"+ points + "积分..");
						} else {
							showToast("上传照片成功");
						}

						updateProgress = new UpdateProgress(100,list.size(),list.size(),-1,"",2,0);
						updateProgress.uid = uid;
						EventBus.getDefault().post(updateProgress);
						break;
					default:
						break;
					}	
				}else{
					showToast("上传照片失败..");
				}
			}
		}else{
			showToast("上传照片失败");
			UpdateProgress updateProgress = new UpdateProgress(100,list.size(),list.size(),-2,"",2,0);				
			updateProgress.uid = uid;
			EventBus.getDefault().post(updateProgress);
		}
	}
	/**
	 * 发表評論
	 *  @apiPath apiPath
	 */
	private void addTextReview(String apiPath) {
		if (!NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
			showToast("网络无连接");
		} else {
			// Refused only when there is neither text nor an uploaded image, since each uploaded
			// path ends with a comma.
			if(TextUtils.isEmpty(mySendReview.content)&&(mySendReview.imgs==null||!mySendReview.imgs.contains(","))) {
				showToast("评论失败,待会儿再试试吧");
				UpdateProgress updateProgress = null;
				// The sixth UpdateProgress argument depends on the review type: review 3,
				// articleReview 4, feedbackReview 6, youjiangJoinReview 8, yuerReview 9,
				// schoolDynamicReview 10, speechReview 16, speakReview 24, storyReview 26,
				// AddProjectReview 27, wishReview 28.
				if("review".equals(type)){
					updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",3,0);	
				}else if("articleReview".equals(type)){
					updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",4,0);	
				}else if("feedbackReview".equals(type)){
					updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",6,0);	
				}else if("youjiangJoinReview".equals(type)){
					updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",8,0);	
				}else if("yuerReview".equals(type)){
					updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",9,0);	
				}else if("schoolDynamicReview".equals(type)){
					updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",10,0);	
				}else if("speechReview".equals(type)){
					updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",16,0);	
				}else if("speakReview".equals(type)){//说说回复
					updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",24,0);	
				}else if("storyReview".equals(type)){
					updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",26,0);	
				}else if("AddProjectReview".equals(type)){//项目资料回复
					updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",27,0);	
				}else if("wishReview".equals(type)){
					updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",28,0);	
				}    			
				updateProgress.uid = uid;
				EventBus.getDefault().post(updateProgress);
			}else{
				Log.i(TAG, "------onEvent=== 开始上传评论内容");
				Log.i(TAG, "------JSON.toJSONString(mySendReview)="+JSON.toJSONString(mySendReview));
				String response = NetworkTool.postDataClient(
						DataConstant.HttpUrl + apiPath, JSON.toJSONString(mySendReview));
				if (response != null) {
					JSONObject jsonObject = JSONObject.parseObject(response);
					int code = jsonObject.getIntValue("code");
					int points = jsonObject.getIntValue("points");
					// The server's guid for the new review is attached to the success event below.
					String guid = jsonObject.getString("guid");
					switch (code) {
					case 0:
						showToast("评论失败,待会儿再试试吧");
						UpdateProgress updateProgress = null;
						if("review".equals(type)){
							updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",3,0);	
						}else if("articleReview".equals(type)){
							updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",4,0);	
						}else if("feedbackReview".equals(type)){
							updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",6,0);	
						}else if("youjiangJoinReview".equals(type)){
							updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",8,0);	
						}else if("yuerReview".equals(type)){
							updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",9,0);	
						}else if("schoolDynamicReview".equals(type)){
							updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",10,0);	
						}else if("speechReview".equals(type)){
							updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",16,0);	
						}else if("speakReview".equals(type)){//说说回复
							updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",24,0);	
						}else if("storyReview".equals(type)){
							updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",26,0);	
						}else if("AddProjectReview".equals(type)){//项目资料回复
							updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",27,0);	
						}else if("wishReview".equals(type)){
							updateProgress= new UpdateProgress(100,list.size(),list.size(),-2,"",28,0);	
						}    				
						updateProgress.uid = uid;
						EventBus.getDefault().post(updateProgress);
						break;
					case 1:
						if (points != 0) {
							showToast("评论成功,奖励" + points + "积分..");
						} else {
							showToast("评论成功");
						}
						Log.i(TAG, "------onEvent=== 上传评论内容成功，刷新界面");
						UpdateProgress  updateProgress2 = null;
						if("review".equals(type)){
							updateProgress2= new UpdateProgress(100,list.size(),list.size(),-1,"",3,0);	
						}else if("articleReview".equals(type)){
							updateProgress2= new UpdateProgress(100,list.size(),list.size(),-1,"",4,0);	
						}else if("feedbackReview".equals(type)){
							updateProgress2= new UpdateProgress(100,list.size(),list.size(),-1,"",6,0);	
						}else if("youjiangJoinReview".equals(type)){
							updateProgress2= new UpdateProgress(100,list.size(),list.size(),-1,"",8,0);	
						}else if("yuerReview".equals(type)){
							updateProgress2= new UpdateProgress(100,list.size(),list.size(),-1,"",9,0);	
						}else if("schoolDynamicReview".equals(type)){
							updateProgress2= new UpdateProgress(100,list.size(),list.size(),-1,"",10,0);	
						}else if("speechReview".equals(type)){
							updateProgress2= new UpdateProgress(100,list.size(),list.size(),-1,"",16,0);	
						}else if("speakReview".equals(type)){//说说回复
							updateProgress2= new UpdateProgress(100,list.size(),list.size(),-1,"",24,0);	
						}else if("storyReview".equals(type)){
							updateProgress2= new UpdateProgress(100,list.size(),list.size(),-1,"",26,0);	
						}else if("AddProjectReview".equals(type)){//项目资料回复
							updateProgress2= new UpdateProgress(100,list.size(),list.size(),-1,"",27,0);	
						}else if("wishReview".equals(type)){
							updateProgress2= new UpdateProgress(100,list.size(),list.size(),-1,"",28,0);	
						}  
						// Listeners get the new review's guid along with the uid.
						updateProgress2.guid = guid;//评论成功为当前列表中的guid赋值
						updateProgress2.uid = uid;
						EventBus.getDefault().post(updateProgress2);
						break;
					default:
						break;
					}
				} else {
					// A null response gives only a toast; no UpdateProgress is posted, and the
					// same holds for codes other than 0 and 1.
					showToast("评论失败,待会儿再试试吧");
				}
			}
		}
	}
	/**
	 * 发表日志
	 */
	private void addTextDetail() {
		if  (!NetWorkUtil.isNetworkAvailable(getApplicationContext())) {
			showToast("网络无连接");
		} else {
			// With the image tags already appended, the content is empty only when there was no
			// text and no uploaded path containing "/".
			if(TextUtils.isEmpty(myDetail.content)) {
				showToast("发表日志失败,待会儿再试试吧");
				UpdateProgress  updateProgress2 = new UpdateProgress(100,list.size(),list.size(),-2,"",1,0);	
				updateProgress2.uid = uid;
				EventBus.getDefault().post(updateProgress2);
			}else{
				Log.i(TAG, "------onEvent=== 开始上传日志内容");
				Log.i(TAG, "------JSON.toJSONString(myDetail)="+JSON.toJSONString(myDetail));
				String response = NetworkTool.postDataClient(
						DataConstant.HttpUrl + DataConstant.MyDailySavePoint, JSON.toJSONString(myDetail));
				Log.i(TAG, "------onEvent=myDetail="+myDetail.content);
				// Any occurrence of "false" in the raw response counts as failure before it is
				// parsed; otherwise "result" decides, and "msg" holds the points awarded when it
				// is positive.
				if (response != null&&!response.contains("false")) {
					JSONObject jsonObject = JSONObject.parseObject(response);
					boolean result=jsonObject.getBoolean("result");
					int msg=jsonObject.getIntValue("msg");
					if (result) {
						if (msg > 0) {
							showToast("发表日志成功，奖励：" + msg + "积分");
						} else {
							showToast("发表日志成功");
						}
						// Diary events use 1 as the sixth argument.
						UpdateProgress  updateProgress = new UpdateProgress(100,list.size(),list.size(),-1,"",1,0);	
						updateProgress.uid = uid;
						EventBus.getDefault().post(updateProgress);
					} else {
						showToast("发表日志失败,待会儿再试试吧");
						UpdateProgress  updateProgress2 = new UpdateProgress(100,list.size(),list.size(),-2,"",1,0);	
						updateProgress2.uid = uid;
						EventBus.getDefault().post(updateProgress2);
					}
				}else{
					showToast("发表日志失败,待会儿再试试吧");
					UpdateProgress  updateProgress2 = new UpdateProgress(100,list.size(),list.size(),-2,"",1,0);
					updateProgress2.uid = uid;
					EventBus.getDefault().post(updateProgress2);
				}
			}
		}
	}
	private String addPhotos() {
		try{
			// Both the list and the string are reset because the service instance outlives one
			// intent.
			picPathList.clear();//每次使用前都要清除列表里面的内容，防止重复发送
			imgs = new StringBuffer();
			// Photos are uploaded one at a time in list order, so the returned paths keep the
			// order of the local list.
			for(int i = 0;i<list.size();i++){//顺序传送图片保证顺序上传
				if (NetWorkUtil.isNetworkAvailable(getApplicationContext())) {//判断网络是否连接
					// Rechecked before each photo, so a job cancelled by removing its uid from
					// Constant.uploadList stops before its next file.
					isUpload = false;
					for (int j = 0; j < Constant.uploadList.size(); j++) {
						if(uid.equals(Constant.uploadList.get(j).uid)){
							isUpload = true;
							break;
						}
					}
					if(isUpload){
						Log.i(TAG,"------开始一张");
						String myPath = list.get(i);
						File file = new File(myPath);
						boolean isPress = false;
						// Integer division in KB: 205,824 bytes gives 201 and is compressed, while
						// 205,823 bytes gives 200 and is sent as it is.
						if(file.length()/1024 > 200){
							//压缩图片
							isPress = true;
							myPath = PicturePressUtil.compressPicture(myPath);
							file = new File(myPath);
						}
						String result = null;
						//判断压缩后的图片是否大于1k,如果大于1k且存在的话则上传
						if (file != null && file.length() > 1024) {
							// Passes the 1-based position and the total, with the uid, along with
							// the file.
							result = UploadFileUtil.uploadFile(file, PHOTO_URL, i+1, list.size(),uid);
						}		
						// Only a result containing "/" counts as an uploaded path; anything else
						// gives a per-photo failure toast and the loop goes on with the next
						// photo.
						if(result!=null&&result!=""&&result!="ERR"&&result.contains("/")){
							Log.i(TAG,"------完成一张");
							imgs.append(result).append(",");
							picPathList.add(result);
							// The compressed copy is deleted only after a successful upload.
							if(isPress){//删除压缩图片文件
								PictureUtil.deleteTempFile(myPath);
							}
							// For albums, every ninth accepted photo sends the batch so far; other
							// photos "continue" past the submission, so a final batch of fewer
							// than nine is returned to onHandleIntent.
							if("album".equals(type)){//图集每9张进行添加
								if((i+1)%9 == 0){
									map.put("imgs", imgs.toString());
								}else{
									continue;
								}
								if(i + 1 == list.size()){
									if("school".equals(albumType)){			//学校相册
										addAlbumPhoto("OwctAlbumInfo/AddOwctAlbumImgInfo", "finish");
									}else if("class".equals(albumType)){	//班级相册
										addAlbumPhoto(DataConstant.AddClassAlbumImgs, "finish");
									}else{									//我的相册
										addAlbumPhoto(DataConstant.AddMyAlbumImgs, "finish");
									}
								}else{//未完成时不处理返回结果
									if("school".equals(albumType)){			//学校相册
										addAlbumPhoto("OwctAlbumInfo/AddOwctAlbumImgInfo", "no_finish");
									}else if("class".equals(albumType)){	//班级相册
										addAlbumPhoto(DataConstant.AddClassAlbumImgs, "no_finish");
									}else{									//我的相册
										addAlbumPhoto(DataConstant.AddMyAlbumImgs, "no_finish");
									}
								}
								// Clearing after each batch keeps already-submitted paths out of
								// the next batch.
								picPathList.clear();
								imgs = new StringBuffer();
							}
						}else{
							Log.i(TAG,"------resultPath="+result);
							showToast("第"+ (i+1) + "张图片上传失败");
						}
					}else{
						Log.i(TAG,"------上传中的任务被终止");
						break;
					}
				}else{
					// Losing the network ends the whole loop, posts a failure event with sixth
					// argument 0, and clears Constant.uploadList, which removes every queued job
					// and not only this one.
					showToast("网络无连接");
					UpdateProgress  updateProgress = new UpdateProgress(100,list.size(),list.size(),-2,"",0,0);				
					updateProgress.uid = uid;
					EventBus.getDefault().post(updateProgress);
					Constant.uploadList.clear();
					break;//网络未连接情况不再进行上传
				}
			}
		}catch(Exception e){
			// On an exception the paths collected so far are still returned.
			e.printStackTrace();
			Log.i(TAG,"------失败");
		}
		return imgs.toString();
	}

	private String addVideo() {
		try{	
			Log.i(TAG,"------开始上传视频");
			File file;
			// The video comes from a fixed path, which differs for "sendMessage"; photoList is not
			// read.
			if("sendMessage".equals(type)){
				file =new File(Constant.VIDEO_PATH_SMS);
			}else{
				file =new File(Constant.VIDEO_PATH);
			}
			if (NetWorkUtil.isNetworkAvailable(getApplicationContext())) {//判断网络是否连接
				String videoUploadUrl = "https://www.uploads.example//ashx/FileAPPHeadHandler.ashx?filetype=smsVideo";

				videos = UploadFileUtil.uploadFile(file, videoUploadUrl, 1, 1,uid);
				// A path is accepted only if it starts with "/"; otherwise the result becomes an
				// empty string.
				if(videos!=null&&videos!=""&&videos!="ERR"&&videos.startsWith("/")){
					Log.i(TAG,"------完成上传视频");
					if("sendMessage".equals(type)){
						// Only the message video file is deleted after upload; the other video
						// file is left in place.
						PictureUtil.deleteTempFile(Constant.VIDEO_PATH_SMS);
					}
				}else{
					videos="";
				}
			}else{
				showToast("网络无连接");
				UpdateProgress  updateProgress = new UpdateProgress(100,list.size(),list.size(),-2,"",0,0);				
				updateProgress.uid = uid;
				EventBus.getDefault().post(updateProgress);
				Constant.uploadList.clear();
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG,"------失败");
		}
		return videos;
	}

	private String addVoice() {
		try{	
			Log.i(TAG,"------开始上传语音");
			File file ; 
			// Same flow as addVideo, using the fixed voice file paths and the audio upload
			// handler.
			if("sendMessage".equals(type)){
				file = new File(Constant.VOICE_PATH_SMS);
			}else{
				file = new File(Constant.VOICE_PATH);
			}
			if (NetWorkUtil.isNetworkAvailable(getApplicationContext())) {//判断网络是否连接
				String voiceUploadUrl = "https://www.uploads.example//ashx/FileAPPHeadHandler.ashx?filetype=smsAudio";
				voices = UploadFileUtil.uploadFile(file, voiceUploadUrl, 1, 1,uid);
				if(voices!=null&&voices!=""&&voices!="ERR"&&voices.startsWith("/")){
					Log.i(TAG,"------完成上传语音");
					if("sendMessage".equals(type)){
						PictureUtil.deleteTempFile(Constant.VOICE_PATH_SMS);
					}
				}else{
					voices = "";
				}
			}else{
				showToast("网络无连接");
				UpdateProgress  updateProgress = new UpdateProgress(100,list.size(),list.size(),-2,"",0,0);				
				updateProgress.uid = uid;
				EventBus.getDefault().post(updateProgress);
				Constant.uploadList.clear();
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.i(TAG,"------失败");
		}
		return voices;
	}
	/**
	 * 提交反馈,老师
	 */
	private void addMediaMsg() {
		if(!NetWorkUtil.isNetworkAvailable(getApplicationContext())){
			showToast("网络无连接");
		}else{
			// Refused only when the session has no text, no uploaded image path (detected by its
			// trailing comma), no video and no voice.
			if(TextUtils.isEmpty(session.getContent())&&(session.getImgs()==null||!session.getImgs().contains(","))&&TextUtils.isEmpty(session.getVideos())&&TextUtils.isEmpty(session.getVoices())){
				showToast("发送失败");
				UpdateProgress updateProgress2 = new UpdateProgress(100,list.size(),list.size(),-2,"",11,0);				
				updateProgress2.uid = uid;
				EventBus.getDefault().post(updateProgress2);
				return;
			} 
			Log.i(TAG, "------开始上传反馈");
			String serviceUrl = "MsgInfo/SendMediaSms";
			String response = NetworkTool.postDataClient(DataConstant.HttpUrl+serviceUrl, JSON.toJSONString(session));
			Log.i("UploadFileServieRevise", "上传返回值："+response);
			// A raw response containing "false" is treated as a failed send without parsing.
			if (response != null&&!response.contains("false")) {
				int codes =JSON.parseObject(response).getIntValue("code");
				int points = JSON.parseObject(response).getIntValue("points");
				String SendMsg = JSON.parseObject(response).getString("SendMsg");
				UpdateProgress updateProgress;
				switch (codes) {
				// Code -1 reports the remaining points in a toast but posts no UpdateProgress;
				// session events use 11 as the sixth argument.
				case -1:
					showToast("积分不足,当前剩" + points + "积分");
					break;
				case 0:
					showToast("发送失败" + SendMsg);
					updateProgress = new UpdateProgress(100,list.size(),list.size(),-2,"",11,0);
					updateProgress.uid = uid;
					EventBus.getDefault().post(updateProgress);
					break;
				case 1:
					showToast("发送成功");
					updateProgress = new UpdateProgress(100,list.size(),list.size(),-1,"",11,0);
					updateProgress.uid = uid;
					EventBus.getDefault().post(updateProgress);
					break; 
				default:
					break;
				}
			}else{
				showToast("发送失败");
				UpdateProgress updateProgress2 = new UpdateProgress(100,list.size(),list.size(),-2,"",11,0);
				updateProgress2.uid = uid;
				EventBus.getDefault().post(updateProgress2);
			}
		}
	}
	/**
	 * 发送消息,老师
	 */
	private void teaSendMediaMsg() {
		if(!NetWorkUtil.isNetworkAvailable(getApplicationContext())){
			showToast("网络无连接");
		}else{
			// Refused only when all four fields are empty; the media branch in onHandleIntent sets
			// the unused ones to "".
			if(TextUtils.isEmpty(sendMessage.getContent())&&TextUtils.isEmpty(sendMessage.getImgs())&&TextUtils.isEmpty(sendMessage.getVoices())&&TextUtils.isEmpty(sendMessage.getVideos())){
				showToast("发送失败");
				UpdateProgress updateProgress2 = new UpdateProgress(100,list.size(),list.size(),-2,"",14,0);				
				updateProgress2.uid = uid;
				EventBus.getDefault().post(updateProgress2);
			}else{
				Log.i(TAG, "------开始上传");
				String response = NetworkTool.postDataClient(DataConstant.HttpUrl+"Msg/SendTeacherSms", JSON.toJSONString(sendMessage));
				if (response != null&&!response.contains("false")) {
					// "SendResult" must contain "true" for success; SendMsg is appended to the
					// toast unless it is null, empty or the text "null". Message events use 14 as
					// the sixth argument.
					String SendResult =JSON.parseObject(response).getString("SendResult");
					String SendMsg = JSON.parseObject(response).getString("SendMsg");
					UpdateProgress updateProgress;
					if(SendResult.contains("true")){
						if(SendMsg!=null&&!SendMsg.equals("null")&&SendMsg.length()>0){
							showToast("发送成功，"+SendMsg);
						}else{
							showToast("发送成功");
						}
						updateProgress = new UpdateProgress(100,list.size(),list.size(),-1,"",14,0);
						updateProgress.uid = uid;
						EventBus.getDefault().post(updateProgress);
					}else{
						if(SendMsg!=null&&!SendMsg.equals("null")&&SendMsg.length()>0){
							showToast("发送失败，"+SendMsg);
						}else{
							showToast("发送失败");
						}
						updateProgress = new UpdateProgress(100,list.size(),list.size(),-2,"",14,0);
						updateProgress.uid = uid;
						EventBus.getDefault().post(updateProgress);
					}
				}else{
					showToast("发送失败");
					UpdateProgress updateProgress2 = new UpdateProgress(100,list.size(),list.size(),-2,"",14,0);
					updateProgress2.uid = uid;
					EventBus.getDefault().post(updateProgress2);
				}
			}
		}
	}

	/**
	 * Toasts need a looper thread, so the message is posted to the main-thread handler instead of
	 * being shown from the worker thread.
	 */
	private void showToast(final String message) {
		handler.post(new Runnable() {
			public void run() {
				ToastUtil.showToast(UploadFileServieRevise.this.getApplicationContext(),
						message);
			}
		});
	}
	@Override
	public void onDestroy() {
		// Unregistering stops the bus from delivering events to the destroyed service.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
