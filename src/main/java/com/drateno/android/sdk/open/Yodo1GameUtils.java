/*
 * Static utility calls for a game: device and channel identifiers, config and manifest values,
 * version name, locale data, language switching, and two server queries. getVersionName,
 * getMetaValueForKey and openReviewPage take an Activity from the builder singleton and do
 * nothing, or return an empty result, when none is set. The server queries turn the ops library's
 * result codes into the public callback's codes and pass the message through. Missing values
 * differ by method: the text "null" for config keys, an empty string for the version, and a Java
 * null for metadata and the TalkingData id.
 */
package com.drateno.android.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.ops.usercenter.Yodo1OpsUserCenter;
import com.drateno.android.ops.utils.Yodo1OpsCallback;
import com.drateno.android.sdk.Yodo1Builder;
import com.drateno.android.sdk.utils.Yodo1LocaleUtils;
import com.drateno.sdk.adapter.callback.Yodo1ResultCallback;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1DeviceUtils;
import com.drateno.sdk.kit.Yodo1OperatorUtils;
import com.drateno.sdk.kit.Yodo1PropertiesUtils;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class Yodo1GameUtils {



	public static String getDeviceId(Context context) {
		YLog.i("call Yodo1GameUtils getDeviceId ...");
		return Yodo1DeviceUtils.getDeviceId(context);
	}

	public static String getTalkingDataDeviceId(Context context) {
		YLog.i("call Yodo1GameUtils getDeviceId ...");
		// This stays null unless every reflective step succeeds; each listed failure only prints
		// its stack trace.
		String DeviceId=null;
		try {
			// The class is looked up by name at runtime, so the TalkingData library is not needed
			// at build time, and a missing class yields null.
			Class<?> TalkingDataSDKClass = Class.forName("com.tendcloud.tenddata.TalkingDataGA");
			Method getDeviceIdMethod = TalkingDataSDKClass.getMethod("getDeviceId", Context.class);
			// The null receiver is used because getDeviceId is called as a static method that
			// takes the Context.
			DeviceId=getDeviceIdMethod.invoke(null,context).toString();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return DeviceId;
	}

	/**
	 * 获取区服列表
	 */
	public static void getRegionList(String regionGroupCode, final Yodo1ResultCallback callback) {
		YLog.i("call Yodo1GameUtils getRegionList ...");
		Yodo1OpsUserCenter.getInstance().getRegionList(Yodo1Builder.getInstance().getChannelCode(), Yodo1OPSBuilder.getInstance().getGameAppKey(), regionGroupCode, new Yodo1OpsCallback() {
			@Override
			public void onResult(Yodo1OpsCallback.ResultCode resultCode, String msg) {
				// Any code other than Success, including null, is reported as Failed.
				Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
				if(resultCode == Yodo1OpsCallback.ResultCode.Success) {
					_resultCode = Yodo1ResultCallback.ResultCode.Success;
				}

				// A null callback is allowed; the result is then dropped.
				if(callback != null) {
					callback.onResult(_resultCode, msg);
				}
			}
		});
	}

	public static void getGameUpdataInfo(final Yodo1ResultCallback callback) {
		YLog.i("call Yodo1GameUtils getGameUpdataInfo ...");
		Yodo1OpsUserCenter.getInstance().userCenterGetGameUpdate( new Yodo1OpsCallback() {
			@Override
			public void onResult(Yodo1OpsCallback.ResultCode resultCode, String msg) {
				// The mapping matches getRegionList: only Success stays Success, and the message
				// passes through unchanged.
				Yodo1ResultCallback.ResultCode _resultCode = Yodo1ResultCallback.ResultCode.Failed;
				if(resultCode == Yodo1OpsCallback.ResultCode.Success) {
					_resultCode = Yodo1ResultCallback.ResultCode.Success;
				}

				if(callback != null) {
					callback.onResult(_resultCode, msg);
				}
			}
		});
	}

	/**
	 * 从配置文件获取配置参数
	 */
	public static String getConfigParameter(String key){
		String value = Yodo1PropertiesUtils.getInstance().getBasicConfigValue(key);
		// A null or an empty lookup both become the four-letter string "null", so callers compare
		// against that text rather than against null.
		if(TextUtils.isEmpty(value)) {
			value = "null";
		}
		return value;
	}

	/**
	 * 获取渠道code
	 */
	public static String getChannelCode() {
		return getConfigParameter("CHANNEL_CODE");
	}

	public static String getChannelCodePublish() {
		// Returns the same builder value as getPublishChannelCode.
		return Yodo1Builder.getInstance().getPublishChannelCode();
	}

	/**
	 * 获取当前发布渠道code
	 */
	public static String getPublishChannelCode() {
		return Yodo1Builder.getInstance().getPublishChannelCode();
	}

	/***
	 * 获取版本号名称
	 */
	public static String getVersionName(){
		Activity activity = Yodo1Builder.getInstance().getActivity();
		// Stays empty when no Activity is set or the package lookup fails.
		String versionName="";
		if(activity != null){
			try {
				PackageManager manager = activity.getPackageManager();
				PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
				versionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionName;
	}

	/**
	 * 获取Meta参数
	 */
	public static String getMetaValueForKey(String key) {
		Activity activity = Yodo1Builder.getInstance().getActivity();
		String value = null;
		// A null or empty key skips the lookup and leaves the result null.
		if (activity != null && key != null && !key.equals("")) {
			try {
				ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				value = bundle.getString(key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/***
	 * 提交评分到GooglePlay
	 */
	public static void openReviewPage(String url){
		YLog.i("call Yodo1GameUtils openReviewPage ...");
		Activity activity = Yodo1Builder.getInstance().getActivity();

		// The URL is opened only when an Activity is set and the publish channel is GooglePlay; in
		// any other case the call does nothing.
		if(activity!=null&&getPublishChannelCode().equals("GooglePlay")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		}
  }

	/**
	 * 获取国家码
	 */
	public static String getCountryCode() {
		// Taken from the default locale, not the SIM or network, and empty when that locale has no
		// country.
		String country = Locale.getDefault().getCountry();
		YLog.i("call Yodo1GameUtils getCountryCode: " + country);
		return country;
	}

	/**
	 * 获取SIM
	 */
	public static String getSIM() {
		Activity activity = Yodo1Builder.getInstance().getActivity();
		int operator = Yodo1OperatorUtils.getOperatorType(activity);
		YLog.i("call Yodo1GameUtils getSIM: " + operator);
		// The operator type integer is returned as decimal text, so 2 becomes "2".
		return String.valueOf(operator);
	}


	/**
	 * 设置游戏的本地的语言
	 */
	public static void setLocalLanguage(Context context, final String language) {
		YLog.d("call Yodo1Game saveSelectLanguage ... : " + language);
		// Nothing is saved or applied when the locale helper reports that no update is needed.
		if (Yodo1LocaleUtils.needUpdateLocale(context, language)) {
			// The choice is stored under Yodo1LocalLanguage before the locale is applied.
			Yodo1SharedPreferences.put(context, "Yodo1LocalLanguage", language);
			Yodo1LocaleUtils.updateLocale(context, language);
		}
	}

}
