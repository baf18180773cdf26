/*
 * Forwards Android click, item-click and focus-change callbacks to methods of a handler object,
 * which are found by name through reflection each time an event fires. A listener is built with
 * the handler, and then the method names are set through the chained click, itemClick and
 * focusChange calls. Each callback looks up its method with a fixed parameter list, invokes it
 * with the event's own arguments, and drops the result. Lookup and invocation failures are logged
 * through ERR and otherwise ignored, so a wrong name never breaks the event.
 */
package leaf.mo.extend.view.assist;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import leaf.mo.extend.exception.ViewLeafException;
import leaf.mo.utils.ERR;

public class ViewEventListener implements View.OnClickListener, AdapterView.OnItemClickListener,
		View.OnFocusChangeListener {

	/**
	 * The object whose methods receive the events; while it is null, every callback does nothing
	 * and returns null.
	 */
	private Object handler;
	private String clickMethod;
	private String itemClickMethod;
	private String focusChangeMethod;

	public ViewEventListener(Object handler) {
		this.handler = handler;
	}

	/**
	 * Each setter returns this so a listener can be built in one chain, e.g. new
	 * ViewEventListener(activity).click("onSave"); a name that is never set stays null.
	 */
	public ViewEventListener click(String clickStr) {
		clickMethod = clickStr;
		return this;
	}

	public ViewEventListener itemClick(String itemClickStr) {
		itemClickMethod = itemClickStr;
		return this;
	}

	public ViewEventListener focusChange(String focusChangeStr) {
		focusChangeMethod = focusChangeStr;
		return this;
	}

	@Override
	public void onClick(View v) {
		invokeClickMethod(handler, clickMethod, v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		invokeItemClickMethod(handler, itemClickMethod, parent, view, position, id);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		invokeFocusChangeMethod(handler, focusChangeMethod, v, hasFocus);
	}

	private static Object invokeClickMethod(Object handler,
			String methodName, Object... params) {
		Object object = null;
		if (null != handler) {
			try {
				// Only methods declared on the handler's own class with exactly one View parameter
				// match; an unknown name, a null name or an inherited method makes the lookup
				// throw, and the general catch below logs it.
				Method method = handler.getClass().getDeclaredMethod(
						methodName, View.class);
				if (null != method) {
					object = method.invoke(handler, params);
				} else {
					throw new ViewLeafException("no such method:" + methodName);
				}
			} catch (InvocationTargetException e) {
				// Unwraps the exception thrown inside the handler's method so that its own trace
				// is logged, not the reflection wrapper.
				ERR.printStackTrace(e.getTargetException());
			} catch (Exception e) {
				ERR.printStackTrace(e);
			}
		}
		return object;
	}

	private static Object invokeItemClickMethod(Object handler,
			String methodName, Object... params) {
		Object object = null;
		if (null != handler) {
			try {
				// The signature must be exactly (AdapterView, View, int, long), in that order, to
				// match the arguments onItemClick passes through.
				Method method = handler.getClass().getDeclaredMethod(
						methodName, AdapterView.class, View.class, int.class,
						long.class);
				if (null != method) {
					object = method.invoke(handler, params);
				} else {
					throw new ViewLeafException("no such method:" + methodName);
				}
			} catch (InvocationTargetException e) {
				ERR.printStackTrace(e.getTargetException());
			} catch (Exception e) {
				ERR.printStackTrace(e);
			}
		}
		return object;
	}

	private static Object invokeFocusChangeMethod(Object handler,
			String methodName, Object... params) {
		Object object = null;
		if (null != handler) {
			try {
				Method method = handler.getClass().getDeclaredMethod(
						methodName, View.class, boolean.class);
				if (null != method) {
					object = method.invoke(handler, params);
				} else {
					throw new ViewLeafException("no such method:" + methodName);
				}
			} catch (InvocationTargetException e) {
				ERR.printStackTrace(e.getTargetException());
			} catch (Exception e) {
				ERR.printStackTrace(e);
			}
		}
		return object;
	}

}
