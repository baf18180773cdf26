/*
 * Dialog with no title bar and a transparent window background. Callers can set the window size,
 * and the back key can be made to do nothing.
 */
package leaf.mo.extend.view.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * 自定义对话框：无标题、透明窗口背景，可设置大小，可屏蔽返回键。
 */
public class LeafDialog extends Dialog {

	/** true：返回键不关闭对话框 */
	private boolean neglectBackKey = false;

	public LeafDialog(Context context) {
		super(context);
		// The title feature has to be requested before any content is set, which is why it happens
		// here in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 设置窗口宽高（可为LayoutParams.WRAP_CONTENT / MATCH_PARENT）
	 */
	public void setScreen(int width, int height) {
		// Changes the current window attributes in place and writes them back; passing
		// WRAP_CONTENT or MATCH_PARENT works as well as pixels.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.height = height;
		getWindow().setAttributes(params);
	}

	/**
	 * @param neglectBackKey true：忽略返回键
	 */
	public void setNeglectBackKey(boolean neglectBackKey) {
		this.neglectBackKey = neglectBackKey;
	}

	@Override
	public void onBackPressed() {
		// When neglectBackKey is true the press is swallowed, so the dialog is neither cancelled
		// nor dismissed.
		if (!neglectBackKey) {
			super.onBackPressed();
		}
	}

}
