package leaf.mo.extend.control;

/**
 * 调试开关：日志(LL)与异常堆栈(ERR)是否输出。
 * LL and ERR copy these flags once, when they are first loaded, so set them before either is used.
 */
public class LeafTestControl {

	/** 是否输出日志 */
	public static boolean isLog = true;

	/** 是否打印异常堆栈 */
	public static boolean isErr = true;

	/**
	 * Private, so the class only holds static switches and is never instantiated.
	 */
	private LeafTestControl() {

	}

}
