// Stand-in for the Baidu game platform SDK (sign-in, billing, ads, analytics): not the real
// service, only the members that GameCombSDK calls. Billing answers unpaid (-31); only a test
// sets payResult or loginResult to another answer. It keeps what it is handed, for the tests.
package com.baidu.gamesdk;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.platformsdk.PayOrderInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BDGameSDK {
	public static final List<String> calls = new ArrayList<String>();
	public static int loginResult = 0;
	public static int payResult = -31;
	public static BDGameSDKSetting setting;
	public static PayOrderInfo payOrderInfo;
	public static IResponse<Void> changeAccountListener;
	public static IResponse<Void> sessionInvalidListener;
	private static String uid;
	private static String accessToken;
	private static int users;

	public static void oldDKSdkSetting(String appId, String appKey) {
		calls.add("oldDKSdkSetting " + appId);
	}

	public static void init(Activity context, BDGameSDKSetting setting, IResponse<Void> response) {
		BDGameSDK.setting = setting;
		boolean ok = setting.appId > 0 && !TextUtils.isEmpty(setting.appKey);
		response.onResponse(ok ? 0 : -10, ok ? "init ok" : "no app id or app key", null);
	}

	public static void login(IResponse<Void> response) {
		if (loginResult == 0) {
			uid = String.valueOf(++users);
			accessToken = UUID.randomUUID().toString();
		}
		response.onResponse(loginResult, "login " + loginResult, null);
	}

	public static String getLoginUid() {
		return uid;
	}

	public static String getLoginAccessToken() {
		return accessToken;
	}

	public static void logout() {
		uid = null;
		accessToken = null;
	}

	public static void pay(PayOrderInfo info, String notifyUri, IResponse<PayOrderInfo> response) {
		payOrderInfo = info;
		response.onResponse(payResult, "订单" + info.getCooperatorOrderSerial() + " "
				+ info.getProductName() + " " + info.getTotalPriceCent() + "分", info);
	}

	public static void setSuspendWindowChangeAccountListener(IResponse<Void> listener) {
		changeAccountListener = listener;
	}

	public static void setSessionInvalidListener(IResponse<Void> listener) {
		sessionInvalidListener = listener;
	}

	public static void destroy() {
		calls.add("destroy");
	}
}
