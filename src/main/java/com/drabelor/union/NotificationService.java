/*
 * Runs on each alarm to show local notifications from XML schedules while the app's own screen is
 * not in the foreground, then sets an alarm for the next five-minute boundary. State lives in the
 * extras of the handled intent: last check time, first login time, the moment the app was first
 * seen offline, and the parsed config. The same intent is handed back to AlarmManager, so the next
 * run sees that state. Items from base.xml carry times relative to local midnight and optional
 * conditions, while items from dynamic.xml carry absolute times. A notification is shown when its
 * time falls in the window since the previous check and its flag isn't shielded in a small private
 * file that updateShieldFile edits.
 */
package com.drabelor.union;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import com.msbb.union.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.util.EncodingUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NotificationService extends IntentService {

	/**
	 * Static because the static shield helpers read and write it; it holds "flag:state" pairs
	 * joined by '#'.
	 */
	private static String FLAG_SHIELD_FILE = "flagShieldfile.txt";
	/**
	 * Keys of the intent extras that carry state from one alarm run to the next.
	 */
	private final String LAST_CHECK_TIME = "lastCheckTime";
	private final String FIRST_LOGIN_TIME = "firstLoginTime";
	private final String OFF_TIME = "offTime";
	private final String NOTIFICATION_CONFIG = "notificationConfig";
	/**
	 * Looked up first under getFilesDir(), then as an asset at the same relative path.
	 */
	private final String NOTIFICATION_CONFIG_FILE = "res/notification/base.xml";
	private final String NOTIFICATION_DYNAMIC = "res/notification/dynamic.xml";
	private final String FIRST_LOGIN_TIME_FILE = "firstLoginTime.txt";

	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent i) {

		log("onHandleIntent...");

		// Both values come from extras the previous run stored before rescheduling; a fresh intent
		// yields 0 for each.
		long lastCheckTime = i.getLongExtra(LAST_CHECK_TIME, 0);
		long nowTime = System.currentTimeMillis();
		long firstLoginTime = i.getLongExtra(FIRST_LOGIN_TIME, 0);

		// 首次进入，登陆操作
		if (firstLoginTime == 0) {

			log("登陆操作");

			// 检查并写入首次登陆时间
			firstLoginTime = checkFirstLoginTime();
			// Stored so later runs skip this branch; this first run shows nothing and only records
			// its check time and schedules the next run.
			i.putExtra(FIRST_LOGIN_TIME, firstLoginTime);

			// 登陆之后，初始化
			if (i.hasExtra(NOTIFICATION_CONFIG))
				i.removeExtra(NOTIFICATION_CONFIG);
		}
		// 非首次进入，检查消息推送配置遍历检查
		else {

			log("非登陆操作");

			long offTime = i.getLongExtra(OFF_TIME, 0);
			// While the app is in the foreground the offline start is reset to 0, so the next
			// background run records a new one.
			if (isAppRunning() == true) {

				log("app运行中，不检查消息推送");
				i.putExtra(OFF_TIME, (long) 0);
			} else {
				// 如果是第一次停止计时，记录停止时间
				if (offTime == 0) {
					// Offline time is measured from the first background check, so it lags the
					// moment the app actually left the foreground by up to about one check
					// interval.
					offTime = System.currentTimeMillis();
					log("app不在运行中，记录离线时间" + String.valueOf(offTime));
					i.putExtra(OFF_TIME, offTime);
				}

				log("检查消息推送配置");
				// 还没有读取消息推送配置，需要去读取一次，读取完成放到i里面
				if (i.hasExtra(NOTIFICATION_CONFIG) == false) {

					log("消息推送配置需要初始化");

					InputStream dataStream = null;
					try {
						// The copy in private storage takes precedence; if it can't be opened the
						// bundled asset is read, and if both fail nothing is loaded.
						dataStream = new FileInputStream(getFilesDir().toString() + "/" + NOTIFICATION_CONFIG_FILE);
					} catch (Exception e) {

						// 读取资产文件的base.xml文件
						try {
							dataStream = getAssets().open(NOTIFICATION_CONFIG_FILE);
						} catch (Exception e2) {
						}
					}

					if (null != dataStream) {

						try {
							List<NotificationItem> list = new ArrayList<NotificationItem>();

							DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
							DocumentBuilder db = dbf.newDocumentBuilder();
							Document document = db.parse(dataStream);
							NodeList nodeList = document.getElementsByTagName("i");
							for (int index = 0; index < nodeList.getLength(); index++) {

								Element element = (Element) nodeList.item(index);

								log("录入配置：" + element.getAttribute("title") + "_" + element.getAttribute("time"));

								// getAttribute returns an empty string for a missing attribute, so
								// an item without a condition gets "".
								list.add(new NotificationItem(element.getAttribute("flag"), element.getAttribute("time"), element.getAttribute("condition"), element.getAttribute("title"),
										element.getAttribute("content")));
							}
							NotificationConfig nc = new NotificationConfig();
							nc.notificationList = list;
							// Caching the parsed list in the intent means the XML is read again
							// only when this extra is absent, as after a first-login run removes
							// it.
							i.putExtra(NOTIFICATION_CONFIG, nc);

							dataStream.close();

						} catch (Exception e) {

							// A parse failure leaves the extra unset, so the check below returns.
							log("录入配置错误：" + e);

						}
					}
				}

				// Returning here skips the LAST_CHECK_TIME update and callLater, so this run sets
				// no further alarm.
				if (i.getSerializableExtra(NOTIFICATION_CONFIG) == null)
					return;

				// 从intent中读取消息推送配置(不管是初始化还是已存在)
				List<NotificationItem> list = ((NotificationConfig) i.getSerializableExtra(NOTIFICATION_CONFIG)).notificationList;

				log("当前app不在运行中，需要遍历消息推送通知：" + String.valueOf(list.size()));

				if (list.size() > 0) {

					// 获取当前日期未处理的时间（xml配置中只是相对毫秒值）
					Calendar today = Calendar.getInstance();
					today.setTimeInMillis(System.currentTimeMillis());
					today.set(Calendar.HOUR_OF_DAY, 0);
					today.set(Calendar.MINUTE, 0);
					today.set(Calendar.SECOND, 0);
					today.set(Calendar.MILLISECOND, 0);
					// Local midnight today; an item time of 30600000 ms therefore maps to 08:30
					// today.
					long todayTime = today.getTimeInMillis();

					for (int j = 0; j < list.size(); j++) {

						NotificationItem item = list.get(j);

						long itemTime = item.time + todayTime;
						// 必须满足时间大于上次检测的时间，小于当前时间（一般都是5分钟内）
						log("itemTime:" + itemTime + "  nowTime:" + nowTime + "  lastCheckTime:" + lastCheckTime);
						// The half-open window (lastCheckTime, nowTime] lets an item match in only
						// one of two consecutive runs. Example: last check 08:25:01, now 08:30:01,
						// an 08:30 item matches.
						if (itemTime > lastCheckTime && itemTime <= nowTime) {
							if (getShield(this, item.flag) == false) {
								// 检查还条件是否满足
								if (isConditionOk(item.condition, nowTime, offTime, firstLoginTime, itemTime)) {

									log("条件符合，消息推送：" + item.title);

									showNotification(item.flag, item.title, item.content, itemTime);
								}
							}
						}
					}
				}
				// 动态消息推送
				String dynamicPath = getFilesDir().toString() + "/" + NOTIFICATION_DYNAMIC;
				try (InputStream dataStream = new FileInputStream(dynamicPath)) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document document = db.parse(dataStream);
					NodeList nodeList = document.getElementsByTagName("i");
					for (int index = 0; index < nodeList.getLength(); index++) {

						Element element = (Element) nodeList.item(index);
						// Absolute epoch milliseconds, unlike the base file; a non-numeric time or
						// flag throws and ends the loop for all remaining entries.
						long time = Long.valueOf(element.getAttribute("time"));
						if (time > lastCheckTime && time <= nowTime) {
							int flag = Integer.valueOf(element.getAttribute("flag"));
							String title = element.getAttribute("title");
							String content = element.getAttribute("content");
							if (getShield(this, flag) == false) {
								// 显示推送通知
								showNotification(flag, title, content, time);
							}
						}
					}
				} catch (Exception e) {
					// Also reached when dynamic.xml does not exist.
					log("取消检查动态消息推送");
				}

			}

		}

		// 必须记录这次检测这行，才能在下次启动时调整时间，按照逻辑顺序记录的话实际到下次开始时lastCheckTime已经晚了一个时差了
		i.putExtra(LAST_CHECK_TIME, System.currentTimeMillis());

		// 下一次启动设置
		callLater(i);
	}

	/**
	 * 检查首次登陆时间（存储于文件）
	 */
	private long checkFirstLoginTime() {

		long firstLoginTime = 0;

		// On any read or parse failure, including a missing file, the current time becomes the
		// first login time and is written back for later runs.
		try {
			FileInputStream fin = openFileInput(FIRST_LOGIN_TIME_FILE);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			firstLoginTime = Long.parseLong(EncodingUtils.getString(buffer,
					"UTF-8"));
			fin.close();

			log("读取首次登陆时间成功");
		} catch (Exception e) {

			firstLoginTime = System.currentTimeMillis();

			try {
				FileOutputStream outStream = this.openFileOutput(
						FIRST_LOGIN_TIME_FILE, Context.MODE_PRIVATE);
				byte[] bytes = String.valueOf(firstLoginTime).getBytes("UTF-8");
				outStream.write(bytes);
				outStream.close();

				log("写入首次登陆时间");
			} catch (Exception ee) {

			}
		}

		return firstLoginTime;
	}

	/**
	 * 判断app是否在运行
	 * 
	 * @return
	 */
	private boolean isAppRunning() {

		boolean ret = false;

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the top task is inspected; the package of its top activity decides whether the app
		// counts as running.
		ComponentName topActivity = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = topActivity.getPackageName();
		// 当前activity是否属于本应用
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(this.getPackageName())) {
			ret = true;
		}

		if (ret == true) {
			// 当前若为运行状态中，且屏幕已锁屏或熄灭，则仍认为不在运行
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// A locked keyguard makes a foreground app count as not running, so notifications can
			// still appear on the lock screen.
			if (keyguardManager.inKeyguardRestrictedInputMode()) {
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 显示推送通知
	 * 
	 * @param flag
	 * @param title
	 * @param content
	 * @param time
	 */
	private void showNotification(int flag, String title, String content, long time) {

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 消息推送的内容
		Notification notification = new Notification(R.drawable.app_icon, title, time);
		// 设置声音和振动
		notification.defaults |= Notification.DEFAULT_ALL;
		// 点击后自动取消此通知
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, MainActivity.class);
		// Launcher-style main intent, so tapping the notification opens MainActivity as a launcher
		// tap would.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		// 点击后启动的intent
		PendingIntent contentIntent = PendingIntent.getActivity(this, R.layout.main, intent, 0);

		// 点击显示的内容
		notification.setLatestEventInfo(this, title, content, contentIntent);

		// The flag is the notification id, so a later notification with the same flag replaces the
		// earlier one.
		nm.notify(flag, notification);
	}

	/**
	 * 设置下次启动
	 * 
	 * @param i
	 */
	private void callLater(Intent i) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// 时间调整为5例如现在时间为8:07则下次为8:10开始。
		// 过5分钟才执行的好处是：可以略处理一下当前消息推送的内容，不至于5分钟检测期间处理不完一次间隔时间的消息推送
		// 问题又引伸出来了，下次时间为1:49:10，可能会提前第10秒，这样就会第2次检测存在10秒的时间差的，漏掉这部分内容

		int addMin = 5 - cal.get(Calendar.MINUTE) % 5; // 现在时间差，如现在7分，则增加3分钟
		// Example: at 8:07 addMin is 3, giving 8:10:01; at 8:10 it is 5, giving 8:15:01, so the
		// next run is never in the current minute.
		cal.add(Calendar.MINUTE, addMin);
		cal.set(Calendar.SECOND, 1); // 不管什么情况下，限定每次都是1
										// 秒，如果下次为10:00:30，则利用一次机会矫正该时间。仍然限定这种时间种更利于矫正时间
		cal.set(Calendar.MILLISECOND, 0);// 其它误差当然是省略的了。

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// FLAG_UPDATE_CURRENT with a fixed request code replaces the extras of any pending service
		// intent, so the state put into i reaches the next run.
		PendingIntent pi = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
	}

	/**
	 * 1，如果对首次登陆天数有限定（day），首次天数与当前日期之差是否满足配置要求，否：证明条件不符合，不发送通知； 是，进入下一个判断
	 * 2，如果指定了离线时间范围（off，小时），看离线时长是否在范围内，否：不发送通知； 是，进入下一个判断
	 * 3，如果指定了周几（week），看当前日期是否属于指定周几
	 * 
	 * @param condition
	 *            条件，以#分隔
	 * @param nowTime
	 *            当前系统时间
	 * @param offTime
	 *            记录离线时间
	 * @param firstLoginTime
	 *            首次登陆时间
	 * @return
	 */
	private boolean isConditionOk(String condition, long nowTime, long offTime, long firstLoginTime, long itemTime) {

		// Parts look like "day:3#off:2,-#week:6,7"; an empty condition splits to one empty element
		// and passes.
		String[] strs = condition.split("#");
		if (strs[0].equals(""))
			return true;

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(firstLoginTime);

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long firstLoginDay = cal.getTimeInMillis();

		cal.setTimeInMillis(nowTime);

		String weekDayStr = Integer.toString(getWeekDay(cal));

		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		long nowDay = cal.getTimeInMillis();

		// Both instants are truncated to local midnight, so the offset is a whole number of days.
		long firstLoginOffset = nowDay - firstLoginDay;

		int num;
		String strName;
		String strValue;
		String strTemp;

		// 遍历条件
		for (num = 0; num < strs.length; num++) {

			strTemp = strs[num];
			int index = strTemp.indexOf(':');
			strName = strTemp.substring(0, index);
			strValue = strTemp.substring(index + 1, strTemp.length());

			// 1,首次登陆天数
			if (strName.equals("day")) {

				// day:1 means the first login day itself and day:3 two days later (172800000 ms);
				// any other day fails.
				long t = (Integer.parseInt(strValue) - 1) * 86400 * 1000L;

				if (firstLoginOffset != t) {
					return false;
				}
			}
			// 2,关闭app时间（小时）
			else if (strName.equals("off")) {

				// Example: offline for 90 minutes gives 1.5, which fails "off:2,-" because it is
				// below the minimum.
				double offHour = (double) (nowTime - offTime) / 3600000;

				// 获取配置，2个值之间有一个,即为最小值与最大值
				index = strValue.indexOf(',');
				String strMinHour = strValue.substring(0, index);
				String strMaxHour = strValue.substring(index + 1, strValue.length());

				// 最小值为"-"即不限
				if (strMinHour.equals("-") == false) {
					if (offHour < Double.parseDouble(strMinHour)) {
						return false;
					}
				}

				// 最大值为"-"即不限
				if (strMaxHour.equals("-") == false) {
					if (offHour > Double.parseDouble(strMaxHour)) {
						return false;
					}
				}

			}
			// 3,哪几天（以逗号分隔号码）
			else if (strName.equals("week")) {

				// 获取配置，有多个值
				String[] strArray = strValue.split(",");

				for (int index2 = 0; index2 < strArray.length; index2++) {

					// 与当前周日期相等，则返回true
					if (strArray[index2].equals(weekDayStr) == true) {
						// A week match returns true at once, so parts after the week part are not
						// checked; with no match the condition fails.
						return true;
					}
				}

				return false;
			}
		}

		// Reached when every part passed; parts with an unknown name are ignored.
		return true;
	}

	private static String getShieldString(ContextWrapper context) {
		// Default when the file can't be read; it matches only flag -1.
		String shieldString = "-1:-1";
		try {
			FileInputStream fin = context.openFileInput(FLAG_SHIELD_FILE);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			shieldString = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {

		}
		return shieldString;
	}

	private static void SetShieldString(ContextWrapper context, String shieldString) {

		try {
			FileOutputStream outStream = context.openFileOutput(FLAG_SHIELD_FILE, Context.MODE_PRIVATE);
			byte[] bytes = shieldString.getBytes("UTF-8");
			outStream.write(bytes);
			outStream.close();
		} catch (Exception e) {

		}
	}

	/**
	 * 更新屏蔽信息文件
	 * 
	 * @param context
	 *            上下文
	 * @param flag
	 *            推送通知ID
	 * @param isShield
	 *            TRUE:屏蔽（写入0），FALSE:不屏蔽（写入1）
	 */
	public static void updateShieldFile(ContextWrapper context, int flag,
			boolean isShield) {

		// 0 is stored for shielded and 1 for shown, as getShield reads it.
		int shield = 1;
		if (isShield == true) {
			shield = 0;
		}

		// 获取原来保存的消息屏蔽情况
		String oldShield = getShieldString(context);

		String newShield = "";
		String[] temps = oldShield.split("#");
		boolean isUpdate = false;

		if (temps.length > 0) {
			for (int i = 0; i < temps.length; i++) {

				String[] temps2 = temps[i].split(":");
				if (i > 0)
					newShield += "#";

				// Every entry for this flag is rewritten. Example: "-1:-1" with flag 3 shielded
				// becomes "-1:-1#3:0", and unshielding it later gives "-1:-1#3:1".
				if (temps2.length >= 2 && temps2[0].equals(String.valueOf(flag)) == true) {
					newShield += String.valueOf(flag) + ":" + String.valueOf(shield);
					isUpdate = true;
				} else {
					newShield += temps[i];
				}
			}
		}

		if (isUpdate == false) {
			newShield += "#" + String.valueOf(flag) + ":" + String.valueOf(shield);
		}

		SetShieldString(context, newShield);
	}

	/**
	 * 获取消息推送通知标识对应的屏蔽情况
	 * 
	 * @param context
	 *            上下文
	 * @param flag
	 *            推送通知ID
	 */
	private boolean getShield(ContextWrapper context, int flag) {

		// Only an entry whose value is exactly "0" counts as shielded; the first entry for the
		// flag decides, and a flag with no entry is not shielded.
		boolean result = true;

		String oldShield = getShieldString(context);
		String[] temps = oldShield.split("#");

		if (temps.length > 0) {
			for (int i = 0; i < temps.length; i++) {

				String[] temps2 = temps[i].split(":");

				if (temps2.length >= 2 && temps2[0].equals(String.valueOf(flag)) == true) {
					if (temps2[1].equals(String.valueOf(0)) == false) {
						result = false;
					}
					return result;
				}
			}
		}

		return false;
	}

	/**
	 * Discards every message, so the log calls produce no output.
	 */
	private void log(String msg) {
	}

	/**
	 * 获取星期值
	 * 
	 * @param c
	 *            日历
	 * @return 1-7
	 */
	private int getWeekDay(Calendar c) {

		int weekDay = c.get(Calendar.DAY_OF_WEEK);
		// The decrement runs only where weeks start on Monday, because && short-circuits;
		// Sunday=1..Saturday=7 becomes Monday=1..Sunday=7, so Sunday gives 7 and Wednesday 3.
		if (c.getFirstDayOfWeek() == Calendar.MONDAY && --weekDay == 0) {
			weekDay = 7;
		}
		return weekDay;
	}
}
