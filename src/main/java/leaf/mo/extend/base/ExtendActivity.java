/*
 * Base activity that builds each screen in a fixed order from onCreate: layout from getLayoutID,
 * field injection, setupViews, then initialized. Because of this order, injected views can be used
 * in both hooks. The back key goes to backKeyDown, which by default calls defaultFinish; a
 * subclass overrides either one to stop or change closing. Helpers show short or long toasts and
 * start activities by class, with extras or for a result.
 */
package leaf.mo.extend.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import leaf.mo.extend.view.assist.ViewInjector;

/**
 * 基础Activity：布局、@ViewInject注入、setupViews → initialized，返回键处理，Toast与跳转。
 */
public abstract class ExtendActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preliminary();
	}

	/**
	 * 初始化：设置布局、注入View、setupViews()、initialized()
	 */
	protected void preliminary() {
		// Injection searches the decor view, so the layout has to be set first, or the views it
		// looks for would not exist yet.
		setContentView(getLayoutID());
		initInjectedView();
		setupViews();
		initialized();
	}

	/**
	 * @return 布局资源id
	 */
	protected abstract int getLayoutID();

	/**
	 * 初始化静态View
	 */
	protected abstract void setupViews();

	/**
	 * 初始化数据
	 */
	protected abstract void initialized();

	/**
	 * Binds the @ViewInject fields of this class and its superclasses up to ExtendActivity; the
	 * named handlers must be declared on the concrete class (see ViewEventListener).
	 */
	private void initInjectedView() {
		ViewInjector.inject(this, ExtendActivity.class, getWindow().getDecorView());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Any other key goes to the platform handler. The back key goes only to backKeyDown,
			// whose return value tells the platform whether the key was consumed.
			return backKeyDown();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回键按下，默认关闭窗口
	 */
	protected boolean backKeyDown() {
		defaultFinish();
		return true;
	}

	/**
	 * 关闭窗口
	 */
	public void defaultFinish() {
		finish();
	}

	public void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void startActivityForResult(Class<?> cls, int requestCode) {
		startActivityForResult(new Intent(this, cls), requestCode);
	}

	public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

}
