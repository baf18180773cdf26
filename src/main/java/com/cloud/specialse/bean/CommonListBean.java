/*
 * Holds one page of a paged list: the page number, the total page count, whether a next page
 * exists and that page's rows. The rows are stored as plain objects, so each caller must cast them
 * to the type its request returns.
 */
package com.cloud.specialse.bean;

import java.util.ArrayList;

/**
 * 列表分页实体类
 */
public class CommonListBean {

	private int pageIndex;					//当前页
	private int totalPageSize;				//总页数
	private boolean hasNextPage;			//是否有下一页
	private ArrayList<Object> arrayList;	//当前页数据
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public int getTotalPageSize() {
		return totalPageSize;
	}
	public void setTotalPageSize(int totalPageSize) {
		this.totalPageSize = totalPageSize;
	}
	public boolean isHasNextPage() {
		return hasNextPage;
	}
	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}
	public ArrayList<Object> getArrayList() {
		return arrayList;
	}
	public void setArrayList(ArrayList<Object> arrayList) {
		this.arrayList = arrayList;
	}
	@Override
	public String toString() {
		return "CommonListBean [pageIndex=" + pageIndex + ", totalPageSize="
				+ totalPageSize + ", hasNextPage=" + hasNextPage
				+ ", arrayList=" + arrayList + "]";
	}
}
