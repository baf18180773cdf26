/*
 * Resolves a file reference to a local path, downloading remote files on a single background
 * thread and delivering the result on the thread that called loadFile. Each download's Future is
 * recorded so that stopThreadpPool can cancel everything outstanding; startThreadpPool only clears
 * those records.
 */
package com.cloud.app.utils;

import android.os.Handler;
import android.os.Message;

import com.cloud.app.assist.CloudFIleGetNET;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import leaf.mo.utils.ERR;

public class CloudFileLoader {

    private File cacheFile;

    /**
     * A url counts as local when a file already exists at that exact path.
     */
    private boolean isNative(String url) {

        File file = new File(url);

        return file.exists();


    }

    /**
     * There is one worker thread, so downloads run one at a time in submission order.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(1);
    ArrayList<Future> tempTask = new ArrayList<Future>();

    public CloudFileLoader(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    /**
     * Returns url for a local file, the extension-less name when a cached file of that name exists
     * under cacheFile, and null otherwise. In the null case a download starts only if
     * onFileLoaderDownload() returns true, and the downloaded path is later passed to
     * onFileLoader. Example: for a remote .../img/a.png the cache entry checked is cacheFile/a.
     */
    public String loadFile(final String url, final FileCallBack mCallBack) {
        final boolean isNative = isNative(url);
        String tempSubUrl = url.substring(url.lastIndexOf("/") + 1);
        int indexOF = tempSubUrl.lastIndexOf(".");

        final String subUrl = tempSubUrl.substring(0, indexOF);// 去掉后缀的文件名
        // Bound to the calling thread's Looper, so loadFile must run on a thread that has one; the
        // callback then runs on that thread, not on the pool thread.
        Handler mHander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mCallBack.onFileLoader((String) msg.obj, isNative);
            }
        };


        String path = url;
        if (!isNative) {
            File file = new File(cacheFile, subUrl);
            if (!file.exists()) {

                if (mCallBack.onFileLoaderDownload()) {


                    Future<?> submit = mThreadPool.submit(new Runnable() {

                        @Override
                        public void run() {
                            try {
                               String path = CloudFIleGetNET.getFile2NET(url, cacheFile.getPath(), false);
                               Message msg = mHander.obtainMessage();
                               msg.obj = path;
                               mHander.sendMessage(msg);

                            } catch (Exception e) {
                                ERR.printStackTrace(e);
                            }

                        }
                    });
                    tempTask.add(submit);
                }
                return null;


            } else {
                return subUrl;
            }
        }
        return path;
    }

    /**
     * 停止所有任务
     */
    public void stopThreadpPool() {
        if (mThreadPool != null) {
            // Cancels with interruption; the records are kept until startThreadpPool clears them.
            for (Future temp : tempTask) {
                temp.cancel(true);
            }

        }
    }

    /**
     * 清空任务记录
     */
    public void startThreadpPool() {
        tempTask.clear();
    }

    public interface FileCallBack {
        /**
         * 返回地址（网络地址则下载后返回本地地址）
         * @param fileUrl
         */
        public void onFileLoader(String fileUrl, boolean isNative);

        public boolean onFileLoaderDownload();
    }
}
