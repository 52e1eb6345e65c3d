/*
 * Starts the camera with an image-capture intent and remembers the target path. When the activity
 * result comes back, it writes the returned bitmap there as a JPEG and tells Unity the path.
 * mainActivity must be set before onHandPhoto, and the host activity must forward its results to
 * onActivityResult.
 */
package com.drabelor.union;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileOutputStream;

/**
 * Takes a picture with the camera and saves it as a JPEG where Unity asked.
 */
public class PhotoHelper {

	private static final String TAG = PhotoHelper.class.getSimpleName();
	private static final int REQUEST_TAKE_PHOTO = 0x7a01;

	public static Activity mainActivity;
	private static String mFileName;

	public static void onHandPhoto(String fileName)
	{
		mFileName = fileName;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mainActivity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
	}

	/**
	 * Acts on the camera's own request code alone; a cancelled capture changes nothing.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_TAKE_PHOTO || resultCode != Activity.RESULT_OK || data == null)
		{
			return;
		}
		// The capture intent names no output file, so the result carries only the small bitmap in
		// the "data" extra.
		Bitmap photo = data.getParcelableExtra("data");
		try {
			FileOutputStream out = new FileOutputStream(mFileName);
			// Quality 100 is the highest JPEG setting; the success callback is sent only after the
			// stream closes without error.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			AndroidCallbackUnity.getInstance().Callback("TakePhotoSucceedCallback", mFileName);
		} catch (Exception e) {
			Log.i(TAG, "TakePhoto save failed: " + e);
		}
	}
}
