/*
 * Push-to-talk button: pressing starts a recording into the app's voice folder, and releasing
 * stops it and reports the file and its length in whole seconds. A cancelled gesture deletes the
 * file instead. The optional listener is told of the start, the result, a length out of range, or
 * a cancel, and a null check guards each call.
 */
package com.cloud.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.cloud.app.assist.CloudFilePath;
import com.cloud.app.control.CloudApplication;

import leaf.mo.utils.LL;
import leaf.mo.utils.MediaRecorderTool;

public class RecordButton extends Button {

    public interface OnRecordListener {

        void onRecordStart();

        void onRecordEnd(String uri, int recordTime);

        void onRecordLengthErr(boolean isTooLong);

        void onRecordErr();
    }

    private boolean isRecord = false;
    private MediaRecorderTool recorder;
    private OnRecordListener mListener;

    private long startTime = -1;
    private long endTime = -1;

    public RecordButton(Context context) {
        super(context);
        init(context);
    }

    public RecordButton(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public RecordButton(Context context,
                        AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }
    private void init(Context context) {
        setText("按住  说话");
        // The application context must be a CloudApplication, or the cast fails when the button is
        // built.
        CloudFilePath cFilePath = ((CloudApplication)context.getApplicationContext()).cFilePath;
        String voiceFolder = cFilePath.basePath + "/voice";

        recorder = new MediaRecorderTool(voiceFolder, false);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:// Pressed
                    setText("松开  发送");

                    recorder.play();
                    isRecord = true;
                    if (mListener != null)
                        mListener.onRecordStart();
                    startTime = System.currentTimeMillis();
                    break;
                // A cancelled gesture, for example when a parent view takes over the touch,
                // discards the current recording and reports it as an error.
                case MotionEvent.ACTION_CANCEL:
                    setText("按住  说话");

                    recorder.deleteNowFile();
                    isRecord = false;
                    if (mListener != null)
                        mListener.onRecordErr();
                    break;
                case MotionEvent.ACTION_UP:
                    setText("按住  说话");


                    recorder.stop();
                    endTime = System.currentTimeMillis();
                    // Adds 700 ms before truncating to seconds: holding for 1.4 s gives 2100/1000
                    // = 2 and is accepted, 1.2 s gives 1 and is rejected, and 59.4 s gives 60 and
                    // counts as too long.
                    int voiceLength = (int) ((endTime + 700 - startTime) / 1000);
                    isRecord = false;
                    // Only lengths of 2 to 59 are reported; shorter or longer recordings are deleted.
                    if (voiceLength > 1 && voiceLength <= 59) {// 超过一秒

                        if (mListener != null)
                            mListener.onRecordEnd(recorder.getFilePath(), voiceLength);
                    } else {//一秒内或超过59秒
                        recorder.deleteNowFile();
                        if (mListener != null)
                            mListener.onRecordLengthErr( voiceLength > 59);
                    }

                    break;
            }
        } catch (Exception e) {
            LL.e("RECORD---ERR:" + e.toString());

        }
        // Returning true for every event keeps the following move and up events coming to this
        // view. The Button's own touch handling is bypassed, so no click is performed.
        return true;

    }

    public void setOnRecordListener(OnRecordListener recordEndListener) {
        this.mListener = recordEndListener;
    }

    public boolean isRecord() {
        return isRecord;
    }

}
