// Stand-in for the publisher's SDK (not served by any registry): records calls and answers from test hooks.
package com.ssjj.fnsdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ssjj.fnsdk.core.entity.SsjjFNProduct;
import com.ssjj.fnsdk.core.entity.SsjjFNUser;
import com.ssjj.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.ssjj.fnsdk.core.listener.SsjjFNExitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNInitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNPayListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUpdateListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUserListener;
import com.ssjj.fnsdk.core.share.FNShare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SsjjFNSDK
{
	private static final SsjjFNSDK instance = new SsjjFNSDK();

	// Test hooks.
	public final List<String> calls = new ArrayList<>();
	public final Map<String, SsjjFNParams> invokeResults = new HashMap<>();
	public final Set<String> supportedFuncs = new HashSet<>();
	public SsjjFNUser account = accountFromProperty();
	public boolean paid = false;
	public SsjjFNProduct lastProduct;

	private Activity activity;
	private SsjjFNUserListener userListener;

	public static SsjjFNSDK getInstance()
	{
		return instance;
	}

	// Sets all stand-in state back, for tests.
	public static void reset()
	{
		instance.calls.clear();
		instance.invokeResults.clear();
		instance.supportedFuncs.clear();
		instance.account = accountFromProperty();
		instance.paid = false;
		instance.lastProduct = null;
		instance.activity = null;
		instance.userListener = null;

		SsjjFNSpecial special = SsjjFNSpecial.getInstance();
		special.calls.clear();
		special.invokeResults.clear();
		special.supportedApis.clear();
		special.results.clear();

		FNInfo.syChannel = "";
		FNInfo.rawFNPid = "";
		FNInfo.rawFNPTag = "";
		FNInfo.fnPid = "";

		FNShare share = FNShare.getInstance();
		share.calls.clear();
		share.surportList.clear();
		share.lastItem = null;
		share.result = null;
	}

	// Reads "name,uid,ext" from the fnsdk.account system property.
	private static SsjjFNUser accountFromProperty()
	{
		String value = System.getProperty("fnsdk.account");
		if (value == null || value.isEmpty())
		{
			return null;
		}
		String[] p = value.split(",", 3);
		return new SsjjFNUser(p[0], p.length > 1 ? p[1] : "", p.length > 2 ? p[2] : "");
	}

	private void record(String method, Object... args)
	{
		record(calls, method, args);
	}

	// Records a call as its method name, then its arguments joined by ",".
	public static void record(List<String> calls, String method, Object... args)
	{
		StringBuilder line = new StringBuilder(method);
		for (int i = 0; i < args.length; i++)
		{
			line.append(i == 0 ? " " : ",").append(args[i]);
		}
		calls.add(line.toString());
		Log.i("FNSDK", line.toString());
	}

	public void init(Activity activity, final SsjjFNInitListener listener)
	{
		record("init");
		this.activity = activity;
		// A real SDK answers init later.
		new Handler(Looper.getMainLooper()).post(() -> listener.onSucceed());
	}

	public void setUserListener(SsjjFNUserListener listener)
	{
		userListener = listener;
	}

	public void login(Activity activity)
	{
		record("login");
		if (userListener == null)
		{
			return;
		}
		if (account != null)
		{
			userListener.onLoginSucceed(account);
		}
		else
		{
			userListener.onLoginFailed("no account signed in");
		}
	}

	public void logout(Activity activity)
	{
		record("logout");
		if (userListener != null)
		{
			userListener.onLogout();
		}
	}

	public void switchUser(Activity activity)
	{
		record("switchUser");
		if (userListener != null)
		{
			userListener.onSwitchUser(account);
		}
	}

	public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener)
	{
		record("pay", product.productId);
		lastProduct = product;
		if (paid)
		{
			listener.onSucceed();
		}
		else
		{
			listener.onFailed("unpaid");
		}
	}

	public void invoke(Activity activity, String funcName, SsjjFNParams params, SsjjFNListener listener)
	{
		answer(calls, invokeResults, funcName, params, listener);
	}

	// Answers code 0 with the params that a test set for funcName, else a non-zero code.
	static void answer(List<String> calls, Map<String, SsjjFNParams> results, String funcName, SsjjFNParams params, SsjjFNListener listener)
	{
		record(calls, "invoke", funcName + " " + params);
		if (listener == null)
		{
			return;
		}
		SsjjFNParams result = results.get(funcName);
		if (result != null)
		{
			listener.onCallback(0, "", result);
		}
		else
		{
			listener.onCallback(1, "unsupported: " + funcName, new SsjjFNParams());
		}
	}

	public boolean isSurportFunc(String funcName)
	{
		return supportedFuncs.contains(funcName);
	}

	public void exit(SsjjFNExitListener listener)
	{
		record("exit");
		listener.onCompleted();
	}

	public void showPlatformExitDialog(final SsjjFNExitDialogListener listener)
	{
		record("showPlatformExitDialog");
		new AlertDialog.Builder(activity)
			.setMessage("Exit?")
			.setPositiveButton("Exit", (dialog, which) -> listener.onExit())
			.setNegativeButton("Cancel", (dialog, which) -> listener.onCancel())
			.show();
	}

	public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener)
	{
		record("checkAndUpdateVersion");
		listener.onNotNewVersion();
	}

	public void showUserCenter(Activity activity)
	{
		record("showUserCenter");
	}

	public void showBBS(Activity activity)
	{
		record("showBBS");
	}

	public void showGameCenter(Activity activity)
	{
		record("showGameCenter");
	}

	public void showFloatBar(Activity activity)
	{
		record("showFloatBar");
	}

	public void hideFloatBar(Activity activity)
	{
		record("hideFloatBar");
	}

	public void setOauthData(Activity activity, String json)
	{
		record("setOauthData", json);
	}

	public void logLoginFinish(String uid)
	{
		record("logLoginFinish", uid);
	}

	public void logSelectServer(String roleLevel, String userName, String serverId)
	{
		record("logSelectServer", roleLevel, userName, serverId);
	}

	public void logCreateRole(String roleId, String roleName, String serverId, String serverName)
	{
		record("logCreateRole", roleId, roleName, serverId, serverName);
	}

	public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName)
	{
		record("logEnterGame", roleId, roleName, roleLevel, serverId, serverName);
	}

	public void logRoleLevel(String roleLevel, String serverId)
	{
		record("logRoleLevel", roleLevel, serverId);
	}

	public void onNewIntent(Intent intent)
	{
		record("onNewIntent", intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		record("onActivityResult", requestCode, resultCode, data);
	}

	public void onStart()
	{
		record("onStart");
	}

	public void onResume()
	{
		record("onResume");
	}

	public void onStop()
	{
		record("onStop");
	}

	public void onRestart()
	{
		record("onRestart");
	}

	public void onPause()
	{
		record("onPause");
	}

	public void onDestroy()
	{
		record("onDestroy");
	}
}
