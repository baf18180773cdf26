/*
 * Stores the signed-in user's profile, login flag, message toggles, feedback flag and
 * answering-time totals in one private SharedPreferences file, writing each change with a
 * synchronous commit. saveLogin writes the whole profile in one edit, saveInfo only the editable
 * profile part, and the single-key setters update one value each. The answering-time methods keep
 * a running total in seconds: setStartAnswerTime adds the gap since the stored start when it is
 * shorter than answerTime, and setStartAnswer closes a session when the flag turns off. The
 * methods rely on sharedPreferences being set by initialized.
 */
package com.cloud.specialse.control.assist;

import android.content.Context;

import com.cloud.app.servers.UserPreferences;
import com.cloud.app.vo.CloudUserInfo;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.vo.UserInfo;

import leaf.mo.utils.StringTool;

public class SignInPreferences extends UserPreferences {

    public SignInPreferences(Context context) {
        super(context);
    }

    @Override
    protected void initialized(Context context) {
        // The cache directory goes into the inherited file field; no method in this class reads
        // it.
        file = context.getCacheDir();
        // Every key read or written below lives in this one file.
        sharedPreferences = context.getSharedPreferences("grow_signin", Context.MODE_PRIVATE);
    }

    public void saveLocation(String location) {
        // commit blocks until written, and its boolean result is ignored, here and in every
        // setter.
        sharedPreferences.edit().putString("location", location).commit();
    }

    /**
     * One edit writes 21 keys and commits once, so all change together; under Android's rule a
     * null value removes its key, and the matching getter then falls back to its default.
     */
    public void saveLogin(UserInfo user) {
        sharedPreferences.edit().putString("uuid", user.getUuid()).putString("name", user.getName())
                .putString("token", user.getToken()).putString("imName", user.getImName())
                .putString("imPsd", user.getImPsd()).putString("phoneNo", user.getPhoneNo()).putString("deviceNo", user.getDeviceNo())
                .putString("resolveNum", user.getResolveNum()).putString("fansNum", user.getFansNum()).putString("headImg", user.getHeadImg())
                .putString("earnPoint", user.getEarnPoint()).putString("leftPoint", user.getLeftPoint()).putString("professional", user.getProfessional())
                .putString("speciesList", user.getSpeciesList()).putString("company", user.getCompany())
                .putString("department", user.getDepartment()).putString("departmentTel", user.getDepartmentTel())
                .putString("detailInfo", user.getDetailInfo()).putString("achievements", user.getAchievements())
                .putString("questionTypes", user.getQuestionTypes()).putString("grade",user.getGrade()).commit();

    }

    /**
     * Writes only the nine profile keys from professional to grade; identity, token, counts and
     * points keep their stored values.
     */
    public void saveInfo(UserInfo user) {

        sharedPreferences.edit().putString("professional", user.getProfessional()).putString("speciesList", user.getSpeciesList())
                .putString("company", user.getCompany()).putString("department", user.getDepartment()).putString("departmentTel", user.getDepartmentTel())
                .putString("detailInfo", user.getDetailInfo()).putString("achievements", user.getAchievements())
                .putString("questionTypes", user.getQuestionTypes()).putString("grade",user.getGrade()).commit();
    }

    /**
     * 专家意见反馈
     */
    public void saveFeedBack() {
        // The date from PubUtils.systemDay is stored with the flag; deleteFeedBack stamps it too,
        // so getSysDay reports the last change either way.
        sharedPreferences.edit().putBoolean("isReturn", true).putString("timeReturn", PubUtils.systemDay()).commit();
    }

    /**
     * 删除专家意见反馈
     */
    public void deleteFeedBack() {
        sharedPreferences.edit().putBoolean("isReturn", false).putString("timeReturn", PubUtils.systemDay()).commit();
    }

    /**
     * 获取专家意见反馈
     */
    public boolean getFeedBack() {
        return sharedPreferences.getBoolean("isReturn", false);
    }

    /**
     * 获取专家意见反馈日期
     */
    public String getSysDay() {
        // Null until one of the two feedback methods has run.
        return sharedPreferences.getString("timeReturn", null);
    }

    @Override
    public void setLoginState(boolean isLogin) {
        sharedPreferences.edit().putBoolean("isLogin", isLogin).commit();
    }

    public void setSpeciesList(String speciesList) {
        sharedPreferences.edit().putString("speciesList", speciesList).commit();
    }

    public void setQuestionTypes(String questionTypes) {
        sharedPreferences.edit().putString("questionTypes", questionTypes).commit();
    }

    // 工作单位
    public void setCompany(String company) {
        sharedPreferences.edit().putString("company", company).commit();
    }

    // 部门
    public void setDepartment(String department) {
        sharedPreferences.edit().putString("department", department).commit();
    }

    // 电话
    public void setDepartmentTel(String departmentTel) {
        sharedPreferences.edit().putString("departmentTel", departmentTel).commit();
    }

    // 详情描述
    public void setDetailInfo(String detailInfo) {
        sharedPreferences.edit().putString("detailInfo", detailInfo).commit();
    }

    // 荣誉
    public void setAchievements(String achievements) {
        sharedPreferences.edit().putString("achievements", achievements).commit();
    }

    public void setProfessional(String professional) {
        sharedPreferences.edit().putString("professional", professional).commit();
    }

    public void setProfession(String profession) {
        // The key "profession" is separate from "professional", which saveLogin and saveInfo
        // write; only this setter fills it.
        sharedPreferences.edit().putString("profession", profession).commit();
    }

    public String getProfession() {
        return sharedPreferences.getString("profession", null);
    }

    /**
     * 用户登录状态
     */
    @Override
    public boolean getLoginState() {
        return sharedPreferences.getBoolean("isLogin", false);
    }

    public String getUuid() {
        return sharedPreferences.getString("uuid", null);
    }

    @Override
    public String getUserName() {
        // Defaults differ by key: name and location give "", counts and points give "0", the rest
        // give null.
        return sharedPreferences.getString("name", "");
    }

    public String getLocation() {
        return sharedPreferences.getString("location", "");
    }

    /**
     * Reads "resolveNum", the key saveLogin and setResloveNum write, despite the method's
     * spelling.
     */
    public String getResloveNum() {
        return sharedPreferences.getString("resolveNum", "0");
    }

    public String getFansNum() {
        return sharedPreferences.getString("fansNum", "0");
    }

    public String getEarnPoint() {
        return sharedPreferences.getString("earnPoint", "0");
    }

    public String getLeftPoint() {
        return sharedPreferences.getString("leftPoint", "0");
    }

    @Override
    public String getHeadImg() {
        return sharedPreferences.getString("headImg", null);
    }

    public String getPhoneNo() {
        return sharedPreferences.getString("phoneNo", null);
    }

    public String getProfessional() {
        return sharedPreferences.getString("professional", null);
    }

    public String getSpeciesList() {
        return sharedPreferences.getString("speciesList", null);
    }

    public String getCompany() {
        return sharedPreferences.getString("company", null);
    }

    public String getDepartment() {
        return sharedPreferences.getString("department", null);
    }

    public String getDepartmentTel() {
        return sharedPreferences.getString("departmentTel", null);
    }

    public String getDetailInfo() {
        return sharedPreferences.getString("detailInfo", null);
    }

    public String getAchievements() {
        return sharedPreferences.getString("achievements", null);
    }

    public String getQuestionTypes() {
        return sharedPreferences.getString("questionTypes", null);
    }

    public void clearSp() {
    }

    @Override
    public CloudUserInfo getUserInfo() {
        return null;
    }
    public void setAnswerTime(long millisTime) {
    	// Interval in milliseconds; both time-tracking methods compare elapsed wall-clock time
    	// against it.
    	sharedPreferences.edit().putLong("answerTime", millisTime).commit();
	}
	
	public long getAnswerTime(){
		return sharedPreferences.getLong("answerTime", 0);
	}
	
	/**
	 * Example: start 1,000,000, answerTime 300,000, nowTime 1,120,000 gives time 120,000, under
	 * the interval, so 120 seconds are added; a gap of 300,000 or more adds nothing.
	 */
	public void setStartAnswerTime(long nowTime){
		Long startTime = getStartAnswerTime();
		Long intervalTime = getAnswerTime();
		Long time = nowTime - startTime;
		Long continueTime = getAnswerContinueTime();
		if(time > 0 && time < intervalTime){
			continueTime += time/1000;
		}
		// The limit 60*60*24 is one day in seconds, and the total resets to 0 when it is passed.
		if(continueTime > 60*60*24){
			continueTime = 0l;
		}
		// The total is saved before the new start, so the next call measures from nowTime.
		this.setAnswerContinueTime(continueTime);
		sharedPreferences.edit().putLong("startAnswerTime", nowTime).commit();
	}
	
	public long getStartAnswerTime(){
		return sharedPreferences.getLong("startAnswerTime", 0);
	}
	
	/**
	 * Only a change from true to false closes a session; true to true does nothing, and false to
	 * anything just stores the flag without setting a start time.
	 */
	public void setStartAnswer(boolean answer){
		if(getStartAnswer()){
			if(getStartAnswer() == answer){
			}else{
				Long startTime = getStartAnswerTime();
				Long intervalTime = getAnswerTime();
				Long nowTime = System.currentTimeMillis();
				Long time = nowTime - startTime;
				Long continueTime = getAnswerContinueTime();
				// Unlike setStartAnswerTime, a gap past the interval still counts, capped at it:
				// start 1,000,000, interval 300,000, now 1,500,000 adds 300 seconds.
				if(time > 0){
					if(time < intervalTime){
						continueTime += time/1000;
					}else{
						continueTime += intervalTime/1000;
					}
					if(continueTime > 60*60*24){
						continueTime = 0l;
					}
					this.setAnswerContinueTime(continueTime);
				}
				// Passing 0 makes time zero or negative, so nothing is added a second time; the
				// call reapplies the day cap and stores 0 as the start.
				this.setStartAnswerTime(0);
			}
		}
		// The flag is written on every call, even when unchanged.
		sharedPreferences.edit().putBoolean("startAnswer", answer).commit();
	}
	
	/**
	 * 设置连续答题时间
	 */
	public void setAnswerContinueTime(long time){
		sharedPreferences.edit().putLong("answerContinueTime", time).commit();
	}
	
	public long getAnswerContinueTime(){
		return sharedPreferences.getLong("answerContinueTime", 0l);
	}
	
	public boolean getStartAnswer(){
		return sharedPreferences.getBoolean("startAnswer", false);
	}
	
	/**
	 * 判断是否是今日第一次答题
	 */
	public boolean isDayFirstAnswerOn(){
		// Compares the stored first-answer time, 0 until setDayFirstAnswerOn runs, with the
		// current time through StringTool.timeIsDayGreater.
		return StringTool.timeIsDayGreater(this.getDayFirstAnswerOn(), System.currentTimeMillis());
	}
	
	/**
	 * 获取今日第一次答题时间
	 */
	private long getDayFirstAnswerOn(){
		return sharedPreferences.getLong("dayFirstAnswerOn", 0l);
	}
	
	public void setDayFirstAnswerOn(long dayFirstAnswerOnTime){
		sharedPreferences.edit().putLong("dayFirstAnswerOn", dayFirstAnswerOnTime).commit();
	}
	//首页消息数量更新
	public void setNewMessage(boolean hasNewMessage) {
        sharedPreferences.edit().putBoolean("hasNewMessage", hasNewMessage).commit();
    }

    // 获取首页消息数量记录标识
    public boolean getNewMessage() {
        return sharedPreferences.getBoolean("hasNewMessage", false);
    }
    //首次进入应用
    public void setVisted() {
        // Only ever sets true; this class has no way to clear it.
        sharedPreferences.edit().putBoolean("visit",true).commit();
     
   }

    // 获取首次进入应用
    public boolean getVisted() {
        return sharedPreferences.getBoolean("visit", false);
    }
    
  //解决数量
    public void setResloveNum(String resloveNum) {
        sharedPreferences.edit().putString("resolveNum", resloveNum).commit();
    }
  //粉丝数量更新
    public void setFansNum(String fansNum) {
        sharedPreferences.edit().putString("fansNum", fansNum).commit();
    }
    //财富值更新
    public void setEarnPoint(String point) {
        // Only earnPoint changes; leftPoint is written solely by saveLogin.
        sharedPreferences.edit().putString("earnPoint", point).commit();
    }

    public void setExpertsRespond(boolean ischeck) {
        sharedPreferences.edit().putBoolean("isExpertMesscheck", ischeck).commit();
    }

    public boolean getExpertsRespond() {
        // Both message toggles default to true, unlike the other flags here, which default to
        // false.
        return sharedPreferences.getBoolean("isExpertMesscheck", true);
    }

    public void setSystemRespond(boolean ischeck) {
        sharedPreferences.edit().putBoolean("isSystemMesscheck", ischeck).commit();
    }

    public boolean getSystemRespond() {
        return sharedPreferences.getBoolean("isSystemMesscheck", true);
    }
  
}
