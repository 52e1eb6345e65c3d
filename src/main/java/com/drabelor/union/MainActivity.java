/*
 * Connects a Unity game to the SsjjFNSDK login, payment, share and channel services and to device
 * state. Unity calls the public methods, and most of them post an SDK call to the UI thread.
 * Results go back through AndroidCallbackUnity.Callback or UnityPlayer.UnitySendMessage, with
 * fields joined by Sep or Separator. onCreate starts the SDK (its success callback installs the
 * user listener), sharing, the delayed notification service, the helpers and the phone and network
 * listeners, and the lifecycle overrides forward to the SDK. Login stores mUid, which payment
 * reads later. Battery, Wi-Fi and signal reports reach Unity only after SetBatteryCreated sets
 * mIsBatteryWifiCreated.
 */
package com.drabelor.union;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.ssjj.fnsdk.core.FNInfo;
import com.ssjj.fnsdk.core.SsjjFNListener;
import com.ssjj.fnsdk.core.SsjjFNParams;
import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.ssjj.fnsdk.core.SsjjFNSpecial;
import com.ssjj.fnsdk.core.SsjjFNSpecialAdapter;
import com.ssjj.fnsdk.core.entity.SsjjFNProduct;
import com.ssjj.fnsdk.core.entity.SsjjFNTag;
import com.ssjj.fnsdk.core.entity.SsjjFNUser;
import com.ssjj.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.ssjj.fnsdk.core.listener.SsjjFNExitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNInitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNPayListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUpdateListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUserListener;
import com.ssjj.fnsdk.core.share.FNShare;
import com.ssjj.fnsdk.core.share.FNShareFactory;
import com.ssjj.fnsdk.core.share.FNShareItem;
import com.ssjj.fnsdk.core.share.FNShareListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.voice.VoiceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells lint to check the API calls in this class against GINGERBREAD rather than the app's
 * minimum level.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MainActivity extends UnityPlayerActivity {

	/**
	 * Set in onCreate and kept static so saveToMedia and CheckWifiState can reach a Context; it
	 * stays null until the activity has been created.
	 */
	public static Activity context;
	private final static String TAG = MainActivity.class.getSimpleName();
	/**
	 * A one-character string made of the control character with code 1. It separates function
	 * names from their true/false flags in initSupportFuncCallBackUnity and sits between name and
	 * uid in the login log text.
	 */
	private static final String Separator = Character.toString((char)1);
	/**
	 * A multi-character delimiter that joins fields in most messages to Unity. Because it is
	 * unusual, a single "|" can still appear inside a field, as in the version part of
	 * BackPackageInfo.
	 */
	private static final String Sep = "|@#";
	/**
	 * Read only by toast(), so toasts appear only after Unity passes "true" to setDebug.
	 */
	private Boolean mIsDebug = false;
	/**
	 * Gate for every battery, Wi-Fi and GSM report to Unity. Only SetBatteryCreated sets it, and
	 * nothing clears it.
	 */
	private Boolean mIsBatteryWifiCreated = false;
	/**
	 * Set by userSupports from the raw pid, and selects which special invoke that method makes.
	 */
	private Boolean mIsSlienceEdition = false;

	/**
	 * The uid that koutou copies into each payment. It is written by onLoginSucceed, UpdateUid and
	 * verifyLogin0, and stays null until one of them runs.
	 */
	private String mUid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{

		// super.onCreate must run first so the Unity player and UnityPlayer.currentActivity exist
		// before the SDK and share init below use currentActivity.
		super.onCreate(savedInstanceState);
		
		// Created before initFNSDK because the init success callback calls
		// locationHelper.GetLocationInfo; if this line moved later, that callback could find the
		// field still null.
		locationHelper = new LocationHelper(this);
        
		// Only queues the init on the UI thread. The user listener and the BackPackageInfo message
		// follow later, from the success callback.
		initFNSDK();
		//分享SDK
		FNShare.getInstance().init(UnityPlayer.currentActivity);
		//推送
		startNotificationService();
		
		// PhotoHelper keeps a static reference to this activity. TakePhoto and the
		// onActivityResult forwarding both depend on it being set here.
		PhotoHelper.mainActivity = this;
		voiceHelper=new VoiceHelper(this);
		mChatInputField =new ChatInputField(this);
		// Assigned after the helpers, so code that runs inside their constructors sees context as
		// null on the first launch.
		context = this;
		
		// Only builds the battery filter and receiver here; onResume registers them and onPause
		// unregisters them, so battery updates arrive only while the activity is in the
		// foreground.
		intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		
		wifiChangeBroadcastReceiver = new WifiChangeBroadcastReceiver();
		
		// The listener is registered for signal strengths at once and removed only in onDestroy,
		// so gsmSignalStrength keeps updating in the background while the activity exists.
		MyListener = new MyPhoneStateListener();
		Tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);//注册监听
		
		IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered for the whole lifetime of the activity, unlike the battery and Wi-Fi
		// receivers; onDestroy unregisters it.
		this.registerReceiver(NetworkReceiver, networkFilter);
	}

	/**
	 * Any value other than a case-insensitive "true" turns debug off. A null argument throws,
	 * because equalsIgnoreCase is called on it.
	 */
	public void setDebug(String isDebug)
	{
		if(isDebug.equalsIgnoreCase("true"))
		{
			mIsDebug = true;
		}else{
			mIsDebug = false;
		}
	}

	/**
	 * Passes the name to AndroidCallbackUnity.Init. Every Callback call in this class goes through
	 * that singleton.
	 */
	public void setAndroidCallbackUnityObjectName(String gameObjectName)
	{
		AndroidCallbackUnity.getInstance().Init(gameObjectName);
	}
	
	/**
	 * SDK init must happen on the UI thread, so the work is posted there and the method returns at
	 * once; callers learn the result only through the callbacks.
	 */
	public void initFNSDK() 
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SsjjFNSDK.getInstance().init(UnityPlayer.currentActivity, new SsjjFNInitListener()
				{
					@Override
					public void onSucceed() 
					{
						//SDK初始化成功后，监听用户回调信息
						setUserListener();
						
						// Example of the message built below: with version name "1.2", version
						// code 12 and the exit dialog supported, Unity gets "1.2|12|@#true". The
						// copy sent on login success also appends Sep and the SY channel.
						log("初始化成功");
						
						//是否显示退出对话框
						boolean isShowExitDialog = isSurportFunc(SsjjFNTag.FUNC_showPlatformExitDialog);
						AndroidCallbackUnity.getInstance().Callback("BackPackageInfo",getVersionName() + "|" + getVersionCode() + Sep + isShowExitDialog);
					
						// 获取地理位置信息
						locationHelper.GetLocationInfo();
					}
					@Override
					public void onFailed(String msg) 
					{
						// Failure is reported to Unity with the SDK's message; the user listener
						// is not installed in this case.
						AndroidCallbackUnity.getInstance().Callback("FnSdkInitFailed", msg);
						log("初始化失败");
					}
				});
			}
		});
	}
	
	/**
	 * Reports "0" only when an active network exists but is marked unavailable. Otherwise it
	 * reports "1" when Wi-Fi is available, and "2" in the remaining cases. When there is no active
	 * network at all, the first check is skipped and the Wi-Fi and mobile checks decide.
	 */
	private void checkNetwork() {
		log("checkNetwork");
	    ConnectivityManager connectMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo mMobileNetworkInfo = connectMgr.getActiveNetworkInfo();
	    // Both conditions must hold: a null active network does not count as "not available" here
	    // and falls through to the Wi-Fi check.
	    if (mMobileNetworkInfo != null && !mMobileNetworkInfo.isAvailable())
	    {
	    	AndroidCallbackUnity.getInstance().Callback("SetInternetType", "0");
	    	return;
	    }
	    mMobileNetworkInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if ((mMobileNetworkInfo != null) && mMobileNetworkInfo.isAvailable())
	    {
	      AndroidCallbackUnity.getInstance().Callback("SetInternetType", "1");
	      return;
	    }
	    mMobileNetworkInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if ((mMobileNetworkInfo != null) && mMobileNetworkInfo.isAvailable())
	    {
	    	AndroidCallbackUnity.getInstance().Callback("SetInternetType", "2");
	    } 
	    else
	    {
	    	AndroidCallbackUnity.getInstance().Callback("SetInternetType", "2");
	    }
	}
	
	/**
	 * 设置账号监听，可用于接收登录有效信息或者登录失败起提示作用。
	 */
	public void setUserListener()
	{
		// Installs a single listener that stays for the whole session. Login results from login(),
		// switchUser() and the SDK's own UI all arrive through it.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SsjjFNSDK.getInstance().setUserListener(new SsjjFNUserListener()
				{
						@Override
						public void onLoginSucceed(SsjjFNUser user)
						{
							String msg = "";
							// Device info is sent before the login data, so Unity receives
							// BackDeviceInfo, then BackPackageInfo, then BackUserName, then
							// LoginComplete, in that order.
							AndroidCallbackUnity.getInstance().Callback("BackDeviceInfo",GetDeviceInfo());
							boolean isShowExitDialog = isSurportFunc(SsjjFNTag.FUNC_showPlatformExitDialog);
							String sychannel = FNInfo.getSYChannel();

							log("isSurportFunc FUNC_showPlatformExitDialog :" + isShowExitDialog);
							AndroidCallbackUnity.getInstance().Callback("BackPackageInfo",getVersionName() + "|" + getVersionCode() + Sep + isShowExitDialog + Sep + sychannel);
							
							msg += "name = " + user.name;
							// The name and uid are joined with the control-character Separator, so
							// log() prints them on one line, while the "\n\n" below starts new
							// lines with the log prefix.
							msg += Separator + "uid = " + user.uid;
							msg += "\n\n \u6b63\u5728\u8fdb\u884c\u767b\u5f55\u9a8c\u8bc1...";
							
							// Stored before the messages to Unity are sent, so a payment that
							// Unity starts on receiving LoginComplete already sees the new uid.
							mUid = user.uid;
							
							//在这里对用户登录做处理。
							setMsgText(msg);
							// 登录信息回传给游戏
							String msgLogin = "";
							// LoginComplete carries five fields joined by Sep, for example
							// "u1|@#ext|@#p|@#t|@#q" for uid u1, ext "ext", raw pid p, raw tag t
							// and pid q. Unity must split on the full three-character Sep.
							msgLogin += user.uid;  //uid
							msgLogin += Sep + user.ext; //ext
							msgLogin += Sep + FNInfo.getRawFNPid();
							msgLogin += Sep + FNInfo.getRawFNPTag();
							msgLogin += Sep + FNInfo.getFNPid();
							AndroidCallbackUnity.getInstance().Callback("BackUserName",user.name);
							AndroidCallbackUnity.getInstance().Callback("LoginComplete",msgLogin);
							log(msg);
						}

						@Override
						public void onLoginFailed(String msg)
						{
							AndroidCallbackUnity.getInstance().Callback("LoginError", msg);
							setMsgText("登录失败");
						}

						@Override
						public void onLoginCancel()
						{
							AndroidCallbackUnity.getInstance().Callback("LoginCancel", "");
							setMsgText("登录取消");
							toast("登录取消");
							log("-------LoginCancel-------");
						}

						@Override
						public void onSwitchUser(SsjjFNUser user) 
						{
							// Handles a switch as a logout followed by a login of the new user, so
							// Unity receives LoginOutSuccess before the new LoginComplete.
							// onLogout also calls SDK login on the way.
							onLogout();
							onLoginSucceed(user);
						}
						@Override
						public void onLogout() 
						{
							log("-----onlogout------");
							AndroidCallbackUnity.getInstance().Callback("LoginOutSuccess","注销成功");
							// Calls login again right after the logout is reported, so the SDK
							// login flow starts anew after each logout.
							SsjjFNSDK.getInstance().login(UnityPlayer.currentActivity);
							setMsgText("注销成功");
							toast("注销成功");
						}

						@Override
						public void onLogoutException(String msg) 
						{
							log("注销异常");
						}
					});
			}
		});
	}
	
	/**
	 * 登录，需要在初始化之后调用
	 */
	public void login()
	{
		// Callers must call this after initFNSDK has succeeded; the result arrives only through
		// the listener installed by setUserListener.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				log("-----login------");
				SsjjFNSDK.getInstance().login(UnityPlayer.currentActivity);
			}
		});
	}

	/**
	 * 4399相关功能控制
	 */
	public void userSupports()
	{
		// Compares the raw pid with a single fixed value; only an exact string match selects the
		// first branch below.
		mIsSlienceEdition = FNInfo.getRawFNPid().equals("274");
		if(mIsSlienceEdition){
			//无声记账相关功能
			SsjjFNSpecial.getInstance().invoke(UnityPlayer.currentActivity, "4399SenselessAccountSetFunc", null, null);
		}else{
			SsjjFNParams params = new SsjjFNParams();
			// The integer is passed to the SDK as a function code under the key shown; its meaning
			// lives in the SDK.
			params.addObj("4399_api_assi_funcs", 3001);
			SsjjFNSpecial.getInstance().invoke(UnityPlayer.currentActivity, "4399AssiSupportFunc", params, new SsjjFNListener(){
				@Override
				public void onCallback(int errCode, String errMsg, SsjjFNParams data) {
					if(errCode == 0){
						log("userSupports err:" + errMsg);
					}
				}
			});
		}
	}
	/**
	 * 4399特有客服相关功能
	 */
	public void customservice()
	{
		SsjjFNParams params = new SsjjFNParams();
		params.addObj("4399_api_assi_funcs", 2003);
		SsjjFNSpecial.getInstance().invoke(UnityPlayer.currentActivity, "4399AssiSupportFunc", params, new SsjjFNListener(){

			@Override
			public void onCallback(int errCode, String errMsg, SsjjFNParams data){
				if(errCode == 0){
					log("customservice err:" + errMsg);
				}
			}
			
		});
	}
	/**
	 * 分享链接
	 * @param title 分享内容的标题
	 * @param desc 分享内容的描述
	 * @param link 分享内容的url
	 * @param thumbPath 分享内容图片的路径
	 */
	public void shareLink(String title, String desc, String link, String thumbPath)
	{
		// The share calls in this class differ only in the factory method used; each one offers
		// the item to every platform in the SDK's supported list and only logs the outcome.
		FNShareItem shareItem = FNShareFactory.createLink(title, desc, link, thumbPath);
		
		FNShareListener shareListener = new FNShareListener() 
		{
			@Override
			public void onSucceed(FNShareItem item)
			{
				log("shareLink" + " 分享成功" + item.title);
			}
			@Override
			public void onFail(FNShareItem item, String errMsg)
			{
				log("shareLink" + " 分享失败" + item.title + ",Err:" + errMsg);
			}
			@Override
			public void onCancel(FNShareItem item)
			{
				log("shareLink" + " 分享取消" + item.title);
			}
		};
		
		//要分享的平台列表
		List<String> shareToList = FNShare.getInstance().getSurportList();
					
		//分享的接口
		FNShare.getInstance().share(UnityPlayer.currentActivity, shareToList, shareItem, shareListener);
	}
	/**
	 * 直接分享图片
	 * @param imagePath 图片的路径
	 */
	public void shareImg(String imagePath)
	{
		FNShareItem shareItem = FNShareFactory.createImage(imagePath);
		
		FNShareListener shareListener = new FNShareListener() 
		{
			@Override
			public void onSucceed(FNShareItem item) 
			{
				log("shareImg" + " 分享成功" + item.title + item.shareTo);
			}
			@Override
			public void onFail(FNShareItem item, String errMsg)
			{
				log("shareImg" + " 分享失败" + item.title + ",Err:" + errMsg);
			}
			@Override
			public void onCancel(FNShareItem item)
			{
				log("shareImg" + " 分享取消" + item.title);
			}
		};
		
		//要分享的平台列表
		List<String> shareToList = FNShare.getInstance().getSurportList();
		log("shareImg" + " shareToList size " + shareToList.size());
		
		//分享的接口
		FNShare.getInstance().share(UnityPlayer.currentActivity, shareToList, shareItem, shareListener);
	}
	/**
	 * 分享图片+文字
	 * @param imagePath 图片的路径
	 * @param text 图片+文字分享内容中的文字
	 */
	public void shareImgWithText(String imagePath, String text)
	{
		FNShareItem shareItem = FNShareFactory.createImageWithText(imagePath, text);
		
		FNShareListener shareListener = new FNShareListener()
		{
			@Override
			public void onSucceed(FNShareItem item) 
			{
				log("shareImgWithText" + " 分享成功" + item.title);
			}
			@Override
			public void onFail(FNShareItem item, String errMsg) 
			{
				log("shareImgWithText" + " 分享失败" + item.title + ",Err:" + errMsg);
			}
			@Override
			public void onCancel(FNShareItem item) 
			{
				log("shareImgWithText" + " 分享取消" + item.title);
			}
		};
		
		//要分享的平台列表
		List<String> shareToList = FNShare.getInstance().getSurportList();
		log("shareImg" + " shareToList size " + shareToList.size());
		
		//分享的接口
		FNShare.getInstance().share(UnityPlayer.currentActivity, shareToList, shareItem, shareListener);
	}
	/**
	 * 合并照片
	 * @param savePath 保存图片路径（仅用于日志）
	 * @param strParams 合并照片的参数列表，格式为name@@@@value@@@@name@@@@value...
	 */
	public void mergePhoto(String savePath, String strParams)
	{
		// savePath appears only in this log line; the file path that is produced comes back in the
		// callback's "savePath" entry.
		log("mergePhoto " + savePath + ", " + strParams);
		SsjjFNParams params = new SsjjFNParams();
		// strParams must split into an even number of pieces. For example "w@@@@300@@@@h@@@@200"
		// gives the pairs w=300 and h=200; an odd count makes strs[i+1] go past the end of the
		// array on the last pair.
		String[] strs = strParams.split("@@@@");
		for (int i = 0; i < strs.length; i += 2) {
			params.add(strs[i], strs[i+1]);
			log("mergePhoto param " + strs[i] + ", " + strs[i+1]);
		}
		SsjjFNSDK.getInstance().invoke(UnityPlayer.currentActivity, "createShareImage", params, new SsjjFNListener(){
			@Override
			public void onCallback(int errCode, String errMsg, SsjjFNParams freeParams) {
				if(errCode == 0){
					 String savePath = freeParams.get("savePath");
					 log("mergePhoto savePath" + savePath + errMsg);
				}else{
					log("mergePhoto failed, code" + errCode + errMsg);
				}
			}
		});
	}
	/**
	 * 加载分享配置
	 * @param uid 用户uid
	 * @param roleId 角色Id
	 * @param roleName 角色名称
	 * @param roleLevel 等级
	 * @param serverId 服务器编号
	 * @param serverName 服务器名称
	 * @param dirRoot 分享图片资源拷贝到的根目录
	 */
	public void loadShareConfig(String uid, String roleId, String roleName, String roleLevel, String serverId, String serverName, String dirRoot){
		SsjjFNParams params = new SsjjFNParams();
		params.add("uid", uid);
		params.add("roleId", roleId);
		params.add("roleName", roleName);
		params.add("roleLevel", roleLevel);
		params.add("serverId", serverId);
		params.add("serverName", serverName);
		// The SDK call goes out with an empty callback, and the asset copy below starts at once
		// without waiting for it.
		SsjjFNSDK.getInstance().invoke(UnityPlayer.currentActivity, "loadShareConfig", params, new SsjjFNListener(){
			@Override
			public void onCallback(int errCode, String errMsg, SsjjFNParams freeParams) {
			}
		});
		
		//copy图片资源
    	File targetDir = new File(dirRoot + "/share");
    	log("loadShareConfig " + targetDir.getPath() + targetDir.exists());
    	// Copies the asset tree under "prefabs/share" into dirRoot/share; targetDir above serves
    	// only the log line.
    	copyFileOrDir("share", dirRoot);
	}
	/**
	 * Walks the assets under "prefabs/" + path recursively. An empty listing is treated as a file
	 * and copied, while a non-empty one creates the matching directory and recurses into each
	 * child with the path extended by "/name".
	 */
	private void copyFileOrDir(String path, String dirRoot){
		log("copyFileOrDir " + path);
		AssetManager assetManager = this.getAssets();
	    String assets[] = null;
	    try {
	        assets = assetManager.list("prefabs/" + path);
	        // AssetManager.list returns an empty array both for a file and for a missing path, so
	        // a missing path reaches copyFile, which fails inside its own catch and logs.
	        if (assets.length == 0) {
	            copyFile(path, dirRoot);
	        } else {
	            String fullPath = dirRoot + "/" + path;
	            File dir = new File(fullPath);
	            if (!dir.exists()){
	                // mkdir creates a single level only, so dirRoot must already exist; the
	                // recursion creates parents before children, which keeps each mkdir one level
	                // deep.
	                dir.mkdir();
	            }
	            for (int i = 0; i < assets.length; ++i) {
	                copyFileOrDir(path + "/" + assets[i], dirRoot);
	            }
	        }
	    } catch (IOException ex) {
	        Log.e("tag", "I/O Exception", ex);
	    }
	}
	/**
	 * Streams one asset to dirRoot/filename in 1 KB chunks. Any failure is logged and swallowed,
	 * so the caller never learns that a copy failed.
	 */
	private void copyFile(String filename, String dirRoot) {
		log("copyFile start " + filename);
	    AssetManager assetManager = this.getAssets();
	    InputStream in = null;
	    OutputStream out = null;
	    try
	    {

	        in = assetManager.open("prefabs/" + filename);
	        String newFileName = dirRoot + "/" + filename;
	        out = new FileOutputStream(newFileName);

	        byte[] buffer = new byte[1024];
	        int read;
	        while ((read = in.read(buffer)) != -1) {
	            out.write(buffer, 0, read);
	        }
	        out.flush();
	        out.close();
	        // Nulling out after the explicit close stops the finally block from closing the stream
	        // a second time on the success path.
	        out = null;
	        log("copyFile ok " + newFileName);
	    }
	    catch (Exception e)
	    {
	    	log("copyFile err:"+e.getMessage());
	    }
	    finally
	    {
	    	try {
	    		if (in != null) in.close();
	    		if (out != null) out.close();
	    	} catch (IOException e) {
	    	}
	    }

	}
	/**
	 * Shared between getShareUrl, which produces it, and saveToMedia, which writes it to the
	 * gallery; saveToMedia must run after a successful getShareUrl, or it finds no bitmap.
	 */
	private static Bitmap bitmap;
	/**
	 * Text for the gallery entry in saveToMedia, copied in from the getShareUrl callback.
	 */
	private static String qr_description;
	/**
	 * 获取分享信息
	 * @param uid 用户uid
	 * @param roleId 角色Id
	 * @param roleName 角色名称
	 * @param roleLevel 等级
	 * @param serverId 服务器编号
	 * @param serverName 服务器名称
	 * @param callbackInfo 透传字段
	 * @param path 二维码图片保存路径
	 * @param scaleStr 游戏图标相对二维码的缩放比例
	 */
	public void getShareUrl(String uid, String roleId, String roleName, String roleLevel, String serverId, String serverName, String callbackInfo, final String path, String scaleStr)
	{
		// Parsed before any SDK call, so a value that is not a float throws NumberFormatException
		// at once and nothing is requested.
		final float scale = Float.parseFloat(scaleStr);

		SsjjFNParams params = new SsjjFNParams();
		params.add("uid", uid);
		params.add("roleId", roleId);
		params.add("roleName", roleName);
		params.add("roleLevel", roleLevel);
		params.add("serverId", serverId);
		params.add("serverName", serverName);
		params.add("callbackInfo", callbackInfo);
		SsjjFNSDK.getInstance().invoke(UnityPlayer.currentActivity, "getShareUrl", params, new SsjjFNListener(){
			// These fields live in the anonymous listener so that the background thread below can
			// read them; this qr_description hides the static field, which is why it is copied
			// over by hand.
			private String url;
			private String iconurl;
			private String title;
			private String qr_description;
			@Override
			public void onCallback(int errCode, String errMsg, SsjjFNParams freeParams) {
				if(errCode == 0){
					url = freeParams.get("url");
                    String qrdata = freeParams.get("qrdata");
                    iconurl = freeParams.get("iconurl");
                    title = freeParams.get("title");
                    qr_description = freeParams.get("desc");
                    MainActivity.qr_description = qr_description;

                    // Decodes the base64 QR code sent by the SDK into the shared static bitmap;
                    // the thread below may later replace it with a copy that has the icon on it.
                    bitmap = base64ToBitmap(qrdata);

					// Downloads the icon off the UI thread, draws it in the middle of the QR code,
					// rewrites the file at path and sends GetShareUrl again. Unity can therefore
					// receive GetShareUrl twice, first for the plain QR and then for the merged
					// one.
					Runnable networkTask = new Runnable() {
						@Override
						public void run() {
							try {
								URL iconURL = new URL(iconurl);
								HttpURLConnection httpURLConnection = (HttpURLConnection) iconURL.openConnection();
								// Only the read timeout is set; the connect phase uses the default
								// timeout of HttpURLConnection.
								httpURLConnection.setReadTimeout(3000);
								int iconCode = httpURLConnection.getResponseCode();
								if (iconCode == HttpURLConnection.HTTP_OK) {
									//从服务器获取一个输入流
									InputStream inputStream = httpURLConnection.getInputStream();
									Bitmap iconBitmap = BitmapFactory.decodeStream(inputStream);
									inputStream.close();
									// On HTTP 200 the decoded icon is merged at the given scale;
									// any other status keeps the plain QR bitmap, which is still
									// written and reported below.
									bitmap = addQRCodeIcon(bitmap, iconBitmap, scale);//合并
								} else {
									Log.i(TAG, "fnsdk: [demo]: 获取分享icon失败：" + iconCode);
								}
								httpURLConnection.disconnect();
                                FileOutputStream fos = new FileOutputStream(path);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.close();
                                AndroidCallbackUnity.getInstance().Callback("GetShareUrl", url + Sep + iconurl + Sep + title + Sep + qr_description);
							} catch (Exception e) {
								Log.i(TAG, "fnsdk: [demo]: 合并游戏Icon失败：" + e);
							}
						}
					};
					new Thread(networkTask).start();

					// Writes the plain QR code at once on the callback thread, so a file exists at
					// path before the icon download finishes.
					try {
						FileOutputStream fos = new FileOutputStream(path);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.close();
					} catch (Exception e) {
						Log.i(TAG, "fnsdk: [demo]: 保存QRcode.jpg失败：" + e);
					}
					// Message layout: url, icon url, title and description joined by Sep, for
					// example "u|@#i|@#t|@#d".
					AndroidCallbackUnity.getInstance().Callback("GetShareUrl", url + Sep + iconurl + Sep + title + Sep + qr_description);
				}else{
					Log.i(TAG, "fnsdk: [demo]: getShareUrl 失败 code：" + errCode + ", " + errMsg);
				}
			}
		});

	}

	/**
	 * Base64.DEFAULT accepts standard base64 with line breaks; decodeByteArray returns null when
	 * the bytes are not an image format it can read.
	 */
	public static Bitmap base64ToBitmap(String data) {
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap;
	}

	/**
	 * Writes the shared static bitmap under a fixed name in DCIM/Camera, so each call replaces the
	 * previous file, then registers it with MediaStore and asks the media scanner to index it. If
	 * the file write fails, the bitmap is inserted into MediaStore directly.
	 */
	public void saveToMedia(String path){
		try{
			File cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
			if (!cameraDir.exists()){
				// mkdir creates only the Camera folder, so the DCIM folder must already exist on
				// external storage.
				cameraDir.mkdir();
			}
			String filename ="dcxb_qr_code.jpg";
			File file = new File(cameraDir, filename);

			//插入相册
			try{
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();

				MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), "大城小兵", qr_description);
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			} catch (Exception e) {
				Log.i(TAG, "save To Meida dir failed:" + e);
				e.printStackTrace();
				MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "大城小兵", qr_description);
			}
			// Also asks the scanner to index the file at path, the one getShareUrl wrote; path is
			// used only for this broadcast.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+path)));
		} catch (Exception e) {
			Log.i(TAG, "fnsdk: [demo]: SaveToMedia 失败：" + e);
		}
	}

	/**
	 * Uses a default scale of 0.25, so the icon covers a quarter of the QR code's width and
	 * height.
	 */
	public static Bitmap addQRCodeIcon(Bitmap bg, Bitmap fg){
		return addQRCodeIcon(bg, fg, 0.25f);
	}
	/**
	 * Returns null when bg is null and returns bg unchanged when fg is null or scale is outside
	 * (0, 1]. Otherwise it draws fg on a mutable ARGB_8888 copy, centred and stretched to scale
	 * times the size of bg. Example: a 400x400 QR code with scale 0.25 gives a 100x100 target from
	 * 150 to 250 on both axes.
	 */
	public static Bitmap addQRCodeIcon(Bitmap bg, Bitmap fg, float scale){
		if (bg == null) {
			return null;
		}
		if (fg == null || scale <= 0f || scale > 1f) {
			return bg;
		}
		// copy() leaves the decoded bitmap untouched and gives a mutable one that a Canvas can
		// draw into.
		Bitmap bmp = bg.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int bgW = bmp.getWidth();
		int bgH = bmp.getHeight();
		int scaleW = (int) (bgW * scale);
		int scaleH = (int) (bgH * scale);
		Rect src = new Rect();
		src.left = 0;
		src.right = fg.getWidth();
		src.top = 0;
		src.bottom = fg.getHeight();
		Rect dst = new Rect();
		// Integer division centres the icon and rounds down; for example width 401 with scale 0.25
		// gives scaleW 100 and left (401-100)/2 = 150.
		dst.left = (bgW - scaleW) / 2;
		dst.right = dst.left + scaleW;
		dst.top = (bgH - scaleH) / 2;
		dst.bottom = dst.top + scaleH;

		canvas.drawBitmap(fg, src, dst, paint);
		canvas.save();
		canvas.restore();
		return bmp;
	}

	/**
	 * newPath is appended directly to the external storage root, so it must start with "/".
	 * try-with-resources closes both streams, and IOExceptions are only printed.
	 */
	public static void copyFileFromAssets(Context context, String oldPath, String newPath) {
		String dir = Environment.getExternalStorageDirectory() + newPath;
		AssetManager am = context.getAssets();// 获得该应用的AssetManager
		try (InputStream in = am.open(oldPath);// 根据路径获得一个InputStream
				OutputStream out = new FileOutputStream(new File(dir))) {
			byte[] buff = new byte[1024];
			int len = 0;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
			out.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新UID，用于支付
	 * @param uid
	 */
	public void UpdateUid(String uid) {
		log("-----UpdateUid------" + uid);
		mUid = uid;
	}

	/**
	 * 加群
	 * @param key
	 * qq群后面的key
	 */
	public void joinQQGroup(String key)
	{
		// Builds a deep-link URI from the key and launches it. startActivity throws when no
		// installed app handles the URI, and that case is reported to Unity through the failure
		// callback.
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		
		try{
		    startActivity(intent);
		    log("-----joinQQGroup------Succeed");
		}catch(Exception e){
		    AndroidCallbackUnity.getInstance().Callback("JoinQQFailed", "");
		    log("-----joinQQGroup------Failed");
		}
		
	}


	/**
	 * 支付
	 * @param productName 商品名称
	 * @param productDesc 商品描述
	 * @param price 元为单位的价格
	 * @param productCount 购买数量
	 * @param rate 人民币与游戏币比
	 * @param productId 商品id
	 * @param coinName 游戏币名称
	 * @param serverId 服务器ID
	 * @param roleName 角色名称
	 * @param roleId 角色ID
	 * @param level 角色等级
	 * @param callbackInfo  透传字段
	 */
	public void koutou(final String productName, final String productDesc, final String price, 
			final String productCount, final int rate, final String productId, final String coinName,
			final String serverId, final String roleName, final String roleId, final String level, final String callbackInfo)
	{
		// The body runs later on the UI thread, so mUid is read there when the runnable runs, not
		// when Unity calls this method; a payment before any login or UpdateUid sends a null uid.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Final so the pay listener below can return info.callbackInfo to Unity on
				// success.
				final SsjjFNProduct info = new SsjjFNProduct();
				
				info.uid = mUid;
				info.productName = productName;
				info.productDesc = productDesc;
				info.price = price;
				info.productCount = productCount;
				info.rate = rate;
				info.productId = productId;
				info.coinName = coinName;
				info.callbackInfo = callbackInfo;
				info.serverId = serverId;
				//可选参数
				info.roleId = roleId;
				info.roleName = roleName;
				info.level = level;
						
			    SsjjFNSDK.getInstance().pay(UnityPlayer.currentActivity, info,
					new SsjjFNPayListener() 
					{
						@Override
						public void onSucceed() 
						{
							// Only success is reported to Unity, with the caller's callbackInfo;
							// failure and cancel only show a toast, which appears only in debug
							// mode.
							AndroidCallbackUnity.getInstance().Callback("FnSdkPaySuccess", info.callbackInfo);
							toast("订单成功");	
						}

						@Override
						public void onFailed(String errorMsg) 
						{
							toast("订单失败 " + errorMsg);
						}

						@Override
						public void onCancel() 
						{
							toast("订单取消 ");
						}
					});
			}
		});
	}
	
	/**
	 * 显示用户中心，需要在登录后调用。
	 */
	public void showUserCenter()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SsjjFNSDK.getInstance().showUserCenter(UnityPlayer.currentActivity);
			}
		});
	}
	/**
	 * 显示论坛，可选功能
	 */
	public void showBBS()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SsjjFNSDK.getInstance().showBBS(UnityPlayer.currentActivity);
			}
		});
	}
	
	/**
	 * 显示游戏中心，可选功能
	 */
	public void showGameCenter()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SsjjFNSDK.getInstance().showGameCenter(UnityPlayer.currentActivity);
			}
		});
	}
	
	/**
	 * 显示悬浮窗，可选功能
	 */
	public void showFloatBar()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SsjjFNSDK.getInstance().showFloatBar(UnityPlayer.currentActivity);
			}
		});
	}
	
	/**
	 * 隐藏悬浮窗，可选功能
	 */
	public void hideFloatBar()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SsjjFNSDK.getInstance().hideFloatBar(UnityPlayer.currentActivity);
			}
		});
	}
	/**
	 * 注销当前账号
	 */
	public void logout()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				log("-----logout------");
				SsjjFNSDK.getInstance().logout(UnityPlayer.currentActivity);
			}
		});
	}
	
	
	/**
	 * 切换游戏账号，不支持切换时先注销再登录
	 */
	public void switchUser()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				log("-----switchUser------");
				// Uses the SDK's own switch when supported; otherwise logs out and logs in
				// straight away, and the user listener reports both steps.
				boolean isSupportSwitch = SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_switchUser);
				if(isSupportSwitch)
				{
					log("-----isSupportSwitch------:true");
					SsjjFNSDK.getInstance().switchUser(UnityPlayer.currentActivity);
				}
				else
				{
					log("-----isSupportSwitch------:false");
					SsjjFNSDK.getInstance().logout(UnityPlayer.currentActivity);
					SsjjFNSDK.getInstance().login(UnityPlayer.currentActivity);
				}
			}
		});
	}

	
	/**
	 * 释放SDK，在释放完SDK的回调中结束Activity并退出进程
	 */
	public void releaseSDKAndExitApp()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Exit cleanup is asynchronous: the activity finishes and the process is killed
				// only inside onCompleted, and only after the share module has been released.
				SsjjFNSDK.getInstance().exit(new SsjjFNExitListener() 
				{
					@Override
					public void onCompleted()
					{
						log("SDK释放完资源，游戏可以退出");
						FNShare.getInstance().release(UnityPlayer.currentActivity);
						
						MainActivity.this.finish();
						// Killing the process stops everything in it, including other threads, so
						// nothing after finish() gets a chance to run its own cleanup.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
			}
		});
	}

	
	
	/**
	 * 退出游戏，渠道支持时使用平台退出对话框，否则使用自带对话框
	 */
	public void showExitDialog()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Chooses the channel's own exit dialog when the SDK supports it; otherwise it
				// shows a plain confirm dialog. Both paths exit only through releaseSDKAndExitApp.
				boolean isShowExitDialog = isSurportFunc(SsjjFNTag.FUNC_showPlatformExitDialog);
				if(isShowExitDialog)
				{
					//平台退出对话框
					SsjjFNSDK.getInstance().showPlatformExitDialog(new SsjjFNExitDialogListener() 
					{
						@Override
						public void onExit()
						{
							releaseSDKAndExitApp();
						}
						
						@Override
						public void onCancel() 
						{
						
						}
					});
				}
				else
				{
					// Built on the current Unity activity on the UI thread; the positive button
					// closes the dialog before starting the asynchronous SDK exit.
					AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
					builder.setMessage("确定退出吗？");
					builder.setPositiveButton("退出", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();		
							releaseSDKAndExitApp();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();		
						}
					});
					builder.show();
				}
			}
		});
	}

	/**
	 * 设置oauth数据
	 */
	public void setOauth(String oauthJson) {
		log("setOauth:" + oauthJson);
		SsjjFNSDK.getInstance().setOauthData(UnityPlayer.currentActivity, oauthJson);
		// Reports success to Unity as soon as setOauthData returns; no SDK result is awaited.
		AndroidCallbackUnity.getInstance().Callback("SetOauthSucceedCallback", "succeed");
	}

	/**
	 * 上传图片
	 */
	public void uploadImg(final String imagePath, final String loadingImg) {
		// loadingImg is only logged. Both outcomes carry imagePath after Sep, so Unity can match
		// the reply to its request, for example "url|@#/sdcard/a.png".
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				log("UploadImg=" + imagePath + ",loadingImg=" + loadingImg);

				SsjjFNParams params = new SsjjFNParams();
				params.add("imagePath", imagePath);
				SsjjFNSDK.getInstance().invoke(UnityPlayer.currentActivity, "uploadImage", params, new SsjjFNListener(){
					@Override
					public void onCallback(int errCode, String errMsg, SsjjFNParams freeParams) {
						log("UploadImg onCallback code=" + errCode + ",msg=" + errMsg);
						if(errCode == 0){
							String url = freeParams.get("url");
							AndroidCallbackUnity.getInstance().Callback("UploadImgSucceedCallback", url + Sep + imagePath);
						}else{
							AndroidCallbackUnity.getInstance().Callback("UploadImgFaildCallback", errMsg + Sep + imagePath);
						}
					}
				});
			}
		});
	}
	/**
	 * 更新版本
	 */
	private SsjjFNUpdateListener mSsjjFNUpdateListener = new SsjjFNUpdateListener()
    {
        @Override
        public void onNotSDCard()
        {
            String msg = "未发现SD卡";
            log(msg);
            toast(msg);
        }
        @Override
        public void onNotNewVersion()
        {
            String msg = "未发现新版本";
            AndroidCallbackUnity.getInstance().Callback("FnSdkNotNewVersion", msg);
            log(msg);
            toast(msg);
        }
        @Override
        public void onNormalUpdateLoading()
        {
            String msg = "普通更新加载中...";
            log(msg);
            toast(msg);
        }
        @Override
        public void onNetWorkError() {
            String msg = "检查更新网络错误";
            log(msg);
            toast(msg);
        }
        @Override
        public void onForceUpdateLoading() {
            String msg = "强制更新加载中...";
            log(msg);
            toast(msg);
        }
        @Override
        public void onException(String exception) {
            String msg = "更新异常";
            log(msg);
            toast(msg);
        }
        @Override
        public void onCheckVersionFailure() {
            String msg = "检测版本失败";
            log(msg);
            toast(msg);
        }
        @Override
        public void onCancelNormalUpdate() {
            String msg = "用户取消普通更新";
            log(msg);
            toast(msg);
        }
        @Override
        public void onCancelForceUpdate() {
            String msg = "用户取消强制更新";
            // A forced update the user declines ends the app through the same asynchronous exit as
            // the exit dialog; the log and toast below run before that exit completes.
            releaseSDKAndExitApp();
            log(msg);
            toast(msg);
        }
    };
    /**
     * Queues the version check on the UI thread; the result comes only through
     * mSsjjFNUpdateListener.
     */
    public void checkUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SsjjFNSDK.getInstance().checkAndUpdateVersion(UnityPlayer.currentActivity, mSsjjFNUpdateListener);
            }
        });
    }
    @Override
    protected void onNewIntent(android.content.Intent intent)
	{   
		super.onNewIntent(intent);  

		// Passes the new intent to the SDK after the Unity activity's own handling.
		SsjjFNSDK.getInstance().onNewIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// PhotoHelper sees every result first, then the SDK does, so both get each request code
		// whichever of them started the activity.
		PhotoHelper.onActivityResult(requestCode,resultCode,data);
		
		SsjjFNSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		SsjjFNSDK.getInstance().onStart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Registration goes in a try block so that an error does not stop SDK onResume below; the
		// same receivers are unregistered in onPause, keeping the pair balanced.
		try {
			if(batteryReceiver != null)
			{
				registerReceiver(batteryReceiver, intentFilter);
			}
			
			if(wifiChangeBroadcastReceiver != null)
			{
				registerReceiver(wifiChangeBroadcastReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
			}
			
			// Sends an up-to-date battery and connection reading to Unity on each resume, but only
			// once SetBatteryCreated has been called.
			CheckWifiState("");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SsjjFNSDK.getInstance().onResume();
	}

	@Override
	protected void onStop()
	{
		// Removes the chat input window before super.onStop; the same call is made in onPause and
		// onDestroy.
		mChatInputField.removeInputMethodWindow();
		super.onStop();
		SsjjFNSDK.getInstance().onStop();
	}

	@Override
	protected void onRestart() 
	{
		super.onRestart();
		SsjjFNSDK.getInstance().onRestart();
	}

	@Override
	protected void onPause()
	{
		mChatInputField.removeInputMethodWindow();
		super.onPause();
		try {
			if(batteryReceiver != null)
			{
				// Unregistering a receiver that was never registered throws; the catch keeps that
				// from blocking SDK onPause.
				unregisterReceiver(batteryReceiver); 
			}
			
			if(wifiChangeBroadcastReceiver != null)
			{
				unregisterReceiver(wifiChangeBroadcastReceiver); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SsjjFNSDK.getInstance().onPause();
	}

	@Override
	protected void onDestroy()
	{
		mChatInputField.removeInputMethodWindow();
		
		// Pairs with the registration in onCreate; the phone listener is removed with LISTEN_NONE
		// so the telephony service stops calling into this activity.
		unregisterReceiver(NetworkReceiver); 
		Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
		SsjjFNSDK.getInstance().onDestroy();
	}
	
	/**
	 * The log methods below only post the matching SsjjFNSDK reporting call to the UI thread and
	 * pass the arguments through unchanged.
	 */
	public void logLoginFinish(final String uid)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()												
			{
				SsjjFNSDK.getInstance().logLoginFinish(uid);
			}
		});
	}
	
	public void logSelectServer(final String roleLevel, final String userName, final String serverId)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SsjjFNSDK.getInstance().logSelectServer(roleLevel, userName, serverId);
			}
		});
	}
	
	public void logCreateRole(final String roleId, final String roleName, final String serverId, final String serverName)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SsjjFNSDK.getInstance().logCreateRole(roleId, roleName, serverId, serverName);
			}
		});
	}
	
	public void logEnterGame(final String roleId, final String roleName, final String roleLevel, final String serverId, final String serverName)  
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SsjjFNSDK.getInstance().logEnterGame(roleId, roleName, roleLevel, serverId, serverName);
			}
		});
	}
	
	public void logRoleLevel(final String roleLevel, final String serverId)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				SsjjFNSDK.getInstance().logRoleLevel(roleLevel, serverId);
			}
		});
	}
	
	/**
	 * Runs on the caller's thread, unlike the methods around it. Only error code 10001 is logged
	 * as success; every other code, including 0, is logged as failure.
	 */
	public void ucUpdateRoleInfo(final String id, final String name, final String lv)
	{
		SsjjFNParams params = new SsjjFNParams();	
		params.add("roleId", id);
		params.add("roleName", name);
		params.add("roleLevel", lv);
		
		SsjjFNSpecial.getInstance().invoke(UnityPlayer.currentActivity, "ucUpdateRoleInfo", params, new SsjjFNListener(){
			@Override
			public void onCallback(int errCode, String errMsg,SsjjFNParams freeParams) {
				if(errCode == 10001){
					log("ucUpdateRoleInfo 修改成功：" + errMsg);
				}else{
					log("ucUpdateRoleInfo 修改失败：" + errMsg);
				}
			}
		});
	}
	
	/**
	 * 360专供接口：玩家实名制
	 */
	public void qihooRegRealName()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				// Each channel-specific method below first asks the special API whether the tag is
				// supported and does nothing when it is not.
				boolean isSupport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_qihooRegRealName);
				if (isSupport) 
				{
					SsjjFNSpecial.getInstance().qihooRegRealName(UnityPlayer.currentActivity,new SsjjFNSpecialAdapter.QihooRegRealNameListener()
					{
						@Override
						public void onCompleted(String msg)
						{
							
						}                                              
					});
				}
			}
			
		});
	}
	
	/**
	 * 360专供接口：玩家实名制查询
	 */
	public void qihooQueryAntiAddiction()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				boolean isSupport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_qihooQueryAntiAddiction);
				if (isSupport) 
				{
					SsjjFNSpecial.getInstance().qihooQueryAntiAddiction(UnityPlayer.currentActivity,new SsjjFNSpecialAdapter.QihooQueryAntiAddictionListener()
					{
						@Override
						public void onCompleted(String isAdult)
						{
							if("0".equals(isAdult))
							{
							}
							else if("1".equals(isAdult))
							{
							}
							else if("2".equals(isAdult))
							{
							}
						}
					});
				}
			}
			
		});
	}
	
	/**
	 * UC专供接口：会员VIP
	 */
	public void ucShowVipPage()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSurport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_ucShowVipPage);
				if(isSurport)
				{
					SsjjFNSpecial.getInstance().ucShowVipPage(UnityPlayer.currentActivity,new SsjjFNSpecialAdapter.UCShowVipPageListener(){
						@Override
						public void onExitPage() 
						{
							
						}

						@Override
						public void onFailed() 
						{
							
						}
					});
				}
			}
		});
	}

	/**
	 * momo专供接口：获取好友列表并显示好友名称
	 */
	public void momoGetFriendList()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSupport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoGetFriendList);
				if(isSupport)
				{
					// Non-cancelable spinner; both listener outcomes dismiss it, so it stays on
					// screen only while the request is pending.
					final ProgressDialog dialog = ProgressDialog.show(UnityPlayer.currentActivity, "朋友信息",
		                      "正在获取朋友信息，请稍后...", true, false);
					int authType = 0;
					SsjjFNSpecial.getInstance().momoGetFriendList(authType,new SsjjFNSpecialAdapter.MomoFriendListListener()
					{
						@Override
						public void onFriendListSuccess(ArrayList<SsjjFNSpecialAdapter.MomoUserInfo> friendList)
						{
							// Lists the friend names one per line in a dialog; an empty list gives
							// a dialog with an empty message.
							StringBuffer sb = new StringBuffer();
							for (SsjjFNSpecialAdapter.MomoUserInfo info : friendList) 
							{
								sb.append(info.name).append("\n");
							}
							new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle("朋友资料")
							.setMessage(sb.toString())
							.show();
							dialog.dismiss();	
						}

						@Override
						public void onFriendListFailed()
						{
							dialog.dismiss();
						}
					});
				}
			}
		});
	}
		
	/**
	 * momo专供接口：获取并显示个人信息
	 */
	public void momoGetUserInfo()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSupport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoGetUserInfo);
				if(isSupport)
				{
					final ProgressDialog dialog = ProgressDialog.show(UnityPlayer.currentActivity, "信息",
							"正在获取信息，请稍后...", true, false);
					SsjjFNSpecial.getInstance().momoGetUserInfo(new SsjjFNSpecialAdapter.MomoGetUserInfoListener()
					{
						@Override
						public void onGetInfoSuccess(SsjjFNSpecialAdapter.MomoUserInfo userInfo)
						{						
							new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle("个人资料")
							.setMessage(userInfo.toString())
							.show();			
							dialog.dismiss();
						}

						@Override
						public void onGetInfoFailed()
						{			
							Toast.makeText(UnityPlayer.currentActivity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				}
			}
		});
	}
	
	/**
	 * momo专供接口：获取并显示其它用户信息
	 */
	public void momoGetUserInfo(final String otherUserId)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSupport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoGetUserInfo);
				if(isSupport)
				{
					// A null id shows a toast and makes no request; an empty string still goes to
					// the SDK.
					if(otherUserId == null)
					{
						Toast.makeText(UnityPlayer.currentActivity, "请先获取好友列表资料。", Toast.LENGTH_SHORT).show();
					}
					else
					{
						final ProgressDialog dialog = ProgressDialog.show(UnityPlayer.currentActivity, "信息",
								"正在获取信息，请稍后...", true, false);
						SsjjFNSpecial.getInstance().momoGetUserInfo(otherUserId,new SsjjFNSpecialAdapter.MomoGetUserInfoListener()
						{
							@Override
							public void onGetInfoSuccess(SsjjFNSpecialAdapter.MomoUserInfo userInfo)
							{							
								new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle("他人资料")
								.setMessage(userInfo.toString())
								.show();			
								dialog.dismiss();
							}

							@Override
							public void onGetInfoFailed()
							{			
								Toast.makeText(UnityPlayer.currentActivity, "获取用户信息失败", Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * momo专供接口：消息二次确认的分享
	 */
	@SuppressLint("SdCardPath")
	public void momoGetShareWithUiItent()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSupport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoGetShareWithUiItent);
				if(isSupport)
				{
					final ProgressDialog dialog = ProgressDialog.show(UnityPlayer.currentActivity, "分享",
							"正在分享，请稍后...", true, false);
					// The type, content, image path and callback id are fixed sample values in
					// this method, so Unity cannot supply its own share content.
					int type = 2;
					String content = "分享内容";
					String imageUrl = "/mnt/sdcard/test.png";
					String callbackId = "U678";
					SsjjFNSpecial.getInstance().momoGetShareWithUiItent(UnityPlayer.currentActivity, type, content, imageUrl, callbackId, new SsjjFNSpecialAdapter.MomoShareListener()
					{

						@Override
						public void onShareSuccess()
						{
							Toast.makeText(UnityPlayer.currentActivity, "分享成功", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}

						@Override
						public void onShareFailed()
						{
							Toast.makeText(UnityPlayer.currentActivity, "分享失败", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}

						@Override
						public void onShareCancel()
						{
							Toast.makeText(UnityPlayer.currentActivity, "分享取消", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				}
			}
		});
	}
	
	/**
	 * momo专供接口：分享到留言板
	 */
	public void momoShareToFeed()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSupport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoShareToFeed);
				if(isSupport)
				{
					final ProgressDialog dialog = ProgressDialog.show(UnityPlayer.currentActivity, "分享到留言板",
							"正在分享，请稍后...", true, false);
					String content = "分享内容";
					// Passes a null image file, so only the text content is given to the SDK.
					File imageFile = null;
					String callbackId = "U678";
					SsjjFNSpecial.getInstance().momoShareToFeed(UnityPlayer.currentActivity, content, imageFile, callbackId, new SsjjFNSpecialAdapter.MomoShareListener()
					{				
						@Override
						public void onShareSuccess()
						{
							Toast.makeText(UnityPlayer.currentActivity, "分享成功", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
						@Override
						public void onShareFailed()
						{
							Toast.makeText(UnityPlayer.currentActivity, "分享失败", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
						@Override
						public void onShareCancel()
						{
							Toast.makeText(UnityPlayer.currentActivity, "分享取消", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				}
			}
		});
	}
	
	/**
	 * momo专供接口：分享到好友
	 */
	public void momoShareToFriend()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSupport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoShareToFriend);
				if(isSupport)
				{
					final ProgressDialog dialog = ProgressDialog.show(UnityPlayer.currentActivity, "分享到好友",
							"正在分享，请稍后...", true, false);
					// The friend id is an empty string, so the SDK gets no target friend from this
					// code.
					String friendId = "";
					String content = "分享内容";
					String callbackId = "U678";
					SsjjFNSpecial.getInstance().momoShareToFriend(UnityPlayer.currentActivity, friendId, content, callbackId, new SsjjFNSpecialAdapter.MomoShareListener()
					{
						@Override
						public void onShareSuccess()
						{
							Toast.makeText(UnityPlayer.currentActivity, "分享成功", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}

						@Override
						public void onShareFailed()
						{
							Toast.makeText(UnityPlayer.currentActivity, "分享失败", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}

						@Override
						public void onShareCancel()
						{
							Toast.makeText(UnityPlayer.currentActivity, "分享取消", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				}
			}
		});
	}
	
	/**
	 * momo专供接口：显示用户中心图标
	 */
	public void momoShowUserCenterLogo()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSupport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoShowUserCenterLogo);
				if(isSupport)
				{
					// The position code is passed straight to the SDK without being interpreted
					// here.
					int position = 2;
					SsjjFNSpecial.getInstance().momoShowUserCenterLogo(UnityPlayer.currentActivity, position);
				}
			}
		});
	}
	
	/**
	 * momo专供接口：隐藏用户中心图标
	 */
	public void momoHideUserCenterLogo()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSupport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoHideUserCenterLogo);
				if(isSupport)
				{
					SsjjFNSpecial.getInstance().momoHideUserCenterLogo(UnityPlayer.currentActivity);
				}
			}
		});
	}
	
	/**
	 * momo专供接口：显示用户中心
	 */
	public void momoShowUserCenter()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSupport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoShowUserCenter);
				if(isSupport)
				{
					SsjjFNSpecial.getInstance().momoShowUserCenter(UnityPlayer.currentActivity);
				}
			}
		});
	}
	
	/**
	 * momo专供接口：显示用户反馈窗口
	 */
	public void momoFeedback()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean isSupport = SsjjFNSpecial.getInstance().isSurportApi(SsjjFNTag.API_momoFeedback);
				if(isSupport)
				{
					SsjjFNSpecial.getInstance().momoFeedback(UnityPlayer.currentActivity);
				}
			}
		});
	}
	
	
	/**
	 * 判断是否支持某些功能
	 * 例如：是否支持论坛、是否支持显示浮动条
	 */
	private boolean isSurportFunc(String func)
	{
		// Thin wrapper so the callbacks in this class can check support without repeating the
		// singleton call.
		return SsjjFNSDK.getInstance().isSurportFunc(func);
	}

	/**
	 * 将各优化类功能是否支持回传给Unity，格式为 功能名|分隔符|true/false|分隔符|...
	 */		
	public void initSupportFuncCallBackUnity()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				// The order here fixes the order of pairs in the message. The last entry is
				// handled outside the loop so that no Separator is left at the end.
				String[] arr = 
						{
							SsjjFNTag.FUNC_hideFloatBar, 
							SsjjFNTag.FUNC_logout, 
							SsjjFNTag.FUNC_showBBS, 
							SsjjFNTag.FUNC_showFloatBar, 
							SsjjFNTag.FUNC_showGameCenter, 
							SsjjFNTag.FUNC_showPlatformExitDialog, 
							SsjjFNTag.FUNC_showUserCenter, 
							SsjjFNTag.FUNC_switchUser,
						};

				String msg = "";
				// Example with two entries A supported and B not: the loop adds "A" Separator
				// "true" Separator, and the tail adds "B" Separator "false", giving A, true, B,
				// false joined by the control character.
				for(int i = 0;i<arr.length - 1;i++)
				{
					boolean result = SsjjFNSDK.getInstance().isSurportFunc(arr[i]);
					if(result)
					{
						msg += arr[i] + Separator + "true" + Separator; 
					}
					else
					{
						msg += arr[i] + Separator + "false" + Separator;
					}
				}
				boolean result = SsjjFNSDK.getInstance().isSurportFunc(arr[arr.length - 1]);
				if(result)
				{
					msg += arr[arr.length - 1] + Separator + "true"; 
				}
				else
				{
					msg += arr[arr.length - 1] + Separator + "false";
				}
				AndroidCallbackUnity.getInstance().Callback("FnSdkInitSupprotFunction",msg);
				log(msg);
			}
		});
	}
	
	/**
	 * Prefixes every line so that multi-line messages stay grouped in logcat. For example "a\nb"
	 * is logged as "fnsdk: [demo]: a" then "fnsdk: [demo]: b"; null is logged as the text "null".
	 */
	private void log(final String msg)
	{
		String content = "null";
		if(msg != null)
		{
			content = msg.replace("\n", "\nfnsdk: [demo]: ");
		}
		Log.i(TAG, "fnsdk: [demo]: " + content);
	}
		
	/**
	 * Always hops to the UI thread because callers include SDK callbacks and worker threads, but
	 * shows the toast only when mIsDebug is true.
	 */
	private void toast(final String msg)
	{
		runOnUiThread(new Thread()
		{
			@Override
			public void run() 
			{
				if(mIsDebug)
				{
					Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void setMsgText(final String msg)
	{
		runOnUiThread(new Thread()
		{
			@Override
			public void run() 
			{

			}
		});
	}
	
	private String getCurMsg()
	{
		String msg = "";

		return msg;
	}
	
	private void testVerifyLogin(final SsjjFNUser user)
	{
		runOnUiThread(new Thread()
		{
			@Override
			public void run() 
			{
				verifyLogin0(user);
			}
		});
	}
	
	/**
	 * Queries the login endpoint with name, uid and ext URL-encoded, then parses the JSON reply on
	 * the UI thread; code 1 replaces mUid with the uid from the "content" object.
	 */
	private void verifyLogin0(final SsjjFNUser user)
	{
		new AsyncTask<String, String, String>()
		{

			@Override
			protected String doInBackground(String... params) 
			{
				String url = "http://fnsdk.example/sdk/api/login.php";
				
				url += "?";
				url += "name=" + URLEncoder.encode(user.name);
				url += "&uid=" + URLEncoder.encode(user.uid);
				url += "&ext=" + URLEncoder.encode(user.ext);

				String ret = "";
				try
				{
					HttpGet httpGet = new HttpGet(url);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse httpResponse = httpclient.execute(httpGet);
					// Only HTTP 200 fills ret; any other status or an exception leaves it empty,
					// which onPostExecute treats as a failed verification.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						ret = EntityUtils.toString(httpResponse.getEntity());
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				return ret;
			}

			@Override
			protected void onPostExecute(String result) 
			{
				log("" + result);

				boolean isLoginOk = false;
				String msg = "";
				// An empty or malformed body leaves isLoginOk false and msg empty, so only the
				// failure text is produced.
				if (result != null && result.trim().length() > 0)
				{
					try
					{
						JSONObject json = new JSONObject(result);
						int code = json.getInt("code");

						if (code == 1)
						{
							// "content" is read as a string and parsed a second time, so the
							// server must send it as a JSON string, not as a nested object.
							JSONObject content = new JSONObject(json.getString("content"));
							String uid = content.getString("uid");
							mUid = uid;
							String name = content.getString("name");
							msg = "\nname = " + name;
							msg += "\nuid = " + uid;

							isLoginOk = true;
						}
						else
						{
							msg = "code = " + code + "\n" + json.getString("msg");
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

				String text = "";
				if(isLoginOk)
				{
					text = getCurMsg() + "\n\n登录验证成功！\n" + msg;
				}
				else
				{
					text = getCurMsg() + "\n\n登录验证失败！\n" + msg;
				}
				
				setMsgText(text);
				log(msg);
			}

		}.execute();
	}

	//推送------------------------------------------------------------------------------
	private void startNotificationService()
	{
		Log.i("Unity", "startNotificationService");
		// Schedules NotificationService to start two seconds from now even if the device is
		// asleep. FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent, so a later
		// call replaces the earlier alarm and does not add a second one.
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, NotificationService.class);
		PendingIntent sender = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP,  System.currentTimeMillis() + 2 * 1000, sender);
	}
	
	public void updateShieldFile(int operType,boolean isClose){
		// Delegates to NotificationService with this activity as context; the arguments are passed
		// through unchanged.
		NotificationService.updateShieldFile(this, operType, isClose);
	}
	//----------------------------------------------------------------------------------
		
	private String getVersionName()
	{
		String versionName = "";
		try {
			// Returns an empty string if the package cannot be found; the flag only picks what
			// extra data PackageManager fills in.
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName =  packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionName;
	}
	
	private int getVersionCode()
	{
		// Returns 0 if the package cannot be found, so Unity sees "|0" in BackPackageInfo for that
		// case.
		int versionCode = 0;
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode =  packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	//获取手机相关信息
	private String GetDeviceInfo() 
	{
		// Segments are product, model, OS release, SIM operator code and name, then network type
		// and extra info, each followed by "|". The telephony and network segments are left out
		// when their sources are null, so fields shift position.
		String deviceInfo = "";
		
		deviceInfo += android.os.Build.PRODUCT;
		deviceInfo += "|";
		
		deviceInfo += android.os.Build.MODEL;
		deviceInfo += "|";
		
		deviceInfo += android.os.Build.VERSION.RELEASE;
		deviceInfo += "|";
		
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) 
		{
			deviceInfo += telManager.getSimOperator() + " " + telManager.getSimOperatorName();
			deviceInfo += "|";
		}
		
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				deviceInfo += networkInfo.getTypeName() + " " + networkInfo.getExtraInfo();
				deviceInfo += "|";
			}
		}
		
		return deviceInfo;
	}
		
	public void TakePhoto(final String fileName)
	{
		runOnUiThread(new Runnable(){
			   @Override
			   public void run(){
				   // Runs on the UI thread; the result returns through onActivityResult, which
				   // forwards it to PhotoHelper.
				   PhotoHelper.onHandPhoto(fileName);
			   }
			});
	}
	
	private LocationHelper locationHelper = null;
	
	private VoiceHelper voiceHelper;
	
	//录音
	// 开始录音
	public void startRecord()
	{
		// These delegate to the VoiceHelper made in onCreate, on the caller's thread.
		voiceHelper.startRecord();
	}
	
	// 结束录音
	public void stopRecord()
	{
		voiceHelper.stopRecord();
	}
	
	// 播放录音
	public void playAudio(String path)
	{
		voiceHelper.playAudio(path);
	}
	
	// 停止播放
	public void stopAudio()
	{
		voiceHelper.stopAudio();
	}
	
	public void SetVoiceVolume(float vol)
	{
		voiceHelper.SetVoiceVolume(vol);
	}
	
	/**
	 * Created in onCreate; the lifecycle methods remove its input window whenever the activity
	 * pauses, stops or is destroyed.
	 */
	private ChatInputField mChatInputField;
	//添加键盘输入框
	public void ShowInputMethod(final float x, final float y, final float fontSize, final String fontColor, final float scale,final String bgcolor, final int maxlen)
	{
		runOnUiThread(new Runnable(){
		   @Override
		   public void run(){
			   // Adds the input window on the UI thread; all seven arguments are passed through
			   // unchanged.
			   mChatInputField.addInputMethodWindow(x, y, fontSize, fontColor, scale,bgcolor, maxlen);
		   }
		});
		

	}

	
	//重启
	public void reStart(){
		try
		{
			// Schedules the app's launch intent to start 100 ms later and then ends the process
			// with System.exit, so the alarm is what brings the app back.
			Context c = getBaseContext();
			Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			// CLEAR_TASK exists from HONEYCOMB on; older releases fall back to CLEAR_TOP.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}else{
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			// FLAG_CANCEL_CURRENT drops any earlier pending restart with the same request code, so
			// only the newest intent fires.
			PendingIntent pi = PendingIntent.getActivity(c, 223344, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			((AlarmManager)c.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
			System.exit(0);
		}
		catch (Exception e){
			log("-----reStartError-----" + e);
		}
	}
	
	public void copyToClipboard(final String text){
		runOnUiThread(new Runnable(){
			@SuppressLint("NewApi") 
			   @Override
			public void run(){
				try{
					// Below HONEYCOMB only the text ClipboardManager exists; newer releases use
					// ClipData with a plain-text label.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager cbm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cbm.setText(text);
					}else {
						android.content.ClipboardManager cbm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData cd = ClipData.newPlainText("invitation code", text);
						cbm.setPrimaryClip(cd); 
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				   
			   }
		});
	}
	
	
	/**
	 * Built in onCreate and registered only between onResume and onPause; CheckWifiState reads its
	 * last battery percentage.
	 */
	private BatteryReceiver batteryReceiver;
	IntentFilter intentFilter;
	
	WifiChangeBroadcastReceiver wifiChangeBroadcastReceiver;
	
	TelephonyManager Tel;//电话监控
    MyPhoneStateListener MyListener;
	
	/**
	 * Keeps the latest GSM strength in gsmSignalStrength for CheckWifiState, and pushes it to
	 * Unity only when a SIM is present and Wi-Fi is not connected.
	 */
	private class MyPhoneStateListener extends PhoneStateListener
	{
	    /* Get the Signal strength from the provider, each tiome there is an update
	     * 从提供者那里得到信号强度，每次有一个更新	     
	     * */	    
		public int gsmSignalStrength = 12;

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) 
		{
	           // 在这个方法里面 获取 gsmSignalStrength
		
			super.onSignalStrengthsChanged(signalStrength);
			// Nothing is recorded before SetBatteryCreated; until then gsmSignalStrength keeps its
			// start value of 12.
			if(mIsBatteryWifiCreated)
			{
				try {
					
					gsmSignalStrength = signalStrength.getGsmSignalStrength();
					log("Go to Firstdroid!!! GSM Cinr = " + String.valueOf(signalStrength.getGsmSignalStrength()));
					
					if (Tel != null) {
						int simState = Tel.getSimState();
						
						if(TelephonyManager.SIM_STATE_ABSENT != simState)
						{
							ConnectivityManager connectivityManager = 
									(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
							if (connectivityManager != null) {
								NetworkInfo networkInfo = 
										connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
								
								// Signal reports are skipped while Wi-Fi is connected, so Unity
								// then gets only the Wi-Fi level from WifiChangeBroadcastReceiver.
								if (networkInfo == null || !networkInfo.isConnected()) {
									UnityPlayer.UnitySendMessage("BatteryWifiMsgReceiver", "OnReturnGsmMsg", String.valueOf(gsmSignalStrength));
								}
							}else{
								UnityPlayer.UnitySendMessage("BatteryWifiMsgReceiver", "OnReturnGsmMsg", String.valueOf(gsmSignalStrength));
							}
						}
					}
				} catch (Exception e) {
				}				
			}
		}
	}
	
	/**
	 * Records the battery percentage on every broadcast, so CheckWifiState has a value, but sends
	 * it to Unity only after SetBatteryCreated.
	 */
	private class BatteryReceiver extends BroadcastReceiver {
		
		public int batteryPercent = 0;
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (!mIsBatteryWifiCreated)
			{
				batteryPercent = GetBatteryPercent(intent);
			}else
			{
				batteryPercent = GetBatteryPercent(intent);
				
				try {
					UnityPlayer.UnitySendMessage("BatteryWifiMsgReceiver", "OnReturnBatteryMsg", String.valueOf(batteryPercent));			
				} catch (Exception e) {
				}
			}
		}
		
		/**
		 * Integer percentage of level over scale, rounded down: level 57 of 100 gives 57, and
		 * level 2 of 3 gives 66.
		 */
		private int GetBatteryPercent(Intent intent)
		{
			int current = intent.getExtras().getInt("level");//获得当前电量
			int total = intent.getExtras().getInt("scale");//获得总电量	
			return current * 100 / total;				
		}
	}
	
	/**
	 * Registered for RSSI changes in onResume; it sends the Wi-Fi level only when the flag is set
	 * and Wi-Fi is connected.
	 */
	public class WifiChangeBroadcastReceiver extends BroadcastReceiver 
    {
        private Context mContext;
        @Override
        public void onReceive(Context context, Intent intent) 
        {       	        
            // Keeps the Context from the broadcast because getWifiInfo uses it to look up
            // WifiManager.
            this.mContext = context;
            
            if (mIsBatteryWifiCreated) {
            	getWifiInfo();
			}
            
        }
    
        private void getWifiInfo() 
        {
        	try {
        		
        		
        		WifiManager wifiManager= (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        		
        		// A null BSSID means no access point is associated, so nothing is sent.
        		if (wifiInfo.getBSSID() != null) {
    				
    				// calculateSignalLevel with 4 levels maps the RSSI to 0 to 3, for example 3
    				// for a strong signal and 0 for a very weak one.
    				int strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);//信号强度
    				
    				ConnectivityManager connectivityManager = 
    						(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    				if (connectivityManager != null) {
    					NetworkInfo networkInfo = 
        						connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    					if (networkInfo != null && networkInfo.isConnected()) {
        					UnityPlayer.UnitySendMessage("BatteryWifiMsgReceiver", "OnReturnWifiMsg", String.valueOf(strength));				
    					}
					}    				
    				
    			}
        	} catch (Exception e) {
			}
        }        
    }    
	
	/**
	 * The argument is ignored; any call turns on the battery, Wi-Fi and GSM reports for the rest
	 * of the session.
	 */
	public void SetBatteryCreated(String s)
	{
		mIsBatteryWifiCreated = true;
	}
	
	/**
	 * Sends "battery|level" to Unity. It prefers Wi-Fi when connected, for example "57|3" to
	 * OnReturnBatteryWifiMsg; otherwise it sends "57|0" with no SIM, or "57|" plus the last GSM
	 * strength, to OnReturnBatteryGsmMsg.
	 */
	public void CheckWifiState(String s)
	{
		if(mIsBatteryWifiCreated)
		{
			String ConnectStr; 	
			ConnectStr=String.valueOf(batteryReceiver.batteryPercent) + "|";
			
			try {
		        	      		
				ConnectivityManager connectivityManager = 
						(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager != null) {
					NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (networkInfo != null && networkInfo.isConnected()) {
						// Uses the static context set in onCreate to reach WifiManager.
						WifiManager wifiManager= (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				        
				        if (wifiInfo.getBSSID() != null) {
							
							int strength = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);//信号强度
							log("CheckWifiState OnReturnWifiMsg " + String.valueOf(strength));
							UnityPlayer.UnitySendMessage("BatteryWifiMsgReceiver", "OnReturnBatteryWifiMsg", (ConnectStr + String.valueOf(strength)));
							// Returns so that the GSM report below is not sent as well when the
							// Wi-Fi level has been reported.
							return;				
						}
					}    				
				}
				
				if (Tel != null) {
					
					int simState = Tel.getSimState();
					if(TelephonyManager.SIM_STATE_ABSENT == simState)
					{
						UnityPlayer.UnitySendMessage("BatteryWifiMsgReceiver", "OnReturnBatteryGsmMsg", (ConnectStr + "0"));
					}else{
						UnityPlayer.UnitySendMessage("BatteryWifiMsgReceiver", "OnReturnBatteryGsmMsg", (ConnectStr + String.valueOf(MyListener.gsmSignalStrength)));
					}					
				}
			} catch (Exception e) {
			}			
		}
	}
	
	/**
	 * Reacts only to connectivity changes and asks checkNetwork to report the current type to
	 * Unity; registered in onCreate and removed in onDestroy.
	 */
	BroadcastReceiver NetworkReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		    
			// The string is the value of ConnectivityManager.CONNECTIVITY_ACTION, the one action
			// this receiver's filter in onCreate subscribes to.
			if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				Log.d(TAG, "NetworkReceiver onReceive");
				checkNetwork();
			}
		}
		
	};
}
