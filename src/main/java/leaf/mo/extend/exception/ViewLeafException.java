/*
 * Unchecked exception for failures while binding views or dispatching their events; it carries
 * only a message.
 */
package leaf.mo.extend.exception;

/**
 * View绑定、事件分发中的异常
 */
public class ViewLeafException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ViewLeafException(String msg) {
		super(msg);
	}

}
