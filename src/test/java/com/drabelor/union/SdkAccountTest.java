/*
 * Checks how the activity's account, payment, exit, lifecycle and channel calls reach the SDK, and
 * what they send back to Unity. The SDK singleton's fields set up each case. account is the
 * signed-in user. supportedFuncs and supportedApis decide which optional functions answer. calls
 * records what was invoked; drain returns it joined by newlines and clears it.
 */
package com.drabelor.union;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.ssjj.fnsdk.core.FNInfo;
import com.ssjj.fnsdk.core.SsjjFNParams;
import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.ssjj.fnsdk.core.SsjjFNSpecial;
import com.ssjj.fnsdk.core.SsjjFNSpecialAdapter.MomoUserInfo;
import com.ssjj.fnsdk.core.entity.SsjjFNProduct;
import com.ssjj.fnsdk.core.entity.SsjjFNUser;
import com.ssjj.fnsdk.core.share.FNShare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SdkAccountTest extends UnityTestCase {

	final SsjjFNSDK sdk = SsjjFNSDK.getInstance();

	/**
	 * Builds params from alternating key and value arguments; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	static SsjjFNParams p(String... kv) {
		SsjjFNParams p = new SsjjFNParams();
		for (int i = 0; i < kv.length; i += 2) {
			p.add(kv[i], kv[i + 1]);
		}
		return p;
	}

	static String loginLines(String name, String uid, String ext) {
		// Every login sends package info, then the user name, then LoginComplete with uid, ext and
		// the three id fields, joined by |@#.
		return "Game.BackPackageInfo(1.0|1|@#true|@#ch7)\nGame.BackUserName(" + name + ")\nGame.LoginComplete(" + uid + "|@#" + ext + "|@#raw1|@#tag1|@#pid1)";
	}

	// Login messages, BackDeviceInfo checked and dropped.
	String sentLogin() {
		String s = sent();
		String device = "Game.BackDeviceInfo(" + Build.PRODUCT + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|";
		assertTrue(s, s.contains(device));
		// Device info holds build-dependent values, so it is checked by prefix and then removed.
		return s.replaceAll("Game\\.BackDeviceInfo\\([^)]*\\)\n", "");
	}

	@Test
	public void loginLogoutAndSwitch() {
		sent();
		activity.login();
		// With no account signed in, login reports an error instead of user details.
		assertEquals("Game.LoginError(no account signed in)", sent());

		sdk.supportedFuncs.add("showPlatformExitDialog");
		// These fields appear in the package-info and LoginComplete lines that loginLines expects.
		FNInfo.syChannel = "ch7";
		FNInfo.rawFNPid = "raw1";
		FNInfo.rawFNPTag = "tag1";
		FNInfo.fnPid = "pid1";
		sdk.account = new SsjjFNUser("Hero", "u1", "e1");
		activity.login();
		assertEquals(loginLines("Hero", "u1", "e1"), sentLogin());

		sdk.account = new SsjjFNUser("Ann", "u2", "e2");
		// Clears earlier calls, so the next check sees only what logout causes.
		drain(sdk.calls);
		activity.logout();
		String ann = loginLines("Ann", "u2", "e2"), out = "Game.LoginOutSuccess(注销成功)\n" + ann;
		// Logout reports success and then signs in again, which sends the new account's login
		// lines.
		assertEquals(out, sentLogin());
		assertEquals("logout\nlogin", drain(sdk.calls));

		// Without switchUser support, switching goes through plain logout and login calls.
		activity.switchUser();
		sent();
		assertEquals("logout\nlogin\nlogin", drain(sdk.calls));

		sdk.supportedFuncs.add("switchUser");
		activity.switchUser();
		// With support, switchUser is called directly and the current user's login lines follow.
		assertEquals(out + "\n" + ann, sentLogin());
		assertEquals("switchUser\nlogin", drain(sdk.calls));
	}

	void pay(String callbackInfo) {
		activity.koutou("Gem", "60 gems", "6", "2", 10, "g60", "gem", "s1", "Hero", "r1", "9", callbackInfo);
	}

	@Test
	public void koutouPaysWithLastUid() {
		sdk.account = new SsjjFNUser("Hero", "u1", "e1");
		activity.login();
		sent();
		pay("cb1");
		// A payment the SDK does not mark as paid sends nothing to Unity.
		assertEquals("", sent());
		SsjjFNProduct p = sdk.lastProduct;
		// The uid comes from the last login, and each argument lands in one product field, in
		// order.
		assertEquals("u1,Gem,60 gems,6,2,10,g60,gem,s1,Hero,r1,9,cb1", String.join(",", p.uid, p.productName, p.productDesc,
				p.price, p.productCount, "" + p.rate, p.productId, p.coinName, p.serverId, p.roleName, p.roleId, p.level, p.callbackInfo));

		sdk.paid = true;
		// UpdateUid replaces the uid used for later payments.
		activity.UpdateUid("u9");
		pay("cb2");
		// Once paid, the callback info is echoed to Unity.
		assertEquals("Game.FnSdkPaySuccess(cb2)", sent());
		assertEquals("u9", sdk.lastProduct.uid);
	}

	void exitBy(boolean platform) {
		if (platform) {
			sdk.supportedFuncs.add("showPlatformExitDialog");
		}
		activity.showExitDialog();
		idle();
		// The platform dialog is called only when supported, yet the local confirm dialog is shown
		// in both cases.
		assertEquals(platform, sdk.calls.contains("showPlatformExitDialog"));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming must reach SDK exit, init and release the share module, finish the activity
		// and kill the process.
		assertTrue(sdk.calls.contains("exit"));
		assertEquals(Arrays.asList("init", "release"), FNShare.getInstance().calls);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void exitFromLocalDialog() {
		exitBy(false);
	}

	@Test
	public void exitFromPlatformDialog() {
		exitBy(true);
	}

	@Test
	public void sdkFunctionsAnswerUnity() {
		sent();
		drain(sdk.calls);
		activity.setOauth("{o}");
		// The second argument is split on @@@@ into alternating keys and values for
		// createShareImage.
		activity.mergePhoto("/m.png", "a@@@@1@@@@b@@@@2");
		activity.uploadImg("/a.png", "l");
		// With no uploadImage result, the failure callback carries the SDK's message and the path.
		assertEquals("Game.SetOauthSucceedCallback(succeed)\nGame.UploadImgFaildCallback(unsupported: uploadImage|@#/a.png)", sent());
		assertEquals("setOauthData {o}\ninvoke createShareImage " + p("a", "1", "b", "2") + "\ninvoke uploadImage {imagePath=/a.png}",
				drain(sdk.calls));
		sdk.invokeResults.put("uploadImage", p("url", "http://u"));
		activity.uploadImg("/a.png", "l");
		activity.checkUpdate();
		// A url result makes the upload succeed, and checkUpdate reports no new version.
		assertTrue(sent().startsWith("Game.UploadImgSucceedCallback(http://u|@#/a.png)\nGame.FnSdkNotNewVersion("));

		sdk.supportedFuncs.addAll(Arrays.asList("showBBS", "switchUser"));
		activity.initSupportFuncCallBackUnity();
		// Each function name is followed by whether it is supported, in name order, all joined by
		// the character with code 1.
		assertEquals(("Game.FnSdkInitSupprotFunction(hideFloatBar~false~logout~false~showBBS~true~showFloatBar~false~"
				+ "showGameCenter~false~showPlatformExitDialog~false~showUserCenter~false~switchUser~true)").replace('~', '\1'), sent());

		List<String> special = SsjjFNSpecial.getInstance().calls;
		// The value of rawFNPid picks which special function userSupports invokes; only the name
		// pattern is checked.
		FNInfo.rawFNPid = "274";
		activity.userSupports();
		assertTrue(special.get(0).matches("invoke \\w+SenselessAccountSetFunc null"));
		FNInfo.rawFNPid = "275";
		activity.userSupports();
		assertTrue(special.get(1).matches("invoke \\w+AssiSupportFunc \\{\\w+_api_assi_funcs=3001\\}"));
	}

	@Test
	public void logsAndPagesReachSdk() {
		drain(sdk.calls);
		activity.logLoginFinish("u1");
		activity.logSelectServer("9", "Hero", "s1");
		activity.logCreateRole("r1", "Hero", "s1", "One");
		activity.logEnterGame("r1", "Hero", "9", "s1", "One");
		activity.logRoleLevel("10", "s1");
		activity.showUserCenter();
		activity.showBBS();
		activity.showGameCenter();
		activity.showFloatBar();
		activity.hideFloatBar();
		// Log and page calls pass their arguments to the SDK comma-joined and in order.
		assertEquals("logLoginFinish u1\nlogSelectServer 9,Hero,s1\nlogCreateRole r1,Hero,s1,One\nlogEnterGame r1,Hero,9,s1,One\n"
				+ "logRoleLevel 10,s1\nshowUserCenter\nshowBBS\nshowGameCenter\nshowFloatBar\nhideFloatBar", drain(sdk.calls));
		activity.ucUpdateRoleInfo("r1", "Hero", "9");
		assertEquals("invoke ucUpdateRoleInfo " + p("roleId", "r1", "roleName", "Hero", "roleLevel", "9"),
				drain(SsjjFNSpecial.getInstance().calls));
	}

	// Each extra's name is also its API's name.
	static final String EXTRAS = "qihooRegRealName qihooQueryAntiAddiction ucShowVipPage momoGetUserInfo momoGetShareWithUiItent"
			+ " momoShareToFeed momoShareToFriend momoShowUserCenterLogo momoHideUserCenterLogo momoShowUserCenter momoFeedback momoGetFriendList";

	/**
	 * Calls momoGetUserInfo with an argument, then every no-argument extra by reflection, so a
	 * renamed method fails here.
	 */
	void extras() throws Exception {
		activity.momoGetUserInfo("f7");
		for (String m : EXTRAS.split(" ")) {
			MainActivity.class.getMethod(m).invoke(activity);
		}
		idle();
	}

	@Test
	public void channelExtrasOnlyWhereSupported() throws Exception {
		SsjjFNSpecial special = SsjjFNSpecial.getInstance();
		extras();
		// With no API supported, none of the extras reaches the SDK or opens a dialog.
		assertEquals("", drain(special.calls));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		special.supportedApis.addAll(Arrays.asList(EXTRAS.split(" ")));
		special.results.put("momoGetFriendList", new ArrayList<>(Arrays.asList(new MomoUserInfo("Ann"), new MomoUserInfo("Bob"))));
		extras();
		assertEquals("momoGetUserInfo f7", special.calls.get(0));
		// Every extra is called once, in the list's order.
		assertEquals("momoGetUserInfo " + EXTRAS, String.join(" ", special.calls.stream().map(c -> c.split(" ")[0]).toArray(String[]::new)));
		// the friend list comes last
		assertEquals("Ann\nBob\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void lifecycleReachesSdk() {
		activity.onNewIntent(new Intent("x"));
		activity.onActivityResult(7, 3, null);
		controller.pause().stop().destroy();
		// Lifecycle callbacks are forwarded in the order they happen, after the init, start and
		// resume from setup.
		assertEquals("init\nonStart\nonResume\nonNewIntent Intent { act=x }\nonActivityResult 7,3,null\nonPause\nonStop\nonDestroy", drain(sdk.calls));
	}
}
