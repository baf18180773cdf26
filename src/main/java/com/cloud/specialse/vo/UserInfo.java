/*
 * Holds a user's profile as String properties, each with a plain getter and setter and no
 * validation or conversion. Counts, points and times such as resolveNum, earnPoint and
 * lastSignTime are kept as text, so any caller needing numbers must parse them. toString joins
 * every field, in declaration order, into one line.
 */
package com.cloud.specialse.vo;

public class UserInfo {
	/**
	 * Every field is null until its setter runs; nothing here checks format, emptiness or that
	 * fields agree with each other.
	 */
	private String uuid;
	private String name;
	private String location;
	private String imName;
	private String imPsd;
	private String phoneNo;
	private String headImg;
	private String grade;
	private String deviceNo;
	/**
	 * Kept as one string; this class does not split it into latitude and longitude or check its
	 * form.
	 */
	private String lastLatlng;
	private String lastLocation;
	private String lastSignTime;
	private String alarmTime;
	/**
	 * These three, like fansNum, look numeric but stay strings; no arithmetic is done on them
	 * here.
	 */
	private String resolveNum;
	private String earnPoint;
	private String leftPoint;
	private String fansNum;
	private String professional;// 所学专业
	/**
	 * Stored as one raw string; no list parsing or separator handling happens in this class.
	 */
	private String speciesList;// 所学树种列表
	private String company;// 所在单位
	private String department;// 所在部门
	private String departmentTel;// 部门电话
	private String detailInfo;// 介绍
	private String achievements;// 成果
	private String questionTypes;// 可以回复的根结点问题类型
	private String token;// 用户身份验证凭证

	/**
	 * Returns the value exactly as last set, or null if setToken was never called.
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Stores the reference as given; null and empty strings are accepted.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getProfessional() {
		return professional;
	}

	public void setProfessional(String professional) {
		this.professional = professional;
	}

	/**
	 * Returned unsplit, in whatever form the setter received it.
	 */
	public String getSpeciesList() {
		return speciesList;
	}

	public void setSpeciesList(String speciesList) {
		this.speciesList = speciesList;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getImName() {
		return imName;
	}

	public void setImName(String imName) {
		this.imName = imName;
	}

	public String getImPsd() {
		return imPsd;
	}

	public void setImPsd(String imPsd) {
		this.imPsd = imPsd;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public String getLastLatlng() {
		return lastLatlng;
	}

	public void setLastLatlng(String lastLatlng) {
		this.lastLatlng = lastLatlng;
	}

	public String getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(String lastLocation) {
		this.lastLocation = lastLocation;
	}

	public String getLastSignTime() {
		return lastSignTime;
	}

	public void setLastSignTime(String lastSignTime) {
		this.lastSignTime = lastSignTime;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getResolveNum() {
		return resolveNum;
	}

	public void setResolveNum(String resolveNum) {
		this.resolveNum = resolveNum;
	}

	public String getEarnPoint() {
		return earnPoint;
	}

	public void setEarnPoint(String earnPoint) {
		this.earnPoint = earnPoint;
	}

	public String getLeftPoint() {
		return leftPoint;
	}

	public void setLeftPoint(String leftPoint) {
		this.leftPoint = leftPoint;
	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDepartmentTel() {
		return departmentTel;
	}

	public void setDepartmentTel(String departmentTel) {
		this.departmentTel = departmentTel;
	}

	public String getDetailInfo() {
		return detailInfo;
	}

	public void setDetailInfo(String detailInfo) {
		this.detailInfo = detailInfo;
	}

	public String getAchievements() {
		return achievements;
	}

	public void setAchievements(String achievements) {
		this.achievements = achievements;
	}

	/**
	 * Like speciesList, a single raw string; any splitting into separate types is left to callers.
	 */
	public String getQuestionTypes() {
		return questionTypes;
	}

	public void setQuestionTypes(String questionTypes) {
		this.questionTypes = questionTypes;
	}

	/**
	 * Null fields show as the word null, since string concatenation turns null into that text; the
	 * output includes every field, imPsd and token among them.
	 */
	@Override
	public String toString() {
		return "UserInfo [uuid=" + uuid + ", name=" + name + ", location=" + location + ", imName=" + imName
				+ ", imPsd=" + imPsd + ", phoneNo=" + phoneNo + ", headImg=" + headImg + ", grade=" + grade
				+ ", deviceNo=" + deviceNo + ", lastLatlng=" + lastLatlng + ", lastLocation=" + lastLocation
				+ ", lastSignTime=" + lastSignTime + ", alarmTime=" + alarmTime + ", resolveNum=" + resolveNum
				+ ", earnPoint=" + earnPoint + ", leftPoint=" + leftPoint + ", fansNum=" + fansNum + ", professional="
				+ professional + ", speciesList=" + speciesList + ", company=" + company + ", department=" + department
				+ ", departmentTel=" + departmentTel + ", detailInfo=" + detailInfo + ", achievements=" + achievements
				+ ", questionTypes=" + questionTypes + ", token=" + token + "]";
	}

}
