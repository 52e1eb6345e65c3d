/*
 * Runs the helpers through the activity under Robolectric and checks what reaches Unity through
 * sent(). The assertions read sent() as the Game.Method(message) lines since its previous call.
 * Location, camera, voice and the chat box each get one test, covering the normal path and its
 * edge cases. Native graphics mode lets real bitmaps be compressed and decoded.
 */
package com.drabelor.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest extends UnityTestCase {

	/**
	 * Builds a fix tagged with the GPS provider, holding only the given coordinates.
	 */
	private static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	@Test
	public void locationIsReportedAfterTheStart() {
		// No fix was cached when the activity started, so no location has been sent yet.
		assertFalse(started.contains("BackLocationInfo"));
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location(31.5, 121.25));
		// The second fix must be ignored: only the first fix after the start is sent.
		shadowOf(lm).simulateLocation(location(1, 2));
		assertEquals("Game.BackLocationInfo(31.5|@#121.25)", sent());

		// With a cached GPS fix, a newly set-up activity reports it at once instead of waiting.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(-33.75, 151.5));
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(sent().contains("Game.BackLocationInfo(-33.75|@#151.5)"));
	}

	@Test
	public void takePhotoSavesTheCameraPictureWhereAsked() {
		File file = new File(activity.getFilesDir(), "photo.jpg");
		activity.TakePhoto(file.getPath());
		IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

		Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		Intent data = new Intent().putExtra("data", picture);
		// A result with another request code and a cancelled result must both leave no file and no
		// message.
		activity.onActivityResult(capture.requestCode + 1, Activity.RESULT_OK, data);
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, data);
		assertFalse(file.exists());
		assertEquals("", sent());

		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, data);
		assertEquals("Game.TakePhotoSucceedCallback(" + file.getPath() + ")", sent());
		// Decoding the saved file shows that a real JPEG of the 8-pixel-wide picture was written.
		assertEquals(8, BitmapFactory.decodeFile(file.getPath()).getWidth());
	}

	@Test
	public void voiceIsRecordedAndPlayedAtTheVolumeSet() {
		activity.startRecord();
		activity.stopRecord();
		// The second stopRecord finds no recorder and must not send a second message.
		activity.stopRecord();
		// Pulls the recorded file's path out of Game.RecordSucceedCallback(path).
		String path = sent().replaceAll("^Game\\.RecordSucceedCallback\\((.*)\\)$", "$1");
		assertEquals(activity.getCacheDir(), new File(path).getParentFile());

		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		// Registers the path as 1000 ms of media, so the shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The volume set before playing must apply to the new player, and a change during playback
		// must apply at once.
		activity.SetVoiceVolume(0.5f);
		activity.playAudio(path);
		ShadowMediaPlayer player = players.get(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(0.5f, player.getLeftVolume(), 0f);
		activity.SetVoiceVolume(0.25f);
		assertEquals(0.25f, player.getRightVolume(), 0f);
		activity.stopAudio();
		// END means the player was released, not just stopped.
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	/**
	 * Returns the first EditText directly under the content frame, or null when no box is shown.
	 */
	private EditText inputBox() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof EditText) {
				return (EditText) content.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void showInputMethodShowsTheBoxAndSendsItsText() {
		activity.ShowInputMethod(10, 20, 16, "#FFFFFF", 1.5f, "#102030", 40);
		EditText box = inputBox();
		// 16 px times scale 1.5 gives 24 px.
		assertEquals(24f, box.getTextSize(), 0f);
		assertEquals(Color.WHITE, box.getCurrentTextColor());
		assertEquals(Color.parseColor("#102030"), ((ColorDrawable) box.getBackground()).getColor());
		assertEquals(40, ((InputFilter.LengthFilter) box.getFilters()[0]).getMax());
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		box.setText("hello");
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("Game.InputMethodCallback(hello)", sent());
		// Sending removes the box and hides the keyboard.
		assertNull(inputBox());
		assertFalse(shadowOf(imm).isSoftInputVisible());

		activity.ShowInputMethod(0, 0, 16, "#FFFFFF", 1, "#000000", 10);
		// The second call replaces the first box, and pausing the activity must take away whatever
		// box remains.
		activity.ShowInputMethod(0, 0, 16, "#FFFFFF", 1, "#000000", 10);
		controller.pause();
		assertNull(inputBox());
	}
}
