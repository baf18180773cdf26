/*
 * Singleton that runs each given task on its own new thread, with no pooling or limit.
 */
package com.cloud.specialse.control.assist;

/**
 * 统一管理网络访问初始线程
 */
public class NetAccessThread {

    private NetAccessThread() {}

    public static final NetAccessThread getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class defers creating the instance until the first getInstance call.
     */
    private static class SingletonHolder {
        private static final NetAccessThread INSTANCE = new NetAccessThread();
    }

    public void startThread(Runnable p) {
        new Thread(p).start();
    }
}
