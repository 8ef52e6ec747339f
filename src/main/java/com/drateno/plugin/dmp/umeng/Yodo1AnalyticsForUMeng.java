/*
 * Maps the DMP analytics calls of AdapterAnalyzeBase onto UMGameAgent and UMADplus.
 * onCreateApplication has to run before onCreate, because onCreate starts UMGameAgent with the
 * application context that onCreateApplication stores, not with the activity. Amounts and prices
 * are set to zero when negative, and codes that UMGameAgent has no match for are replaced by
 * defaults before being passed on. Track properties are held per event name in track_map by
 * saveTrack and sent as a single call by submitTrack, which then drops them.
 */
package com.drateno.plugin.dmp.umeng;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.dplus.UMADplus;
import com.umeng.analytics.game.UMGameAgent;
import com.drateno.android.dmp.AdapterAnalyzeBase;
import com.drateno.android.dmp.Yodo1DMPAccount;
import com.drateno.android.dmp.Yodo1DMPPay;
import com.drateno.sdk.kit.YLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Forwards Drateno DMP analytics calls to UMGameAgent and UMADplus. UMGameAgent calls are skipped
 * until onCreate sets result_init. The track and super-property calls through UMADplus are not
 * gated.
 */
public class Yodo1AnalyticsForUMeng extends AdapterAnalyzeBase {

	/**
	 * Umeng代理，是否调用umeng初始化成功
	 */
	private boolean result_init = false;

	/**
	 * context
	 */
	private Context context;
	private static JSONObject jsonObject;

	/**
	 * 保存track事件预埋属性值存储map<br>
	 * 先通过事件名获取预埋属性map，再通过属性值获取属性对应的值
	 */
	private Map<String, Map<String, Object>> track_map = new HashMap<String, Map<String, Object>>();

	// ---------------------------------------------------------------
	// ----------1、以下方法是 Umeng sdk提供的方法---------
	// ---------------------------------------------------------------

	@Override
	public String getSDKVesion() {
		String versionCode;
		// Uses the context stored by onCreateApplication.
		versionCode = AnalyticsConfig.getSDKVersion(context);
		return versionCode;
	}

	@Override
	public void onCreateApplication(Application application) {
		this.context = application.getApplicationContext();
	}

	@Override
	public void onCreate(Activity activity) {

		// The activity argument is not used; the stored application context is.
		UMGameAgent.init(context);
		boolean debugMode = false;
		UMGameAgent.setDebugMode(debugMode);// 开启调试，发布的时候设置为false
		// The shown code sets this flag and never clears it.
		result_init = true;

	}

	@Override
	public void onStart(Activity activity) {

	}

	@Override
	public void onResume(Activity activity) {
		if (result_init) {
			UMGameAgent.onResume(activity);
		}
	}

	@Override
	public void onPause(Activity activity) {
		if (result_init) {
			UMGameAgent.onPause(activity);
		}
	}

	@Override
	public void onRestart(Activity activity) {

	}

	@Override
	public void onStop(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

		if (result_init) {
			// Destroying the activity reports that the process is ending to UMGameAgent.
			UMGameAgent.onKillProcess(activity);
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {

	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {

	}

	@Override
	public void onEvent(Context ct, String eventID,
			HashMap<String, Object> map_value) {
		YLog.i("Umeng  event  " + eventID);

		if (result_init) {
			// Each value becomes its toString text and null values become empty strings, so
			// {"lvl":3,"x":null} is sent as {"lvl":"3","x":""}.
			HashMap<String, String> umparams = new HashMap<String, String>();
			if (map_value != null)
				for (Map.Entry<String, Object> entry : map_value.entrySet()) {
					String string = "";
					if (entry.getValue() != null) {
						string = entry.getValue().toString();
					}
					umparams.put(entry.getKey(), string);
				}

			// A null or empty map falls back to the overload that takes no parameters.
			if (umparams != null && umparams.size() > 0)
				UMGameAgent.onEvent(ct, eventID, umparams);
			else
				UMGameAgent.onEvent(ct, eventID);
		}

	}

	/**************************************************************************
	 * 2、以下方法是实现 Drateno BaseAnalyzeService 提供的方法
	 **************************************************************************/

	@Override
	public String getAnalyzeCode() {
		return "UMeng";
	}

	@Override
	public void missionBegin(String mission) {
		YLog.i("Umeng  missionBegin   " + mission);

		if (result_init) {
			UMGameAgent.startLevel(mission);
		}
	}

	@Override
	public void missionCompleted(String mission) {
		YLog.i("Umeng  missionCompleted   " + mission);

		if (result_init) {
			UMGameAgent.finishLevel(mission);
		}
	}

	@Override
	public void missionFailed(String mission, String cause) {
		if (result_init) {
			// The cause is not forwarded.
			UMGameAgent.failLevel(mission);
		}
	}

	@Override
	public void onChargeSuccess(Yodo1DMPPay payinfo) {
		if (result_init) {
			double price = payinfo.getProductPrice();
			double coin = payinfo.getCoin();
			// 将支付渠道映射为umeng的支付来源编号
			int channel_id;
			// Pay channels 1, 2 and 4 map to 4, 2 and 5; any other channel, such as 3, maps to 1.
			switch (payinfo.getPayChannel()) {
			case 1:
				channel_id = 4;
				break;
			case 2:
				channel_id = 2;
				break;
			case 4:
				channel_id = 5;
				break;
			default:
				channel_id = 1;
				break;
			}
			if (price < 0) {
				price = 0;
			}
			if (coin < 0) {
				coin = 0;
			}
			UMGameAgent.pay(price, coin, channel_id);
		}

	}

	@Override
	public void setAccount(Yodo1DMPAccount info) {
		if (result_init) {
			// 这里type 取注册类型的值
			String id = info.getAccountId();
			String type = info.getAccountType();
			int level = info.getLevel();
			// Only the type "REGISTERED" uses the one-argument sign-in. Any other type, including
			// null, is passed as the first argument along with the id.
			if ("REGISTERED".equals(type)) {
				UMGameAgent.onProfileSignIn(id);
			} else {
				UMGameAgent.onProfileSignIn(type, id);
			}
			// The value -100 means no level was given. Any other level goes through
			// setPlayerLevel, which checks result_init again.
			if (level != -100) {
				setPlayerLevel(level);
			}
		}

	}

	@Override
	public void logout() {
		if (result_init) {
			UMGameAgent.onProfileSignOff();
		}
	}

	@Override
	public void setPlayerLevel(int level) {
		if (result_init) {
			UMGameAgent.setPlayerLevel(level);
		}
	}

	@Override
	public void onReward(double amount, int type, String reason) {
		if (result_init) {
			// A negative amount becomes 0, and a type outside 1..10 becomes 1, so type 12 or 0 is
			// sent as 1. The reason is not forwarded.
			UMGameAgent.bonus(amount < 0 ? 0 : amount, type < 1 || type > 10 ? 1
					: type);
		}

	}

	@Override
	public void onPurchanse(String item, int amount, double price) {
		if (result_init) {
			// A negative amount or price is sent as 0.
			UMGameAgent.buy(item, amount < 0 ? 0 : amount, price < 0 ? 0
					: price);
		}
	}

	@Override
	public void onUse(String item, int amount, double price) {
		if (result_init) {
			UMGameAgent.use(item, amount < 0 ? 0 : amount, price < 0 ? 0 : price);
		}
	}

	/**************************************************************************
	 * 3、以下方法是实现 Drateno AnalyzeService 提供的方法
	 **************************************************************************/

	@Override
	public void onTrack(Context context, String eventName) {
		UMADplus.track(context, eventName);
	}

	@Override
	public void saveTrack(String eventName, String trackName, Object object) {
		// Creates the map for an event the first time it is used; saving the same trackName again
		// overwrites the earlier value.
		Map<String, Object> trackPropertyMap = track_map.get(eventName);
		if (trackPropertyMap == null) {
			trackPropertyMap = new HashMap<String, Object>();
			track_map.put(eventName, trackPropertyMap);
		}
		trackPropertyMap.put(trackName, object);
	}

	@Override
	public void submitTrack(Context context, String eventName) {

		// The buffered properties are copied into a new map, and the event's entry is then
		// removed. A second submit with no saveTrack in between finds nothing and only logs an
		// error.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Map<String, Object> trackPropertyMap = track_map.get(eventName);
		if (trackPropertyMap != null) {
			for (Map.Entry<String, Object> mapEntry : trackPropertyMap
					.entrySet()) {
				resultMap.put(mapEntry.getKey(), mapEntry.getValue());
				YLog.i("Umeng, submitTrack, submit key : " + mapEntry.getKey()
						+ ", value : " + mapEntry.getValue());
			}
			UMADplus.track(context, eventName, resultMap);
			// submit成功后，清除缓存数据
			track_map.remove(eventName);
		} else {
			YLog.e("Umeng, submitTrack error, event not find, eventName = "
					+ eventName);
		}

	}

	@Override
	public void onRegisterSuperProperty(Context context, String key,
			Object value) {
		UMADplus.registerSuperProperty(context, key, value);
	}

	@Override
	public void onUnregisterSuperProperty(Context context, String key) {
		UMADplus.unregisterSuperProperty(context, key);
	}

	@Override
	public String onGetSuperProperty(Context context, String key) {
		Object result = UMADplus.getSuperProperty(context, key);
		YLog.i("Umeng, onGetSuperProperty, result = " + result);
		// Converts the property to text; a missing property stays null.
		return result == null ? null : result.toString();
	}

	@Override
	public String onGetSuperPropertys(Context context) {
		String result = UMADplus.getSuperProperties(context);
		YLog.i("Umeng, onGetSuperProperty, result = " + result);
		return result;
	}

	@Override
	public void onClearSuperProperties(Context context) {
		UMADplus.clearSuperProperties(context);
	}

}
