/*
 * Avatar image view that adds nothing to ImageView. Its three constructors only pass through, so
 * it can be built in code or declared in layouts with or without a style.
 */
package com.cloud.specialse.viewimg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 头像图片控件，在布局中声明，图片由网络或本地加载后设置
 */
public class MyNetWorkOmageView extends ImageView {

	public MyNetWorkOmageView(Context context) {
		super(context);
	}

	public MyNetWorkOmageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyNetWorkOmageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
