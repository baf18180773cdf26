/*
 * Maps emoticon tokens of the form [chat_phizN] to drawable resources and turns chat text into
 * styled text in which those tokens are drawn as images. One lazily created instance holds two
 * parallel lists filled by init, where position i of strs is the token for the drawable at
 * position i of drawables; getStr4id and convert both look up by that position. convertText scans
 * for tokens, appends the text between them unchanged and passes each token to convert.
 */
package com.cloud.app.assist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.selrabex.app.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @word 表情系统
 */
public class ChatPhiz {
	
	/**
	 * 图片id
	 */
	private ArrayList<Integer> drawables;
	
	/**
	 * 字符串表情
	 */
	private ArrayList<String> strs;
	
	/**
	 * Holder idiom: the JVM runs the holder's initializer once, on the first call here.
	 */
	public static final ChatPhiz getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private static final ChatPhiz INSTANCE = new ChatPhiz();
	}
	
	private ChatPhiz(){
		init();
	}
	
	/**
	 * Rebuilds both lists from scratch, and their order defines the ids: position 0 is
	 * [chat_phiz2] and position 2 is [chat_phiz1], not the numeric order.
	 */
	public void init(){
		drawables = new ArrayList<Integer>();
		strs = new ArrayList<String>();
		
		drawables.add(R.drawable.chat_phiz2);strs.add("[chat_phiz2]");
		drawables.add(R.drawable.chat_phiz3);strs.add("[chat_phiz3]");
		drawables.add(R.drawable.chat_phiz1);strs.add("[chat_phiz1]");
		drawables.add(R.drawable.chat_phiz4);strs.add("[chat_phiz4]");
		drawables.add(R.drawable.chat_phiz5);strs.add("[chat_phiz5]");
		drawables.add(R.drawable.chat_phiz6);strs.add("[chat_phiz6]");
		drawables.add(R.drawable.chat_phiz7);strs.add("[chat_phiz7]");
		drawables.add(R.drawable.chat_phiz8);strs.add("[chat_phiz8]");
		drawables.add(R.drawable.chat_phiz9);strs.add("[chat_phiz9]");
		drawables.add(R.drawable.chat_phiz10);strs.add("[chat_phiz10]");
		drawables.add(R.drawable.chat_phiz11);strs.add("[chat_phiz11]");
		drawables.add(R.drawable.chat_phiz12);strs.add("[chat_phiz12]");
		drawables.add(R.drawable.chat_phiz13);strs.add("[chat_phiz13]");
		drawables.add(R.drawable.chat_phiz14);strs.add("[chat_phiz14]");
		drawables.add(R.drawable.chat_phiz15);strs.add("[chat_phiz15]");
		drawables.add(R.drawable.chat_phiz16);strs.add("[chat_phiz16]");
		drawables.add(R.drawable.chat_phiz17);strs.add("[chat_phiz17]");
		drawables.add(R.drawable.chat_phiz18);strs.add("[chat_phiz18]");
		drawables.add(R.drawable.chat_phiz19);strs.add("[chat_phiz19]");
		drawables.add(R.drawable.chat_phiz20);strs.add("[chat_phiz20]");
		drawables.add(R.drawable.chat_phiz21);strs.add("[chat_phiz21]");
		drawables.add(R.drawable.chat_phiz22);strs.add("[chat_phiz22]");
		drawables.add(R.drawable.chat_phiz23);strs.add("[chat_phiz23]");
		drawables.add(R.drawable.chat_phiz24);strs.add("[chat_phiz24]");
	}
	
	/**
	 * @info 获取图片
	 */
	public ArrayList<Integer> getDrawablesId(){
		// Returns the live list, not a copy, so changes made by callers alter later lookups.
		return drawables;
	}
	
	/**
	 * @info 通过id获取表情
	 */
	public String getStr4id(int id){
		// Ids below 0 or at or above the 24 entries give an empty string instead of throwing; for
		// example id 2 gives [chat_phiz1] because of the order in init.
		return (id>=0&&id<strs.size())?strs.get(id):"";
	}
	
	/**
	 * @word 转换为表情
	 */
	public SpannableStringBuilder convertText(Context context, String inputStr) {
		SpannableStringBuilder spb = new SpannableStringBuilder();
		
		// Any digit count matches, so a token with no entry, such as [chat_phiz99], still matches
		// here and is left as plain text by convert. A null inputStr throws from matcher.
		Pattern mPattern = Pattern.compile("\\[chat_phiz\\d+\\]");
		Matcher mMatcher = mPattern.matcher(inputStr);
		int start;
		int end;
		String faceName;

		// After each match the text following it becomes tempStr and the matcher is reset on it,
		// so start and end always index tempStr. Example: for hi[chat_phiz3]yo, start is 2 and end
		// is 14; hi is appended, the token converted, tempStr becomes yo, no match remains and yo
		// is appended.
		String tempStr = inputStr;
		while (mMatcher.find()) {
			start = mMatcher.start();
			end = mMatcher.end(); // 注意！此处的返回值是匹配到的字符串的位置的下一位。也就是说，你传给str的值，是包括前面判断的字符的
			spb.append(tempStr.substring(0, start));
			faceName = mMatcher.group();
			
			convert(context, spb, faceName);
			
			tempStr = tempStr.substring(end, tempStr.length());
			mMatcher.reset(tempStr);
		}
		spb.append(tempStr);

		return spb;
	}
	
	private void convert(Context context, SpannableStringBuilder spb, String faceName){
		// Unknown tokens are appended unchanged; known ones keep their text but carry an ImageSpan
		// sized to the drawable's minimum width and height.
		int id = strs.indexOf(faceName);
		if(id != -1){
			Drawable d = context.getResources().getDrawable(drawables.get(id));
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			SpannableString spanStr = new SpannableString(faceName);
			spanStr.setSpan(new ImageSpan(d), 0, faceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spb.append(spanStr);
		}else{
			spb.append(faceName);
		}
	}
	
}
