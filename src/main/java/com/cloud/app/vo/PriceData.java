/*
 * Holds a price series for a chart, with x-axis labels and numeric values. judgeData derives the
 * y-axis start and step from the values, and getNewPrice formats the latest value with its unit
 * text. judgeData must run after setxNumberData and before yMin or yStep are read, because both
 * stay null until then.
 */
package com.cloud.app.vo;

import java.util.ArrayList;

/**
 * 价格数据
 */
public class PriceData {
	
	// x轴数据
	private ArrayList<String> xStrData; 
	/**
	 * Scanned by judgeData; a null or empty list makes its first get(0) throw.
	 */
	private ArrayList<Double> xNumberData; 

	private Double yMin;   	// y轴最小值
	private Double yStep;	// y轴步长，坐标间距
	/**
	 * Divides the value range in judgeData; setting it to 0 makes the step infinite or NaN.
	 */
	private int yNum = 4;   // y轴份数
	
	private String describe;	//描述
	
	public ArrayList<String> getxStrData() {
		return xStrData;
	}
	public void setxStrData(ArrayList<String> xStrData) {
		this.xStrData = xStrData;
	}
	
	public ArrayList<Double> getxNumberData() {
		return xNumberData;
	}
	public void setxNumberData(ArrayList<Double> xNumberData) {
		this.xNumberData = xNumberData;
	}
	
	/**
	 * 更据数据进行评估
	 */
	public void judgeData(){
		// 获取最大最小值
		Double min, max, step, ymin;
		max = xNumberData.get(0);
		min = xNumberData.get(0);
		int len = xNumberData.size();
		for (int i = 1; i < len; i++) {
			Double temp = xNumberData.get(i);
			if(temp<min){
				min=temp;
			}
			if(temp>max){
				max=temp;
			}
		}
		// Example: for values 10, 14, 18 with yNum 4, the step is (18-10)/4 = 2 and ymin is 8.
		// Equal values such as 5, 5 take the else branch and give a step of 5/4 = 1.25.
		step=0.0;
		if(max>min){
			step = (max-min)/yNum;
		}else{
			step=max/yNum;
		}
		ymin=min-step;
		// Clamps the axis at zero. The step stays twice the data step, so the top (8 data steps,
		// at least 2*(max-min)) still reaches the largest value.
		if(ymin<=0.0){
			setyMin(0.0);
			setyStep(step*2);
		}else{
			setyMin(ymin);
			setyStep((min-ymin)*2);
		}
	}
	
	public Double getyMin() {
		return yMin;
	}
	public void setyMin(Double yMin) {
		this.yMin = yMin;
	}
	
	public Double getyStep() {
		return yStep;
	}
	public void setyStep(Double yStep) {
		this.yStep = yStep;
	}
	
	public int getyNum() {
		return yNum;
	}
	public void setyNum(int yNum) {
		this.yNum = yNum;
	}
	
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	
	public String getNewPrice(){
		// A null or empty series returns "" rather than throwing.
		if(xNumberData!=null && xNumberData.size()>0){
			// Joins the last value with describe: 12.5 and "/kg" give "12.5/kg". A null describe
			// appends the text null.
			return String.valueOf(xNumberData.get(xNumberData.size()-1))+describe;
		}else{
			return "";
		}
	}
	
}
