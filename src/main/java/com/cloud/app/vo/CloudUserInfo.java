/*
 * Plain bean describing one user: uuid, name, location or position, IM login name and password,
 * phone, avatar, rank, device and group numbers, two display flags, and the last GPS fix,
 * location, sign-in time and alarm time, all held as strings. It relies on the implicit
 * no-argument constructor and declares no defaults, so every String field is null and both flags
 * are false until set. It is neither Serializable nor given a toString, unlike the message objects
 * in the same package.
 */
package com.cloud.app.vo;

public class CloudUserInfo {

	private String uuid;
	private String name;		//姓名
	private String location;	//地点/职位
	private String imName;		//IM用户名
	/**
	 * getImPsd returns the stored string unchanged; this class does no encoding or masking of it.
	 */
	private String imPsd;		//IM密码
	private String phoneNo;		//电话号码
	private String headImg;		//头像
	private String grade;		//等级
	private String deviceNo;	//编号
	private String groupNo;		//组编号
	private boolean askFor;		//请参 true:显示请参图标
	/**
	 * A primitive boolean, so it reads false when never set, the same as an explicit "not only in
	 * group".
	 */
	private boolean onlyInGroup;	//仅在本组聊天
	/**
	 * The coordinates are one string with no parsing here, so its format is whatever the setter
	 * received.
	 */
	private String lastLatlng;		//最后一次GPS
	private String lastLocation;	//最后一次定位
	/**
	 * Sign-in and alarm times are kept as text, so any ordering or arithmetic on them must parse
	 * them first.
	 */
	private String lastSignTime;	//最后一次签到
	private String alarmTime;		//报警时间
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
	public String getGroupNo() {
		return groupNo;
	}
	public void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}
	public boolean isAskFor() {
		return askFor;
	}
	public void setAskFor(boolean askFor) {
		this.askFor = askFor;
	}
	public boolean isOnlyInGroup() {
		return onlyInGroup;
	}
	public void setOnlyInGroup(boolean onlyInGroup) {
		this.onlyInGroup = onlyInGroup;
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
}
