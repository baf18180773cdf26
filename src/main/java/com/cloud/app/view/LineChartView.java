/*
 * Draws a line chart of prices: Y labels and horizontal grid lines from a PriceData range, then X
 * labels with one point per value, joined by straight segments. Until startDraw() runs with data
 * set, only a centred hint text is drawn. drawYTitle computes each point's y and stores it in
 * xyPoint. drawXTitle, called from it, fills in x at the matching label and draws the points and
 * lines, so the two must run in that order.
 */
package com.cloud.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cloud.app.vo.PriceData;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 折线图 属性:文字大小，颜色，线颜色，数据
 */
public class LineChartView extends View {

	private Paint pText;// 画笔
	private Paint pLine;// 画笔 线

	private int textXColor = Color.GRAY;// X轴文字颜色
	private int textYColor = Color.GRAY;
	private int textSize = 15;// 文字大小
	private int lineHColor = Color.RED;//
	private int lineHNum = 3;// 几个Y轴标题绘制一条横线
	private int lineColor = Color.RED;//
	private String nullStrHint = "抱歉，暂无数据";// 无数据时的提示
	private ArrayList<Point> xyPoint;
	private boolean isStart = false;//是否开始绘制

	private PriceData data = null;// 绘制数据

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineChartView(Context context) {
		super(context);
		init();
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		pText = new Paint();
		pText.setAntiAlias(true);
		pText.setStyle(Paint.Style.FILL);

		pLine = new Paint();
		pLine.setAntiAlias(true);
		pLine.setStyle(Paint.Style.FILL);

		// Text size scales with screen width and is clamped to 17..27 px: a 720 px wide screen
		// gives 36, cut to 27; a 320 px screen gives 16, raised to 17.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		textSize = screenWidth / 20;
		textSize = textSize >= 17 ? textSize : 17;

		textSize = textSize > 27 ? 27 : textSize;
		
		xyPoint=new ArrayList<Point>();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = this.getWidth();
		int height = this.getHeight();
		pText.setTextSize(textSize);
		
		if (!isStart) {
			pText.setTextAlign(Align.CENTER);
			canvas.drawText(nullStrHint, width / 2, height / 2, pText);// 画字
		} else {
			drawYTitle(canvas, width, height);
		}

	}

	/**
	 * Labels go up from the bottom in steps of yHeight/yNum, showing yMin + yStep*i for each i
	 * below yNum. The top value yMax is therefore never printed, but it sets the label column
	 * width and the scale. Example: yMin 10, yStep 5 and yNum 4 give yMax 30 and labels 10, 15,
	 * 20, 25.
	 */
	private void drawYTitle(Canvas canvas, int width, int height) {
		pText.setTextAlign(Align.RIGHT);
		// 绘制Y标题
		int yHeight = height - 20;// 预留底部标题
		int yStepHeight = yHeight / data.getyNum();
		int yNum = data.getyNum();
		Double yMin = data.getyMin();
		Double yStep = data.getyStep();
		Double yMax = yMin + yStep * yNum;
		DecimalFormat df = new DecimalFormat("0.00");

		int maxYTextWidth = getTextWidth(df.format(yMax), pText) + 5;
		int maxYTextHeight = getTextHeight(df.format(yMax), pText);
		
		
		int i=0;
		for (int y= yHeight; y > 0&&i<yNum; y -= yStepHeight,i++) {

			Double yTemp = yMin + yStep * i;
			pText.setColor(textYColor);
			canvas.drawText(df.format(yTemp), maxYTextWidth, y - maxYTextHeight
					/ 4, pText);// 画字

			// 绘制Y横线值
			pText.setColor(lineHColor);

			// With the default lineHNum of 3, lines are drawn at labels 0, 3, 6 and so on.
			if (i % lineHNum == 0) {// lineHNum标题绘制一条横线
				canvas.drawLine(maxYTextWidth+15, y - maxYTextHeight / 2, width, y
						- maxYTextHeight / 2, pText);
			}

		}
		//将预数据存到xyPoint，等到绘制X轴标题时赋X值
		ArrayList<Double> xNumberData = data.getxNumberData();
		xyPoint.clear();
		for(i=0;i<xNumberData.size();i++){
			double temp=xNumberData.get(i);
			
			// Fraction of the range measured from the top: with yMin 10 and yMax 30, a value of 20
			// gives 0.5, so its point sits at mid-height of the plot area.
			double tempY=1-((temp-yMin)/(yMax-yMin));
			Point p=new Point();
			p.y=(int)(yHeight*tempY- maxYTextHeight / 4);
			xyPoint.add(p);
		}
		
		drawXTitle(canvas,width-maxYTextWidth,height,
				maxYTextWidth + 20);

	}

	/**
	 * Each label's centre x, left + x + maxXTextWidth/2, also becomes the x of the point at the
	 * same index, so xNumberData and xStrData are paired by position. The loop reads
	 * xyPoint.get(i) for each label it draws.
	 */
	private void drawXTitle(Canvas canvas,int xWidth,int height, int left) {
		// 绘制 X标题(以及里面的线和点)
		pText.setTextAlign(Align.CENTER);

		ArrayList<String> xStrData = data.getxStrData();
		int xNum = xStrData.size();
		int xStepWidth = xWidth/ xNum;
		int maxXTextWidth=0;

		int maxXTextHeight=0;
		for(String str:xStrData){
			int tempW=getTextWidth(str, pText);
			if(tempW>maxXTextWidth)
			{
				maxXTextWidth=tempW;
			}
			int tempH = getTextHeight(str, pText);
			if(tempH>maxXTextHeight){
				maxXTextHeight=tempH;
			}
		}

		pText.setColor(textXColor);
		// Starts a fifth of a step in: 400 px across 5 labels gives steps of 80 and a first offset
		// of 16.
		int x = xStepWidth / 5;//左边留一点空间
		
		int i=0;
		for (; x < xWidth&&i < xNum; x += xStepWidth,i++) {
		
			canvas.drawText(xStrData.get(i), left+x + maxXTextWidth / 2, height,
					pText);// 画字
			//在写入x轴点值
			Point p = xyPoint.get(i);
			p.x=left+x + maxXTextWidth / 2;

		}
		pLine.setColor(lineColor);
		for(i=0;i<xyPoint.size();i++){
			Point point = xyPoint.get(i);
			canvas.drawCircle(point.x,point.y, 5, pLine);
			if(i>0){
				canvas.drawLine(xyPoint.get(i-1).x,xyPoint.get(i-1).y, point.x,point.y, pLine);
			}
		}

	}

	/**
	 * 得到文字宽度
	 * 
	 * @param text
	 */
	public int getTextWidth(String text, Paint pText) {
		// Measured from the glyph bounds returned by getTextBounds, at the paint's current text
		// size.
		Rect mBound = new Rect();
		pText.getTextBounds(text, 0, text.length(), mBound);
		return mBound.width();
	}

	/**
	 * 得到文字高度
	 * 
	 * @param text
	 */
	public int getTextHeight(String text, Paint pText) {
		Rect mBound = new Rect();
		pText.getTextBounds(text, 0, text.length(), mBound);
		return mBound.height();
	}
	/**
	 * 有数据时开始绘图
	 */
	public void startDraw() {
		// Draws the chart only when data is set; setData and the setters don't redraw, so call
		// this after changing them.
		isStart=data==null?false:true;
		this.invalidate();
	}

	public void setData(PriceData data) {
		this.data = data;
	}

	public void setTextXColor(int textColor) {
		this.textXColor = textColor;
	}
	public void setTextYColor(int textColor) {
		this.textYColor = textColor;
	}
	public void setTextSize(int size) {
		this.textSize = size;
	}

	public void setLineHColor(int lineColor) {
		this.lineHColor = lineColor;
	}

	public void setLineHNum(int hNum) {
		this.lineHNum = hNum;
	}

	
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public void setNullStrHint(String nullStr) {
		this.nullStrHint = nullStr;
	}
}
