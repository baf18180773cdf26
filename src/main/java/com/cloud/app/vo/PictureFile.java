package com.cloud.app.vo;

import java.util.ArrayList;

/**
 * 图片文件相关信息
 */
public class PictureFile {
	/**
	 * Sole key for equals and hashCode. Two instances with the same dirName are equal whatever their files.
	 */
	public String dirName = ""; //目录名称
	/**
	 * Starts at 1, not 0. Nothing in this class updates it when files are added.
	 */
	public int fileSize = 1;
	private ArrayList<String> files = new ArrayList<String>(); //路径
	/**
	 * Returns the live list, so changes by the caller alter this object.
	 */
	public ArrayList<String> getFiles() {
		return files;
	}
	public void addFile(String file) {
		files.add(file);
	}
	@Override
	public int hashCode() {
		return (dirName == null) ? 0 : dirName.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PictureFile other = (PictureFile) obj;
		if (dirName == null) {
			if (other.dirName != null)
				return false;
		} else if (!dirName.equals(other.dirName))
			return false;
		return true;
	}
}
