/*
 * Runs a screenless activity that gets an image for the caller and returns RESULT_OK or
 * RESULT_CANCELED. The IS_PHOTO extra picks between the camera and a gallery picker.
 * onActivityResult turns the returned Uri into a file path and, for camera shots, first writes a
 * scaled and rotated copy there. It then sends the path to the system crop action. The file
 * "_temp.jpg" in the disk cache directory is shared by both steps: it first receives the camera
 * shot, and later the 480x480 crop overwrites it.
 */
package com.cloud.specialse.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cloud.app.utils.PhotoSelectedTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;

public class UpdateHeadImage extends Activity {
	private static final int PICTRUE_REQUEST = 2454;//选择图库
	private static final int CAMERA_REQUEST = 39265;//拍照
	private static final int CROP_REQUEST = 2455;//裁剪

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated while an earlier request is
		// still pending, so starting another camera or picker here would open a second one.
		if (savedInstanceState == null) {
			init();
		}
	}

	private void init() {
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			Intent intent = new Intent();
			if (bundle.getBoolean("IS_PHOTO", false)) {
				File dir = new File(AppTool.getDiskCacheDir(getApplicationContext()));
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The camera writes its full-size output to this fixed name, so each new shot
				// replaces the previous one.
				File f = new File(dir, "_temp.jpg");
				Uri u = Uri.fromFile(f);

				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, CAMERA_REQUEST);
			} else {
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, PICTRUE_REQUEST);
			}
		} else {
			// With no extras there is nothing to choose from, so the caller gets a cancel straight
			// away.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == PICTRUE_REQUEST || requestCode == CAMERA_REQUEST){
			if(resultCode == RESULT_OK){
				try {
					File f = null;
					Uri uri ;
					if(requestCode == PICTRUE_REQUEST){
						uri = data.getData();
					}else{
						f = new File(AppTool.getDiskCacheDir(getApplicationContext()) + "/_temp.jpg");
						// The camera was given EXTRA_OUTPUT, so the photo is in _temp.jpg rather
						// than in data. It is inserted into the MediaStore to get a content Uri
						// that judgeUri can handle in the same way as a gallery pick.
						String path = MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), null, null);
						uri = Uri.parse(path);
					}
					if(uri == null){
						LL.d("未选择图片");
						return ;
					}
					// The result is used as a plain filesystem path by both writeSuitedImage and
					// crop. A null or empty result ends in cancel.
					String path = PhotoSelectedTools.judgeUri(this,uri);
					if(!TextUtils.isEmpty(path)){
						// For camera shots, the copy at path is replaced with the scaled, rotated
						// image before cropping, so the crop starts from an upright picture.
						if(requestCode == CAMERA_REQUEST && f != null){
							writeSuitedImage(f,path);
						}
						crop(path);
						return ;
					}
				} catch (Exception e) {
					ERR.printStackTrace(e);
				}

			}
		}
		else if(requestCode == CROP_REQUEST){
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
				finish();
				return ;
			}
		}
		// Reached on cancel, on an unknown request code, on an empty path or after a caught
		// exception; every one of these ends the activity as cancelled.
		setResult(RESULT_CANCELED);
		finish();
	}


	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 480x480 and written to _temp.jpg,
	 * which is where the caller finds the result after RESULT_OK.
	 */
	public void crop(String fileName) {
		String temp = AppTool.getDiskCacheDir(getApplicationContext()) + "/_temp.jpg" ;
		Uri imageUri = Uri.fromFile(new File(fileName));
		Uri outputUri = Uri.fromFile(new File(temp));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 480);//输出宽度
		intent.putExtra("outputY", 480);
		intent.putExtra("outputFormat","jpg");
		intent.putExtra("noFaceDetection", true);//不启用人脸识别
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, CROP_REQUEST);

	}

	/**
	 * 把原始图片按照标准的图片格式写到某个绝对路径
	 */
	private void writeSuitedImage(File originalImage, String path)
			throws IOException {
		// The image is sized with ImageTool.suitBitmap using 640 and 940, then rotated by the
		// degree that readPictureDegree reads from the same file.
		Bitmap bitmap = ImageTool.suitBitmap(originalImage.getAbsolutePath(), 640, 940);
		int degree=ImageTool.readPictureDegree(originalImage.getAbsolutePath());
		bitmap= ImageTool.rotaingImageView(degree, bitmap);
		InputStream ins = new ByteArrayInputStream(ImageTool.Bitmap2Bytes(bitmap));
		OutputStream os = new FileOutputStream(path);
		byte[] buff = new byte[1024];
		int hasRead = 0;
		// Copies the encoded bytes in 1024-byte chunks. read returns -1 once the array is used up,
		// which stops the loop.
		while ((hasRead = ins.read(buff)) > 0) {
			os.write(buff, 0, hasRead);
		}
		ins.close();
		os.close();
	}
}
