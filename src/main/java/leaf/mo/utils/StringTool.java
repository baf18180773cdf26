/*
 * Static helpers that check strings against fixed regular expressions, format epoch-millisecond
 * strings as Locale.CHINA date text in several patterns, hash text to lowercase hex MD5, and move
 * data between JSON text, HashMap and delimited strings. The methods share no state, and each date
 * method builds its own SimpleDateFormat per call. timeIsDayGreater relies on convertTimeY's
 * "yyyy-MM-dd" layout to split out the year, month and day.
 */
package leaf.mo.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class StringTool {
	public static boolean isPhone(String str){
		// matches() must cover the whole string, so this accepts exactly 11 digits: a 1, then a 3,
		// 5 or 8, then nine more digits.
		String regex = "[1][358]\\d{9}";
		return str.matches(regex);
	}
	
	public static boolean isPhone2(String str){
		String regex = "[1][0-9]{10}";
		return str.matches(regex);
	}
	public static boolean isURL(String str){
		// The whole string must be http or https, then "://", an ASCII letter or digit, then any
		// run of non-whitespace characters.
		String regex = "^(http|https)+://[a-zA-Z0-9][^\\s]*";
		return str.matches(regex);
	}
	
	
	public static boolean isIdentityID(String string){
		// Accepts 18 digits, 15 digits, or 17 digits followed by a lowercase x only.
		return string.matches("[0-9]{18}") || string.matches("[0-9]{17}x") || string.matches("[0-9]{15}");
	}

	public static boolean isPureNumber(String string){
		// "*" allows zero digits, so the empty string returns true.
		return string.matches("[0-9]*");
	}
	
	/**
	 * timeMill must be a decimal millisecond count; Long.parseLong throws NumberFormatException
	 * otherwise, for example on "".
	 */
	public static String convertSimpleTime(String timeMill){
		 String format="MM-dd";
		 SimpleDateFormat sdf=new SimpleDateFormat(format,Locale.CHINA);
		 return sdf.format(new Date(Long.parseLong(timeMill)));
	}
	public static String convertTime(String timeMill){
		 String format="MM-dd HH:mm";
		 SimpleDateFormat sdf=new SimpleDateFormat(format,Locale.CHINA);
		 return sdf.format(new Date(Long.parseLong(timeMill)));
	}
	/**
	 * This reverses convertTime, but the pattern has no year, so SimpleDateFormat parses into
	 * 1970; unparseable input silently returns 0.
	 */
	public static long convertTimeF(String timeMillF){
		 String format="MM-dd HH:mm";
		SimpleDateFormat sdf=new SimpleDateFormat(format,Locale.CHINA);
		long timeMill=0;
		try {
			 timeMill = sdf.parse(timeMillF).getTime();
		} catch (ParseException e) {
		}
		return timeMill;
	}
	public static String convertTimeH(String timeMill){
		// The literal "00" truncates the shown time to the hour, so 10:47 prints as "10:00".
		String format="yyyy-MM-dd HH:00";
		SimpleDateFormat sdf=new SimpleDateFormat(format,Locale.CHINA);
		return sdf.format(new Date(Long.parseLong(timeMill)));
	}

	public static String convertTimeY(String timeMill){
		String format="yyyy-MM-dd";
		SimpleDateFormat sdf=new SimpleDateFormat(format,Locale.CHINA);
		return sdf.format(new Date(Long.parseLong(timeMill)));
	}
	
	public static String convertTimeFull(String timeMill){
		String format="yyyy-MM-dd HH:mm";
		SimpleDateFormat sdf=new SimpleDateFormat(format,Locale.CHINA);
		return sdf.format(new Date(Long.parseLong(timeMill)));
	}
	
	public static String getCurrentDate(){
		String format="yyyyMMddHHmmss";
		SimpleDateFormat sdf=new SimpleDateFormat(format,Locale.CHINA);
		// format(Object) accepts the Long as a Number, giving 14 digits from year down to seconds.
		return sdf.format(System.currentTimeMillis());
	}
	
	/**
	 * 得到一个字符串的MD5
	 * @param s 需要处理的字符串
	 * @return
	 */
	public static String getMD5(String s) {
		// Null input returns null without hashing.
		String rStr = null;
		if (s == null) {
			return rStr;
		}
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// getBytes() uses the platform default charset, so non-ASCII text can hash differently
			// under other defaults.
			byte[] btInput = s.getBytes();
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each digest byte becomes two hex characters, high nibble first then low nibble.
				// The 0xf mask strips the sign extension of the shift, so byte 0xA3 gives "a3" and
				// 16 bytes give 32 characters.
				str[k++] = hexDigits[(byte0 >>> 4) & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			ERR.printStackTrace(e);
		} catch (Exception e) {
			ERR.printStackTrace(e);
		}
		return rStr;
	}

	/**
	 * json字符串转换成HashMap，如果格式错误则返回null
	 * 
	 * @param json 需要转的json字符串
	 * @return
	 */
	public static HashMap<String, String> json2HashMap(String json) {
		try {
			// Malformed JSON or any exception while copying jumps to the catch, so the method
			// returns null instead of a partial map.
			JSONObject jO = new JSONObject(json);
			Iterator<String> nameItr = jO.keys();
			 HashMap<String, String> map = new HashMap<String, String>();
			 while(nameItr.hasNext()){
				 String name = nameItr.next();
				 map.put(name, jO.getString(name));
			 }
			 return map;
		 } catch (Exception e){
			 ERR.printStackTrace(e);
		 }
		 return null;
	}
	/**
	 * HashMap数据转换成以split分隔的String
	 * @param m HashMap数据
	 * @param iskey true:取HashMap中的key false:取HashMap中的value
	 * @param split 数据分隔符
	 */
	public static String HashMap2String(HashMap<String, String> m, boolean iskey,
			String split) {
		// A null or empty map returns "", not null.
		if (m == null || m.size() == 0) {
			return "";
		}
		StringBuilder keys = new StringBuilder();
		if (iskey) {
			Set<String> k = m.keySet();
			// Order follows HashMap iteration, not insertion order.
			for (String value : k) {
				keys.append(value);
				keys.append(split);
			}

		} else {
			Collection<String> c = m.values();
			for (String value : c) {
				keys.append(value);
				keys.append(split);
			}
		}
		// Deletes only the final character, which is the whole trailing separator when split is
		// one character long; keys a and b with "," give "a,b".
		int i = keys.length();
		if (i != 0) {
			keys.delete(i - 1, i);
		}
		return keys.toString();
	}
	
	/**
	 * 秒数转化
	 * @param sec
	 */
	public static String second2Time(long sec){
		// Zero or negative seconds give "" rather than "00:00:00".
		if(sec<=0){
			return "";
		}
		
		// Hours are not wrapped at 24: 3725 s gives 1, 2 and 5, printed "01:02:05", while 90000 s
		// prints "25:00:00".
		long hour = sec/3600;
		long min = (sec%3600)/60;
		long second = sec%60;
		StringBuilder sb = new StringBuilder();
		if(hour<10){
			sb.append("0");
		}
		sb.append(hour);
		sb.append(":");
		if(min<10){
			sb.append("0");
		}
		sb.append(min);
		sb.append(":");
		if(second<10){
			sb.append("0");
		}
		sb.append(second);
		return sb.toString();
	}
	
	
	/**是否greaterTime的日期大于time的日期*/
	public static boolean timeIsDayGreater(long time,long greaterTime){
		// Both instants are reduced to local calendar dates and compared year, then month, then
		// day, so the same day returns false.
		String[] str=convertTimeY(time+"").split("-");
		String[] greaterStr=convertTimeY(greaterTime+"").split("-");
		int tYear=Integer.valueOf(str[0]);
		int tYearG=Integer.valueOf(greaterStr[0]);
		int tMonth=Integer.valueOf(str[1]);
		int tMonthG=Integer.valueOf(greaterStr[1]);
		int tDay=Integer.valueOf(str[2]);
		int tDayG=Integer.valueOf(greaterStr[2]);
		
		if(tYear>tYearG){
			return false;
		}else if(tYear<tYearG){
			return true;
		}else {
			if(tMonth>tMonthG){
				return false;
			}else if(tMonth<tMonthG){
				return true;
			}else {
				return tDay<tDayG;
			}
		}
	}
	
	
	
}
