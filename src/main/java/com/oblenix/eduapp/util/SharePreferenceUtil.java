/*
 * Keeps the user's account, profile, messaging and reminder settings as key/value pairs in one
 * private SharedPreferences file, named by the caller. Each setter writes one key through a single
 * shared editor and commits at once. Each getter reads the same key back and returns a fixed
 * default when the key is absent. Each key is written with only one type (string, int or boolean),
 * and clear() empties the whole file, so every getter then falls back to its default.
 */
package com.oblenix.eduapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	/**
	 * Opened once in the constructor. Getters read from it directly, so a value committed by a
	 * setter is visible on the next getter call.
	 */
	private SharedPreferences sp;
	/**
	 * One editor is reused by every setter. Each setter commits right after its put, so no edit
	 * stays pending between calls.
	 */
	private SharedPreferences.Editor editor;
	
	public SharePreferenceUtil(Context context,String fileName) {
	    // MODE_PRIVATE limits the file to this app. Two instances built with the same fileName
	    // read and write the same keys.
	    sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	    this.editor = sp.edit();
	}
	
	public void setInputPassword(String inputPassword) {
		// commit writes synchronously on the calling thread, and the boolean it returns is
		// ignored. Every setter below uses this same put-then-commit pattern. Under the Android
		// API, putting a null string removes the key, so the getter then returns the empty string.
		this.editor.putString("inputPassword", inputPassword);
		this.editor.commit();
	}

	public String getInputPassword() {
	    // For this and the other string getters, the empty string is returned both for a key never
	    // written and for one explicitly set to the empty string.
	    return sp.getString("inputPassword","");
	}
	
	public int getIsPwdShow() {
	    // Int getters default to 0 unless noted otherwise, so a stored 0 cannot be told apart from
	    // a key that was never written.
	    return sp.getInt("isPwdShow", 0);
	}
	
	public void setIsPwdShow(int isPwdShow) {
		this.editor.putInt("isPwdShow",isPwdShow);
		this.editor.commit();
	}
	
	public void setAccount(String account) {
		this.editor.putString("account",account);
		this.editor.commit();
	}
	
	public String getAccount() {
	    return sp.getString("account","");
	}
	

	public void setPassword(String password) {
		this.editor.putString("password",password);
		this.editor.commit();
	}
	
	public String getPassword() {
	    return sp.getString("password","");
	}
	public void setGuid(String guid) {
		this.editor.putString("guid",guid);
		// guid and SchGuid further down are separate keys, so setting one never overwrites the
		// other.
		this.editor.commit();
	}
	
	public String getGuid() {
	    return sp.getString("guid","");
	}

	public void setLoginName(String loginName) {
		this.editor.putString("loginName",loginName);
		this.editor.commit();
	}
	
	public String getLoginName() {
	    return sp.getString("loginName","");
	}
	
	public String getName() {
	    return sp.getString("name","");
	}
	
	public void setName(String name) {
		this.editor.putString("name",name);
		this.editor.commit();
	}

	public int getRole() {
	    return sp.getInt("role", 0);
	}
	
	public void setRole(int role) {
		this.editor.putInt("role",role);
		this.editor.commit();
	}
	
	public String getClassGuid() {
	    return sp.getString("classGuid","");
	}
	
	public void setClassGuid(String classGuid) {
		this.editor.putString("classGuid",classGuid);
		this.editor.commit();
	}
	
	public String getImg() {
	    return sp.getString("img","");
	}
	
	public void setImg(String img) {
		this.editor.putString("img",img);
		this.editor.commit();
	}
	
	public String getSignature() {
	    return sp.getString("signature","");
	}
	
	public void setSignature(String signature) {
		this.editor.putString("signature",signature);
		this.editor.commit();
	}
	
	public int getSex() {
	    return sp.getInt("sex", 0);
	}
	
	public void setSex(int sex) {
		this.editor.putInt("sex",sex);
		this.editor.commit();
	}
	
	public String getBirthday() {
	    return sp.getString("birthday","");
	}
	
	public void setBirthday(String birthday) {
		this.editor.putString("birthday",birthday);
		this.editor.commit();
	}
	
	public boolean getCameraPermission() {
	    // Defaults to true, so before any call to setCameraPermission, or after clear(), the
	    // getter returns true.
	    return sp.getBoolean("camera_permission", true);
	}
	
	public void setCameraPermission(boolean isCan) {
		this.editor.putBoolean("camera_permission",isCan);
		this.editor.commit();
	}
	
	public void setTempSessionContent(String tempSessionContent) {
		// Like every setter here, this writes to disk on each call, so calling it on every
		// keystroke means one synchronous file write per call.
		this.editor.putString("tempSessionContent",tempSessionContent);
		this.editor.commit();
	}
	
	public String getTempSessionContent() {
	    return sp.getString("tempSessionContent","");
	}
	
	public void setTempSessionMedia(String tempSessionMedia) {
		this.editor.putString("tempSessionMedia",tempSessionMedia);
		this.editor.commit();
	}
	
	public String getTempSessionMedia() {
	    return sp.getString("tempSessionMedia","");
	}
	
	public String getClassName() {
		return sp.getString("className", "");
	}

	public void setClassName(String className) {
		this.editor.putString("className", className);
		this.editor.commit();
	}

	public String getStartSchool() {
		return sp.getString("startSchool", "");
	}

	public void setStartSchool(String startSchool) {
		this.editor.putString("startSchool", startSchool);
		this.editor.commit();
	}

	public String getParentTel() {
		return sp.getString("parentTel", "");
	}

	public void setParentTel(String parentTel) {
		this.editor.putString("parentTel", parentTel);
		this.editor.commit();
	}

	public String getFatherName() {
		return sp.getString("fatherName", "");
	}

	public void setFatherName(String fatherName) {
		this.editor.putString("fatherName", fatherName);
		this.editor.commit();
	}

	public String getMatherName() {
		return sp.getString("matherName", "");
	}

	public void setMatherName(String matherName) {
		this.editor.putString("matherName", matherName);
		this.editor.commit();
	}

	public String getCurrentAddress() {
		return sp.getString("currentAddress", "");
	}

	public void setCurrentAddress(String currentAddress) {
		this.editor.putString("currentAddress", currentAddress);
		this.editor.commit();
	}

	public String getHouseHoldAddress() {
		return sp.getString("houseHoldAddress", "");
	}

	public void setHouseHoldAddress(String houseHoldAddress) {
		this.editor.putString("houseHoldAddress", houseHoldAddress);
		this.editor.commit();
	}
	public String getDepartment() {
		return sp.getString("department", "");
	}

	public void setDepartment(String department) {
		this.editor.putString("department", department);
		this.editor.commit();
	}

	public int getPost() {
		return sp.getInt("post", 0);
	}

	public void setPost(int post) {
		this.editor.putInt("post", post);
		this.editor.commit();
	}

	public String getTel() {
		return sp.getString("tel", "");
	}

	public void setTel(String tel) {
		this.editor.putString("tel", tel);
		this.editor.commit();
	}

	public String getEntryDay() {
		return sp.getString("entryDay", "");
	}

	public void setEntryDay(String entryDay) {
		this.editor.putString("entryDay", entryDay);
		this.editor.commit();
	}

	public String getGraduateSchool() {
		return sp.getString("graduateSchool", "");
	}

	public void setGraduateSchool(String graduateSchool) {
		this.editor.putString("graduateSchool", graduateSchool);
		this.editor.commit();
	}

	public int getEducationalBackground() {
		return sp.getInt("educationalBackground", 0);
	}

	public void setEducationalBackground(int educationalBackground) {
		this.editor.putInt("educationalBackground", educationalBackground);
		this.editor.commit();
	}

	public String getTitle() {
		return sp.getString("title", "");
	}

	public void setTitle(String title) {
		this.editor.putString("title", title);
		this.editor.commit();
	}

	public String getEmail() {
		return sp.getString("email", "");
	}

	public void setEmail(String email) {
		this.editor.putString("email", email);
		this.editor.commit();
	}
	public String getProle() {
		return sp.getString("prole", "");
	}	
	public void setProle(String prole) {
		this.editor.putString("prole", prole);
		this.editor.commit();
	}
	
	public void setIsFirst(boolean isFirst) {
		this.editor.putBoolean("isFirst", isFirst);
		this.editor.commit();  
	}
	  public boolean getisFirst() {
		// Defaults to true, so a new file or one emptied by clear() returns true until
		// setIsFirst(false) is committed.
		return sp.getBoolean("isFirst",true);
	}
	  	public void setIsStart(boolean isStart) {
		this.editor.putBoolean("isStart", isStart);
		this.editor.commit();  
	}
	  public boolean getIsStart() {
		// Unlike isFirst, this flag defaults to false when absent.
		return sp.getBoolean("isStart",false);
	}
	  
	public int getYxt() {
		// Uses -1 rather than 0 as the absent value, so 0 can be stored and read back as a real
		// setting.
		return sp.getInt("yxt", -1);
	}	
	public void setYxt(int yxt) {
		this.editor.putInt("yxt", yxt);
		this.editor.commit();
	}
	  
	public int getYxtType() {
		return sp.getInt("yxtType", 0);
	}	
	public void setYxtType(int yxtType) {
		this.editor.putInt("yxtType", yxtType);
		this.editor.commit();
	}
	
	public int getYxtMsgCount() {
		return sp.getInt("yxtMsgCount", 0);
	}	
	public void setYxtMsgCount(int yxtMsgCount) {
		// Stored as a plain int, and nothing in this class changes it except this setter and
		// clear().
		this.editor.putInt("yxtMsgCount", yxtMsgCount);
		this.editor.commit();
	}
	
	public int getYxtGxqm() {
		return sp.getInt("yxtGxqm", 0);
	}	
	public void setYxtGxqm(int yxtGxqm) {
		this.editor.putInt("yxtGxqm", yxtGxqm);
		this.editor.commit();
	}
	
	public int getYxtJinji() {
		return sp.getInt("yxtJinji", 0);
	}	
	public void setYxtJinji(int yxtJinji) {
		this.editor.putInt("yxtJinji", yxtJinji);
		this.editor.commit();
	}
	
	public int getYxtJinjiCount() {
		return sp.getInt("yxtJinjiCount", 0);
	}	
	public void setYxtJinjiCount(int yxtJinjiCount) {
		this.editor.putInt("yxtJinjiCount", yxtJinjiCount);
		this.editor.commit();
	}
	
	public int getYxtMaxWordCount() {
		return sp.getInt("yxtMaxWordCount", 0);
	}	
	public void setYxtMaxWordCount(int yxtMaxWordCount) {
		this.editor.putInt("yxtMaxWordCount", yxtMaxWordCount);
		this.editor.commit();
	}
	public String getYxtSign() {
		return sp.getString("yxtSign", "");
	}	
	public void setYxtSign(String yxtSign) {
		this.editor.putString("yxtSign", yxtSign);
		this.editor.commit();
	}
	public String getQingming() {
		return sp.getString("qingming", "");
	}	
	public void setQingming(String qingming) {
		this.editor.putString("qingming", qingming);
		this.editor.commit();
	}
	
	public String getStartTime() {
	    return sp.getString("startTime","");
	}
	
	public void setStartTime(String startTime) {
		this.editor.putString("startTime",startTime);
		this.editor.commit();
	}
	
	public String getStopTime() {
	    return sp.getString("stopTime","");
	}
	
	public void setStopTime(String stopTime) {
		this.editor.putString("stopTime",stopTime);
		this.editor.commit();
	}
	
	public int getYxtSmsT() {
		return sp.getInt("yxtSmsT",0);
	}
	public void setYxtSmsT(int yxtSmsT) {
		this.editor.putInt("yxtSmsT", yxtSmsT);
		this.editor.commit();
	}
		
	//是否开通短信通知功能
	public int getYxtIsSmsT() {
		// Reads the same key that setYxtiSSmsT writes, despite the different letter case in the
		// method names. The default here is 0.
		return sp.getInt("yxtIsSmsT",0);
	}
	public void setYxtiSSmsT(int yxtIsSmsT) {
		this.editor.putInt("yxtIsSmsT", yxtIsSmsT);
		this.editor.commit();
	}	
	

	//是否开通邮件消息通知功能
	public int getYxtIsSmsS() {
		// The absent value here is -1, while the SMS flag above defaults to 0. For example, a
		// cleared file gives 0 from getYxtIsSmsT and -1 from this getter.
		return sp.getInt("yxtIsSmsS",-1);
	}
	public void setYxtiSSmsS(int yxtIsSmsS) {
		this.editor.putInt("yxtIsSmsS", yxtIsSmsS);
		this.editor.commit();
	}	
	
	public int getYxtJinjiTea() {
		return sp.getInt("yxtJinjiTea", 0);
	}	
	public void setYxtJinjiTea(int yxtJinjiTea) {
		this.editor.putInt("yxtJinjiTea", yxtJinjiTea);
		this.editor.commit();
	}
	
	public int getTeaSmsJinjiNumToday() {
		// Only this setter and clear() reset this count. Any per-day reset has to be done by the
		// caller passing 0.
		return sp.getInt("teaSmsJinjiNumToday", 0);
	}	
	public void setTeaSmsJinjiNumToday(int teaSmsJinjiNumToday) {
		this.editor.putInt("teaSmsJinjiNumToday", teaSmsJinjiNumToday);
		this.editor.commit();
	}
	
	public int getIsShowPic() {
	    // Defaults to 1, unlike the two Wi-Fi flags below, which default to 0.
	    return sp.getInt("IsShowPic",1);
	}
	
	public void setIsShowPic(int show) {
		this.editor.putInt("IsShowPic",show);
		this.editor.commit();
	}
	
	public int getIsWifiUpload() {
	    return sp.getInt("IsWifiUpload",0);
	}
	
	public void setIsWifiUpload(int upload) {
		this.editor.putInt("IsWifiUpload",upload);
		this.editor.commit();
	}
	
	public int getIsWifiDownload() {
	    return sp.getInt("IsWifiDownload",0);
	}
	
	public void setIsWifiDownload(int load) {
		this.editor.putInt("IsWifiDownload",load);
		this.editor.commit();
	}
	
	public void setMsgTone(int msgTone) {
		this.editor.putInt("msgTone", msgTone);
		this.editor.commit();
	}	
		
	public int getMsgTone() {
		return sp.getInt("msgTone", 0);
	}
	
	public void setSchGuid(String SchGuid) {
		this.editor.putString("SchGuid",SchGuid);
		this.editor.commit();
	}
	
	public String getSchGuid() {
		return sp.getString("SchGuid","");
	}
	
	public void setIsSchGuid(boolean IsSchGuid) {
		this.editor.putBoolean("IsSchGuid", IsSchGuid);
		this.editor.commit();  
	}
	  public boolean getIsSchGuid() {
		// Stored apart from the SchGuid string, so the flag and the string can disagree until both
		// are set.
		return sp.getBoolean("IsSchGuid",false);
	}
	  
	public void setSchName(String SchName) {
		this.editor.putString("SchName",SchName);
		this.editor.commit();
	}
	
	public String getSchName() {
		return sp.getString("SchName","");
	}	
	
	
	public void setIsExit(boolean IsExit) {
		this.editor.putBoolean("IsExit", IsExit);
		this.editor.commit();  
	}
	  public boolean getIsExit() {
		// Defaults to false, as does IsLogExist below.
		return sp.getBoolean("IsExit",false);
	}
	  
	public void setIsLogExist(boolean IsLogExist) {
		this.editor.putBoolean("IsLogExist", IsLogExist);
		this.editor.commit();  
	}
	  public boolean getIsLogExist() {
		return sp.getBoolean("IsLogExist",false);
	}
	 
	public void setLocation(int location) {
		this.editor.putInt("location",location);
		this.editor.commit();
	}
	
	public int getLocation() {
		// Location, reminder and their user variants all default to -1, which keeps 0 usable as a
		// stored value.
		return sp.getInt("location",-1); 
	}
	
	public void setReminder(int Reminder) {
		this.editor.putInt("reminder",Reminder);
		this.editor.commit();
	}
	
	public int getReminder() {
		return sp.getInt("reminder",-1); 
	}
	
	public void setUserLocation(int UserLocation) {
		this.editor.putInt("userLocation",UserLocation);
		this.editor.commit();
	}
	
	public int getUserLocation() {
		return sp.getInt("userLocation",-1); 
	}
	
	public void setUserReminder(int UserReminder) {
		this.editor.putInt("userReminder",UserReminder);
		this.editor.commit();
	}
	
	public int getUserReminder() {
		return sp.getInt("userReminder",-1); 
	}
	
	
	 public void setEndTime(String endTime) {
			this.editor.putString("endTime",endTime);
			this.editor.commit();
		}
		
		public String getEndTime() {
		    // A separate key from stopTime, so setting one leaves the other unchanged.
		    return sp.getString("endTime","");

		}
		
		//校车到达前提醒
		public int getArrivalRemind() {
		    // Stored under the key Remind, which differs from the method name. Defaults to 1.
		    return sp.getInt("Remind", 1);
		}
		
		public void setArrivalRemind(int Remind) {
			this.editor.putInt("Remind",Remind);
			this.editor.commit();
		}
		
		public int getStationRemind() {
		    return sp.getInt("StationRemind", 1);
		}
		
		public void setStationRemind(int StationRemind) {
			this.editor.putInt("StationRemind",StationRemind);
			this.editor.commit();
		}
		
		//电话提醒
		public int getArrivalTelRemind() {
		    // Defaults to 0, while the two non-telephone reminders above default to 1.
		    return sp.getInt("TelRemind", 0);
		}
		
		public void setArrivalTelRemind(int TelRemind) {
			this.editor.putInt("TelRemind",TelRemind);
			this.editor.commit();
		}
		
		//到校后电话通知
		public int getStationTelRemind() {
		    // Defaults to 0, the same as TelRemind.
		    return sp.getInt("StationTelRemind", 0);
		}
		
		public void setStationTelRemind(int StationTelRemind) {
			this.editor.putInt("StationTelRemind",StationTelRemind);
			this.editor.commit();
		}
		
		public void setBusMsgTone(int BusMsgTone) {
			this.editor.putInt("BusMsgTone", BusMsgTone);
			this.editor.commit();
		}	
		
		public int getBusMsgTone() {
			// Defaults to 3 rather than 0, unlike msgTone.
			return sp.getInt("BusMsgTone", 3);
		}	
		
		//校讯通消息提醒
		//是否开启学豆消息功能
		public int getIsPublication() {
		    // This and the three message toggles after it all default to 1, so they read as 1
		    // until explicitly set.
		    return sp.getInt("IsPublication", 1);
		}
		
		public void setIsPublication(int IsPublication) {
			this.editor.putInt("IsPublication",IsPublication);
			this.editor.commit();
		}
		
		//是否开启点评档案消息功能
		public int getIsReview() {
		    return sp.getInt("IsReview", 1);
		}
		
		public void setIsReview(int IsReview) {
			this.editor.putInt("IsReview",IsReview);
			this.editor.commit();
		}
		
		//是否开启考勤消息功能
		public int getIsUpload() {
		    return sp.getInt("IsUpload", 1);
		}
		
		public void setIsUpload(int IsUpload) {
			this.editor.putInt("IsUpload",IsUpload);
			this.editor.commit();
		}
		
		//空间消息功能
		public int getIsSpace() {
		    return sp.getInt("IsSpace", 1);
		}
		
		public void setIsSpace(int IsSpace) {
			this.editor.putInt("IsSpace",IsSpace);
			this.editor.commit();
		}
	  
	 

	public void clear() {
		// Removes every key in this file, including account, guid and password. Afterwards, for
		// example, getisFirst returns true and getYxt returns -1. Under the Editor contract the
		// clear is applied before any puts in the same commit, though none are pending here.
		this.editor.clear();
		this.editor.commit();
	}

}
