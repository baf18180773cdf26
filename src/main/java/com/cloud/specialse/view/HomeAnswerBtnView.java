/*
 * Draws an answer button whose look depends on an on flag and a pressed flag. Off, it shows a
 * normal or pressed image under a start label; on, it shows the on image, a rim image, a caption,
 * an elapsed time and a close label. setIsON switches state: turning on starts a daemon Timer that
 * posts a message each second to the Handler, which counts up seconds, reformats timeStr and
 * redraws; turning off cancels the Timer.
 */
package com.cloud.specialse.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quatabex.expert.R;

import java.util.Timer;
import java.util.TimerTask;

import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

/**
 * 答题按钮显示
 */
public class HomeAnswerBtnView extends View {
	/**
	 * Set while a finger is down; it only changes the picture in the off state.
	 */
	private boolean isDOWN = false;
	public HomeAnswerBtnView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public HomeAnswerBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomeAnswerBtnView(Context context) {
		super(context);
	}
	
	/**
	 * Uses only the height spec and makes the width 1.3 times it, e.g. height 200 gives width 260.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int w = h*13/10;
		this.setMeasuredDimension(w, h);
	}
	
	private Boolean isON = false;
	private String timeStr = "00:00:00";
	/**
	 * Decodes its bitmaps from resources on each call and scales each into a rectangle taken as
	 * fractions of the measured size.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		if(isON){
			Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.home_answer_btn_on);
			canvas.drawBitmap(b, null,  new RectF(0,0,w,h), paint);
			
			b = BitmapFactory.decodeResource(getResources(), R.drawable.home_answer_btn_on_rim);
			// With w 260 and h 200 the rim spans 80 to 180 across and 80 to 120 down.
			int sW = w*4/13;
			int sH = h*6/15;
			int eW = w*9/13;
			int eH = h*9/15;
			canvas.drawBitmap(b, null, new RectF(sW, sH, eW, eH), paint);
			
			paint.setColor(getResources().getColor(R.color.spe_color_04));
			// Integer division: h 200 gives caption size 11 here and time size 20 below.
			paint.setTextSize(h/17);
			canvas.drawText("您已解答",w*7/17, h*7/15, paint);
			paint.setTextSize(h/10);
			canvas.drawText(timeStr,w*4/11, h*8/14, paint);
		}else{
			Bitmap b = null;
			if(isDOWN){
				b = BitmapFactory.decodeResource(getResources(), R.drawable.home_answer_btn_press);
			}else{
				b = BitmapFactory.decodeResource(getResources(), R.drawable.home_answer_btn);
			}
			canvas.drawBitmap(b, null,  new RectF(0,0,w,h), paint);
		}
		
		// Drawn in both states at the same point, e.g. (92, 160) for a 260 by 200 view.
		paint.setColor(getResources().getColor(R.color.spe_color_04));
		paint.setTextSize(h/10);
		if(isON){
			canvas.drawText("关闭在线",w*5/14, h*4/5, paint);
		}else{
			canvas.drawText("开始解答",w*5/14, h*4/5, paint);
		}
	}
	
	/**
	 * tim is the starting count in seconds; the first tick, a second later, shows tim + 1, and
	 * timeStr keeps its old text until then.
	 */
	public void setIsON(Boolean isON,long tim){
		LL.d(">>>>>>>>>>>>>>>isON:"+isON);
		LL.d(">>>>>>>>>>>>>>>tim:"+tim);
		try {
			this.isON = isON;
			if(isON){
				startTime();
				seconds = tim;
			}else{
				cancelTime();
			}
			invalidate();
		} catch (Exception e) {
			ERR.printStackTrace(e);
		}
	}
	
	private long seconds=0;
	private Timer timer;
	/**
	 * Built without a Looper argument, so it runs on the thread that creates the view; Timer ticks
	 * come through here so seconds, timeStr and invalidate are not touched on the Timer thread.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			seconds = seconds+1; 
			timeStr = StringTool.second2Time(seconds);
			invalidate();
			super.handleMessage(msg);
		};
	};
	/**
	 * Keeps the cancelled Timer; startTime replaces it, since a cancelled Timer cannot schedule
	 * again.
	 */
	public void cancelTime() {
		if(timer!=null){
			timer.cancel();
		}
	}
	private void startTime() {
		if(timer==null){
			timer = new Timer(true);
		}else{
			timer.cancel();
			timer = new Timer(true);
		}
		TimerTask	task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// 延时1秒启动，之后每秒计时一次
		timer.schedule(task, 1000, 1000);
	}
	
	/**
	 * Only down and up change the pressed flag; the event still goes to View's handling, whose
	 * result is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isDOWN = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			isDOWN = false;
			invalidate();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
}
