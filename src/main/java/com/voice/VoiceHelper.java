/*
 * Wraps one MediaRecorder and one MediaPlayer. startRecord writes AMR narrowband audio to a fresh
 * temp file in the cache dir, and stopRecord finishes the file and sends its path to Unity.
 * playAudio replaces any playback under way, and mVolume carries the last volume set into each new
 * player.
 */
package com.voice;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.drabelor.union.AndroidCallbackUnity;

import java.io.File;

/**
 * Records voice messages from the microphone into the cache dir and plays them back.
 */
public class VoiceHelper {

	private static final String TAG = VoiceHelper.class.getSimpleName();
	private final Context mContext;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private String mRecordPath;
	private float mVolume = 1f;

	public VoiceHelper(Context context)
	{
		mContext = context;
	}

	public void startRecord()
	{
		try {
			mRecordPath = File.createTempFile("voice", ".amr", mContext.getCacheDir()).getPath();
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mRecordPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.i(TAG, "startRecord failed: " + e);
			// A null recorder after a failed start makes the next stopRecord return without a
			// callback.
			mRecorder = null;
		}
	}

	/**
	 * Sends "RecordSucceedCallback" with the file's path, which Unity plays or sends.
	 */
	public void stopRecord()
	{
		if (mRecorder == null)
		{
			return;
		}
		try {
			// stop throws a RuntimeException when almost nothing was recorded or the recorder is
			// in the wrong state. The callback is then skipped, but the recorder is still released
			// below.
			mRecorder.stop();
			AndroidCallbackUnity.getInstance().Callback("RecordSucceedCallback", mRecordPath);
		} catch (RuntimeException e) {
			Log.i(TAG, "stopRecord failed: " + e);
		}
		mRecorder.release();
		mRecorder = null;
	}

	public void playAudio(String path)
	{
		// Releases the previous player first, so only one plays at a time.
		stopAudio();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			mPlayer.setVolume(mVolume, mVolume);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.i(TAG, "playAudio failed: " + e);
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void stopAudio()
	{
		if (mPlayer == null)
		{
			return;
		}
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
	}

	/** Volume from 0 to 1, for the playback under way and later ones. */
	public void SetVoiceVolume(float vol)
	{
		mVolume = vol;
		if (mPlayer != null)
		{
			mPlayer.setVolume(vol, vol);
		}
	}
}
