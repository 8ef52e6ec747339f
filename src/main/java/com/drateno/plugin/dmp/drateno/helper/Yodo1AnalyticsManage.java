/*
 * Times play sessions for two analytics helpers and keeps the session id, the accumulated duration
 * and the last terminal time in an encrypted cache, so the values survive restarts. initSDK has to
 * run first: it stores the game key and reads an online switch, and while the switch is off or the
 * key is empty the lifecycle and event methods do nothing. onResume reloads the saved values,
 * starts a new session when needed and starts two timers, one for periodic helper updates and one
 * that keeps folding elapsed time into the duration. onPause adds the last stretch of time and
 * stops both timers.
 */
package com.drateno.plugin.dmp.drateno.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.sdk.kit.YFileUtils;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1Cache;
import com.drateno.sdk.kit.Yodo1CommonUtils;
import com.drateno.sdk.kit.Yodo1DeviceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that drives the Drateno and GA helpers and keeps session id, duration and terminal time
 * in the encrypted cache.
 */
public class Yodo1AnalyticsManage {
	private static Yodo1AnalyticsManage instance;

	private static Yodo1Cache yodo1Cache;
	private Activity mainActivity;
	private boolean isLuanch = false;
	private String device_id = "";
	private static final String SESSIONID = "sessionid";
	private static final String TERMINALTIME = "terminaltime";
	private static final String DURATION = "duration";
	private static final String YA_SWITCH_KEY = "Yodo1AnalyticSwitch";
	private static long launchtime;
	private static long terminaltime;

	private static Yodo1AnalyticsForDrateno helper = Yodo1AnalyticsForDrateno
			.getInstance();
	private static Yodo1AnalyticsForGA gaHelper = Yodo1AnalyticsForGA
			.getInstance();

	public static String sessionid = "";

	private static long duration = 0;

	private static boolean newsession = false;

	final int WHAT = 5000;
	final int WHAT_REFRESH = 5001;
	private final long refashDataTime = 5000;

	private static Timer timer;

	private static TimerTask task;

	private static Timer timer1;

	private static TimerTask task1;

	public static final long upDataTime = 300000;

	private String gameKey = "";

	private boolean drateno_analytic_switch = true;

	public static Yodo1AnalyticsManage getInstance() {
		if (instance == null) {
			instance = new Yodo1AnalyticsManage();
		}
		return instance;
	}

	/**
	 * Timer threads only post message codes here, so helper updates and cache writes run on the
	 * looper of the thread that first called getInstance.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT:
				helper.Update(helper);
				gaHelper.Update(gaHelper);
				break;
			case WHAT_REFRESH:
				toBackRefreshDate();
				break;
			}
		}
	};

	/**
	 * Adds the time since launchtime to duration and moves launchtime forward, so each call counts
	 * only the new interval. Example: launchtime 1000, now 6000 gives 5000; a fresh session sets
	 * duration to 5000, otherwise 20000 becomes 25000. yodo1Cache must already be set.
	 */
	public static void toBackRefreshDate() {
		terminaltime = Yodo1CommonUtils.getUTCTime();
		long currentduration = terminaltime - launchtime;
		launchtime = terminaltime;

		if (newsession) {
			duration = currentduration;
			newsession = false;
		} else {
			duration += currentduration;
		}
		yodo1Cache.putAESData(DURATION, String.valueOf(duration));
		yodo1Cache.putAESData(TERMINALTIME, String.valueOf(terminaltime));
	}

	/**
	 * Yodo1分析，初始化
	 */
	public void initSDK(Activity context, String key) {
		mainActivity = context;
		gameKey = key;
		// 标示游戏启动后第一个launchdata
		isLuanch = true;
		
		// The cache and device id are fetched only on the first call.
		if (null == yodo1Cache) {
			yodo1Cache = Yodo1Cache.get(context);
			device_id = Yodo1DeviceUtils.getDeviceId(context);
		}

		File cacheFile = new File(context.getCacheDir(), "Yodo1Cache");
		long sizes = YFileUtils.getFolderSize(cacheFile);
		// Clears the whole cache, including the saved session values, when the reported folder
		// size is above 10.
		if (sizes > 10 && null != yodo1Cache) {
			yodo1Cache.clear();
		}

		String data = Yodo1OnlineConfig.getInstance().getConfigParam(
				YA_SWITCH_KEY, "on");
		// Only the exact value "off" disables analytics; any other value, including the default
		// "on", initialises both helpers.
		if (data.equals("off")) {
			drateno_analytic_switch = false;
			YLog.d("Yodo1数据统计关闭");
		} else {
			// 主助手分析
			helper.initSDK(context, key);

			// Google Analytics分析
			gaHelper.initSDK(context);
		}
	}

	/**
	 * onResume，每次resume时候调用<br>
	 * 每次启动时候进行sessionid的刷新，会判断两个session之间的时间间隔进行sessionid的刷新<br>
	 * Launchdata，第一次launchdata记录所有内容
	 */
	public void onResume(final Activity activity) {

		if (drateno_analytic_switch && !TextUtils.isEmpty(gameKey)) {
			helper.onResume(activity);
			gaHelper.onResume(activity);
			if (null == yodo1Cache) {
				yodo1Cache = Yodo1Cache.get(activity);
			}
			// 标记launchtime
			launchtime = Yodo1CommonUtils.getUTCTime();

			sessionid = yodo1Cache.getAESData(SESSIONID);
			String t = yodo1Cache.getAESData(TERMINALTIME);
			terminaltime = Yodo1CommonUtils.getLongValues(t);
			String d = yodo1Cache.getAESData(DURATION);
			duration = Yodo1CommonUtils.getLongValues(d);

			// Keeps the previous id before it is replaced, so the launch event can report both the
			// old and the new id.
			final String lastTimeSessionid = sessionid;
			YLog.d("launchdata   onResume: "
					+ (!TextUtils.isEmpty(sessionid) && launchtime
							- terminaltime > 1800000));

			// 记录launcherdata
			if (isLuanch || TextUtils.isEmpty(sessionid)
					|| !TextUtils.isEmpty(sessionid)
					&& launchtime - terminaltime > 1800000) {
				// Reached on the first resume after initSDK, when no id is stored, or when
				// launchtime is more than 1800000 past the stored terminaltime (&& binds before
				// ||). The new id is device_id followed by the current time.
				sessionid = device_id + Yodo1CommonUtils.getUTCTime();

				// 写session_id
				yodo1Cache.putAESData(SESSIONID, sessionid);

				// Reads the finished session's duration before the reset, so it can be passed to
				// saveLaunchEvent.
				final String lastduration = yodo1Cache.getAESData(DURATION);
				yodo1Cache.putAESData(DURATION, "0");// duration标记当前的usetime,
														// 进行新的session的时候进行清空
				duration = 0;
				// 标记为新session
				newsession = true;
				YLog.d("launchdata   duration onResume: " + lastduration);
				YLog.d("launchdata  sessionid onResume: " + sessionid);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// Runs 1000 after the post and reads the static sessionid at that moment,
						// not when it was posted.
						helper.saveLaunchEvent(activity, sessionid,
								lastTimeSessionid, lastduration);
					}
				}, 1000);
			}
			// Both timers start on every resume, and onPause cancels them through closeUpdate.
			startUpdate();
			refreshDate();
		} else {
			YLog.d("Yodo1Analytic关闭");
		}

	}

	public void onPause(Activity activity) {
		if (drateno_analytic_switch && !TextUtils.isEmpty(gameKey)) {
			if (null == yodo1Cache) {
				yodo1Cache = Yodo1Cache.get(activity);
			}
			// After the first pause, later resumes start a new session only when the stored id is
			// missing or the gap is too long.
			isLuanch = false;
			toBackRefreshDate();
			closeUpdate();
		}
	}

	public void onDestroy() {
		if (drateno_analytic_switch && !TextUtils.isEmpty(gameKey)) {
			gaHelper.onDestroy();
		}
	}

	public void onEvent(final String eventId,
			final HashMap<String, Object> map) {
		if (drateno_analytic_switch && !TextUtils.isEmpty(gameKey)) {
			// Each event gets its own thread, so the caller never waits for the helpers.
			Thread 	thread = new Thread(new Runnable() {

				@Override
				public void run() {
					helper.onEvent(eventId, map);
					gaHelper.onEvent(eventId, map);
				}
			});
			thread.start();
		}
	}

	public void startUpdate() {
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = WHAT;
				handler.sendMessage(message);
				YLog.d("Yodo1AnalyticsManage 发送数据");
			}
		};
		timer = new Timer();
		// First upload after 5000 ms, then every 300000 ms.
		timer.schedule(task, refashDataTime, upDataTime);
		YLog.d("Yodo1AnalyticsManage 开启定时上传");
	}

	public void refreshDate() {
		task1 = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = WHAT_REFRESH;
				handler.sendMessage(message);
			}
		};
		timer1 = new Timer();
		// Starts at once and repeats every 5000 ms, so the saved duration falls at most one period
		// behind.
		timer1.schedule(task1, 0, refashDataTime);
	}

	/**
	 * Skips any field that is already null; the fields are cleared so the next resume creates new
	 * timers.
	 */
	public void closeUpdate() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer1 != null) {
			timer1.cancel();
			timer1 = null;
		}
		if (task1 != null) {
			task1.cancel();
			task1 = null;
		}
	}
}
