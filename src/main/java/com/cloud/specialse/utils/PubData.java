/*
 * Takes a URL's path after the last slash and drops any query, so /a/b.apk?x=1 gives b.apk. A
 * malformed URL falls back to GROW.apk.
 */
package com.cloud.specialse.utils;

import java.net.HttpURLConnection;
import java.net.URL;

public class PubData {
	public static String getUrlName(String urlname){
		String backname = "GROW.apk"; 
		try {
			URL url=new URL(urlname);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection(); 
			String filename = conn.getURL().getFile();
			filename = filename.substring(filename.lastIndexOf('/') + 1);
			backname = filename.split("\\?")[0]; 
		} catch (Exception e) { 

		}
		
		return backname;
	}
}
