package com.cloud.app.assist;

/**
 * 启动网络线程单例
 *
 */
public class NetAccessThread {
	private NetAccessThread(){}
	
	/**
	 * Holder idiom: INSTANCE is created on the first getInstance() call, and class initialization
	 * makes that creation happen only once.
	 */
	private static class SingletonHolder{
		private static final NetAccessThread INSTANCE = new NetAccessThread();
	}
	
	/**
	 * 获取实例
	 * @return
	 */
	public static final NetAccessThread getInstance(){
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * 启动网络访问线程
	 * @param rb
	 */
	public void startThread(Runnable rb) {
		// Each call starts a new, unpooled thread. Nothing here keeps or joins it.
		new Thread(rb).start();
	}
}
