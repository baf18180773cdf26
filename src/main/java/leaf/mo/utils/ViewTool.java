/*
 * Android helpers that fetch an item view from a list, decide whether a touch lands outside an
 * EditText, and show or hide the soft keyboard. isShouldHideInput only answers the hit test;
 * hiding is left to closeSoftInput, which needs an Activity context.
 */
package leaf.mo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;

public class ViewTool {
	
	public static View listViewGetItemViewByPosition(int pos,AbsListView absLsv){
		int firstListItemPosition = absLsv.getFirstVisiblePosition();
	    // Visible adapter positions run from the first visible one up to first plus childCount
	    // minus 1, and child index 0 is the first visible item.
	    int lastListItemPosition = firstListItemPosition + absLsv.getChildCount() - 1;
	     if (pos < firstListItemPosition || pos > lastListItemPosition ) {
	         // Off-screen positions get a new view from the adapter with no view to reuse, so
	         // changes to it are not shown on screen.
	         return absLsv.getAdapter().getView(pos, null, absLsv);
	     } else {
	         final int childIndex = pos - firstListItemPosition;
	         return absLsv.getChildAt(childIndex);
	     }
	}
	
	/**
	 * 判断当前点击的地方是不是非输入区域，如果是隐藏输入法
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) { 
	    if (v != null && (v instanceof EditText)) { 
	    	// getLocationInWindow fills in x then y of the view's top-left corner.
	    	int[] leftTop = { 0, 0 }; 
	    	//获取输入框当前的location位置 
	    	v.getLocationInWindow(leftTop); 
	    	int left = leftTop[0];
	    	int top = leftTop[1];
	        int bottom = top + v.getHeight();
	        int right = left + v.getWidth();
	        // The comparisons are strict, so a touch exactly on an edge counts as outside.
	        if (event.getX() > left && event.getX() < right 
	        		&& event.getY() > top && event.getY() < bottom) { 
	        	// 点击的是输入框区域，保留点击EditText的事件 
	        	return false;
	        } else {
	        	return true;
	        }
	    } 
	    // Null or non-EditText views never ask to hide the keyboard.
	    return false;
	}
	
	public static void showSoftInput(Context atyContext){
		InputMethodManager imm = (InputMethodManager) atyContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state, so calling it while the keyboard is shown hides
		// it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static void closeSoftInput(Context atyContext){
		InputMethodManager imm = (InputMethodManager) atyContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The cast throws ClassCastException for a non-Activity context, and with no focused view
		// nothing is hidden.
		if(imm!=null && ((Activity)atyContext).getCurrentFocus()!= null){
			imm.hideSoftInputFromWindow(((Activity)atyContext).getCurrentFocus().getWindowToken(),
                       InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
}
