/*
 * Downloads the file at urlN into fileDir and returns the saved path, naming the file after the
 * last URL path segment; when isPhoto is false the extension is dropped, so a URL ending in
 * clip.amr is saved as clip.
 */
package com.cloud.app.assist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * @word 公用函数：从互联网下载路径指向的文件，并将该文件存放于指定路径
 *
 */
public class CloudFIleGetNET {
	
	/**
	 * @info 从互联网下载路径指向的文件，并将该文件存放于指定路径
	 */
	public static String getFile2NET(String urlN,String fileDir,boolean isPhoto) throws IOException{
		
		URL url = new URL(urlN);
		InputStream is=url.openStream();
		File file  = new File(fileDir);
		// mkdir creates only the final directory level, so its parent directories must already
		// exist.
		if(!file.exists()){
			file.mkdir();
		}
		String fileName=urlN.substring(urlN.lastIndexOf("/")+1);
		if(!isPhoto&&fileName.lastIndexOf(".")>=0)
			fileName=fileName.substring(0, fileName.lastIndexOf("."));
		String fliePath=file+"/"+fileName;
		OutputStream os=new FileOutputStream(fliePath);
		byte[] buff=new byte[1024];
		int hasRead=0;
		// Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read
		// each time.
		while((hasRead=is.read(buff)) > 0) {
			os.write(buff, 0, hasRead);
		}
		is.close();
		os.close();
		return fliePath;
	}

}
