package leaf.mo.extend.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于findViewById、以及View事件的绑定。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface ViewInject {
	/**
	 * find controller with id
	 *
	 * @return R.id.XXX
	 */
	int id();

	/**
	 * bind click event
	 *
	 * @return method name
	 */
	String click() default "";

	/**
	 * bind ListView or other item click event
	 *
	 * @return method name
	 */
	String itemClick() default "";

	/**
	 * bind changed focus event
	 *
	 * @return method name
	 */
	String focusChange() default "";

}
