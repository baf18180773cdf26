package leaf.mo.extend.view.assist;

import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

/**
 * 按@ViewInject注入：找到View、赋给字段、绑定click/itemClick/focusChange事件（见ViewEventListener）。
 */
public class ViewInjector {

	private ViewInjector() {
	}

	/**
	 * Binds the @ViewInject fields declared on the handler's class and its superclasses up to (not
	 * including) stopClass to the views found under root; the handler receives the named events.
	 * A failure on one field is printed through ERR and the next field is still bound.
	 */
	public static void inject(Object handler, Class<?> stopClass, View root) {
		// Walks from the handler's own class upward, so @ViewInject fields in superclasses are
		// bound too. stopClass and its ancestors are skipped, and a null stopClass walks through
		// Object.
		Class<?> cls = handler.getClass();
		while (cls != null && cls != stopClass) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject == null) {
					continue;
				}
				try {
					View view = root.findViewById(viewInject.id());
					// This is needed for private fields. The field is assigned even when
					// findViewById returned null.
					field.setAccessible(true);
					field.set(handler, view);
					bindEvent(handler, view, viewInject);
				} catch (Exception e) {
					ERR.printStackTrace(e);
				}
			}
			cls = cls.getSuperclass();
		}
	}

	/**
	 * 绑定@ViewInject声明的事件
	 */
	private static void bindEvent(Object handler, View view, ViewInject viewInject) {
		// When no view has the id, the field has already been set to null and no listener is
		// bound.
		if (view == null) {
			return;
		}
		String click = viewInject.click();
		if (click.length() > 0) {
			view.setOnClickListener(new ViewEventListener(handler).click(click));
		}
		String itemClick = viewInject.itemClick();
		if (itemClick.length() > 0) {
			((AdapterView<?>) view).setOnItemClickListener(new ViewEventListener(handler).itemClick(itemClick));
		}
		String focusChange = viewInject.focusChange();
		if (focusChange.length() > 0) {
			view.setOnFocusChangeListener(new ViewEventListener(handler).focusChange(focusChange));
		}
	}

}
