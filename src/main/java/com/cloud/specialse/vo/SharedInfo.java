package com.cloud.specialse.vo;

/**
 * 分享信息
 */
public class SharedInfo {
	/**
	 * All fields are null until set.
	 */
	private String content;		//分享内容
	private String target;		//分享链接
	private String title;		//分享标题
	/**
	 * Public because the share screen swaps in the path of the local QR image directly.
	 */
	public String pic;			//分享图片
	private String code;		//邀请码
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPic() {
		return pic;
	}
	/**
	 * Same effect as assigning pic directly, as the share screen does.
	 */
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * Prints every field, including a pic that was reassigned directly.
	 */
	@Override
	public String toString() {
		return "SharedInfo [content=" + content + ", target=" + target
				+ ", title=" + title + ", pic=" + pic + ", code=" + code + "]";
	}
}
