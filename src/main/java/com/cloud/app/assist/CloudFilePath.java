/*
 * Holds a base directory path, creating its last level when absent, plus fixed subdirectory names
 * that begin with a slash so they can be appended to basePath.
 */
package com.cloud.app.assist;

import java.io.File;

/**
 * @word 文件结构
 *
 */
public class CloudFilePath {
	
	public String basePath;
	
	public final String cacheDirName="/cache";
	public final String photoDirName="/photo";
	public final String voiceDirName="/voice";
	/**
	 * @info 聊天图片保存
	 */
	public final String chatDirName="/chat";
	
	public CloudFilePath(final String baseDir){
		File file = new File(baseDir);
		if(!file.exists())
			file.mkdir();
		basePath = baseDir;
	}
	
}
