package leaf.mo.utils;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

public class MediaRecorderTool {

	private MediaRecorder recorder = null;
	private boolean isRecording = false;
	private String fileName;
	private String fileFolder;

	/**
	 * With root set, folder is appended to the external storage path, so it should begin with a
	 * separator; only the last directory level is created.
	 */
	public MediaRecorderTool(String folder, boolean root) {
		if (root) {
			fileFolder = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + folder;
		} else {
			fileFolder = folder;
		}
		File file = new File(fileFolder);
		if (!file.exists()) {
			file.mkdir();
		}

	}

	private void initMedia() {
		// The file is named by the current date string from StringTool, so two recordings made
		// with the same value overwrite each other.
		fileName = StringTool.getCurrentDate();
		try {
			recorder = null;
			recorder = new MediaRecorder();
			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					clearState();
				}
			});
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// Bit rate is given in bits per second, so 128000 is 128 kbps.
			recorder.setAudioEncodingBitRate(128000);
			recorder.setOutputFile(fileFolder + "/" + fileName);
		} catch (Exception e) {
			ERR.printStackTrace(e);
		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void play() {
		if (isRecording) {
			clearState();
		}
		try {
			initMedia();
			// Any failure in prepare or start is printed, then clearState stops and releases the
			// recorder.
			recorder.prepare();
			isRecording = true;
			recorder.start();
		} catch (Exception e) {
			ERR.printStackTrace(e);
			clearState();
		}
	}

	public void stop() {
		if (isRecording) {
			clearState();
		}
	}

	public String getFilePath() {
		return fileFolder + "/" + fileName;
	}

	public void deleteNowFile() {
		File file = new File(getFilePath());
		file.delete();
	}

	private void clearState() {
		isRecording = false;
		try {
			// Stop throws if no valid data was recorded; in that case the recorder is still
			// released and the field is cleared.
			recorder.stop();
			recorder.release();
		} catch (Exception e) {
			ERR.printStackTrace(e);
			if (recorder != null) {
				recorder.release();
			}
			recorder = null;
		}
	}

}
