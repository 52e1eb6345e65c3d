/*
 * Checks the share functions. Plain shares are passed to FNShare, share assets are copied out of
 * the app's assets, and getShareUrl saves a QR image and later merges the downloaded icon into it.
 * A local HttpServer serves the icon, and a latch holds its reply back. That lets the test check
 * the saved image both before and after the icon arrives.
 */
package com.drabelor.union;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;

import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.ssjj.fnsdk.core.share.FNShare;
import com.ssjj.fnsdk.core.share.FNShareItem;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkShareTest extends UnityTestCase {

	static Bitmap square(int size, int color) {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	static byte[] png(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Asserts the pixel is near the colour (JPEG is lossy). */
	static void near(int color, Bitmap b, int x, int y) {
		// Sums the absolute differences of the blue, green and red bytes and ignores alpha; a
		// total under 40 passes.
		int p = b.getPixel(x, y), d = 0;
		for (int s = 0; s < 24; s += 8) {
			d += Math.abs((p >> s & 255) - (color >> s & 255));
		}
		assertTrue(Integer.toHexString(p) + " at " + x + "," + y, d < 40);
	}

	static Bitmap decode(File f) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	String item() {
		FNShareItem i = FNShare.getInstance().lastItem;
		// Nulls become empty strings, so a missing field shows as an empty slot.
		return String.join(",", i.title, i.desc, i.link, i.thumbPath, i.imagePath, i.text, i.shareTo).replace("null", "");
	}

	@Test
	public void sharesReachFnShare() {
		FNShare.getInstance().surportList.addAll(Arrays.asList("p1", "p2"));
		activity.shareLink("T", "D", "http://l", "/t.png");
		// Every share targets the whole supported list, here p1 and p2.
		assertEquals("T,D,http://l,/t.png,,,p1,p2", item());
		activity.shareImg("/i.png");
		assertEquals(",,,,/i.png,,p1,p2", item());
		activity.shareImgWithText("/j.png", "hi");
		assertEquals(",,,,/j.png,hi,p1,p2", item());
	}

	@Test
	public void assetsAreCopied() throws Exception {
		byte[] bg = activity.getAssets().open("prefabs/share/share_bg.png").readAllBytes();
		File root = activity.getCacheDir();
		// Share assets are copied into a share folder under the given root.
		activity.loadShareConfig("u1", "r1", "Hero", "9", "s1", "One", root.getPath());
		assertArrayEquals(bg, Files.readAllBytes(new File(root, "share/share_bg.png").toPath()));
		assertTrue(SsjjFNSDK.getInstance().calls.contains("invoke loadShareConfig "
				+ SdkAccountTest.p("uid", "u1", "roleId", "r1", "roleName", "Hero", "roleLevel", "9", "serverId", "s1", "serverName", "One")));

		MainActivity.copyFileFromAssets(activity, "prefabs/share/share_bg.png", "/bg.png");
		// A destination starting with / is taken relative to external storage, not the filesystem
		// root.
		assertArrayEquals(bg, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "bg.png").toPath()));
	}

	@Test
	public void shareUrlMergesIconAndSaves() throws Exception {
		CountDownLatch go = new CountDownLatch(1);
		byte[] icon = png(square(8, Color.RED));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon.png", ex -> {
			try {
				// Holds the icon reply until the latch opens, so the first save happens without
				// the icon.
				go.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.sendResponseHeaders(200, icon.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(icon);
			}
		});
		server.start();
		try {
			String iconUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
			// QR data arrives as a Base64 PNG, here a plain white 40-pixel square.
			String qr = Base64.encodeToString(png(square(40, Color.WHITE)), Base64.DEFAULT);
			SsjjFNSDK.getInstance().invokeResults.put("getShareUrl",
					SdkAccountTest.p("url", "http://s", "qrdata", qr, "iconurl", iconUrl, "title", "T", "desc", "D"));
			File path = new File(activity.getCacheDir(), "qr.jpg");
			sent();
			activity.getShareUrl("u1", "r1", "Hero", "9", "s1", "One", "cb", path.getPath(), "0.5");
			String msg = "Game.GetShareUrl(http://s|@#" + iconUrl + "|@#T|@#D)";
			// Unity hears of the share URL at once, and the file already holds the QR image
			// without the icon.
			assertEquals(msg, sent());
			near(Color.WHITE, decode(path), 20, 20);

			go.countDown();
			long end = System.currentTimeMillis() + 10000;
			// The icon arrives on another thread, so the loop waits until a message appears or ten
			// seconds pass.
			while (UnityPlayer.messages.isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				idle();
			}
			// After merging, the same message is sent again.
			assertEquals(msg, sent());
			Bitmap merged = decode(path);
			// The red icon now covers the middle, reaching x 12, while x 7 near the edge stays
			// white.
			near(Color.RED, merged, 20, 20);
			near(Color.RED, merged, 12, 20);
			near(Color.WHITE, merged, 7, 20);

			// DCIM exists on a device; saveToMedia makes only Camera
			new File(Environment.getExternalStorageDirectory(), "DCIM").mkdir();
			activity.saveToMedia(path.getPath());
			// The saved copy carries the fixed name dcxb_qr_code.jpg and the merged icon.
			File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/dcxb_qr_code.jpg");
			assertTrue(saved.exists());
			near(Color.RED, decode(saved), 20, 20);
		} finally {
			// Opening the latch again lets a blocked handler finish, so the server can stop.
			go.countDown();
			server.stop(0);
		}
	}

	@Test
	public void qrCodeIcon() {
		Bitmap bg = square(20, Color.WHITE);
		Bitmap fg = square(4, Color.RED);
		Bitmap merged = MainActivity.addQRCodeIcon(bg, fg);
		near(Color.RED, merged, 10, 10);
		near(Color.RED, merged, 7, 11);
		near(Color.WHITE, merged, 6, 10);
		near(Color.WHITE, merged, 10, 12);
		// Merging draws into a new bitmap; the background passed in stays white.
		near(Color.WHITE, bg, 10, 10);
		near(Color.RED, MainActivity.addQRCodeIcon(bg, fg, 1f), 0, 0);
		// A null background gives null. A null icon, or a scale of zero or above one, returns the
		// background itself.
		assertNull(MainActivity.addQRCodeIcon(null, fg, 0.5f));
		assertSame(bg, MainActivity.addQRCodeIcon(bg, null, 0.5f));
		assertSame(bg, MainActivity.addQRCodeIcon(bg, fg, 0f));
		assertSame(bg, MainActivity.addQRCodeIcon(bg, fg, 1.01f));
	}
}
