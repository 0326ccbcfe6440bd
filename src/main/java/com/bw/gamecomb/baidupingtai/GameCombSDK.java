/*
 * Adapts the BDGameSDK to the GameCombSDKBase hooks. doInit reads the keys and exchange ratio from
 * the extra parameter map, picks a channel and pay type, initializes the SDK and registers
 * listeners for account switch and session loss. Login and payment go through the SDK, and its
 * result codes are turned into the base class's notifier and callback codes. Payment has two
 * stages: performGcPayment first creates an order, and only on status 20 does the SDK pay screen
 * open with that order number. Channel and pay type live in static fields, so every instance sees
 * the values from the last doInit.
 */
package com.bw.gamecomb.baidupingtai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.ActivityAnalytics;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.PayOrderInfo;
import com.bw.gamecomb.baidupingtai.util.Logger;
import com.bw.gamecomb.lite.task.BwPayTask;
import com.bw.gamecomb.stub.Callback;
import com.bw.gamecomb.stub.impl.GameCombSDKBase;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameCombSDK extends GameCombSDKBase {

	/**
	 * Static, so all instances share it; setChannelType in doInit replaces this default, and the
	 * login response reads it back.
	 */
	private static String channelTypeValue = "baidupingtai";
	private static String payTypeValue = "BdpClient";

	private String appId;
	private String appKey;
	private String secretKey;
	/**
	 * Exchange ratio taken from the "exChange" init parameter and passed unchanged to each
	 * PayOrderInfo.
	 */
	private int ratio;
	private String dkAppId;
	private String dkAppKey;
	private String extraChannelType;

	private ActivityAdPage adPage;
	private ActivityAnalytics analytics;

	private void setDkSdkSetting(String dkAppId, String dkAppKey) {
		// The older SDK settings are applied only when both values passed the blank checks in
		// setDkAppId and setDkAppKey; otherwise the call is skipped.
		if (dkAppId != null & dkAppKey != null) {
			BDGameSDK.oldDKSdkSetting(dkAppId, dkAppKey);
		}
	}

	/**
	 * Adds only the extra order keys for the given pay type: "91Client" sends appId plus the
	 * secret key under "appKey", and "DuoKooClient" sends the secret key as "session_secret".
	 * "BdpClient" or any other value adds nothing and leaves the map empty.
	 */
	private void addPayParams(Map<String, String> params, String payType) {
		if (payType.equals("91Client")) {
			params.put("appId", appId);
			params.put("appKey", secretKey);
		} else if (payType.equals("DuoKooClient")) {
			params.put("session_secret", secretKey);
		}
	}

	/**
	 * Null, empty or whitespace-only input stores null, which later makes setDkSdkSetting skip the
	 * older settings.
	 */
	private void setDkAppId(String appId) {
		if (appId == null || TextUtils.isEmpty(appId.trim())) {
			dkAppId = null;
			System.out.println("has no dkappId!");
		} else {
			dkAppId = appId;
		}
	}

	/**
	 * A blank key is stored as null, and addPayParams then puts that null into the order
	 * parameters.
	 */
	private void setSecretKey(String key) {
		if (key == null || TextUtils.isEmpty(key.trim())) {
			secretKey = null;
			System.out.println("has no secretKey!");
		} else {
			secretKey = key;
		}
	}

	private void setDkAppKey(String key) {
		if (key == null || TextUtils.isEmpty(key.trim())) {
			dkAppKey = null;
			System.out.println("has no dkappKey!");
		} else {
			dkAppKey = key;
		}
	}

	@Override
	protected void doInit(final Activity context, String gameId,
			String channelId, int oritation, int serverId, String lang,
			boolean isDebug, Map<String, String> extraParamsMap,
			final Callback callback) {
		appId = extraParamsMap.get("appId");
		appKey = extraParamsMap.get("appKey");
		extraChannelType = extraParamsMap.get("channelType");
		// parseInt throws NumberFormatException if "exChange" is missing or not a number, so init
		// ends before any callback is sent.
		ratio = Integer.parseInt(extraParamsMap.get("exChange"));
		setSecretKey(extraParamsMap.get("secretKey"));
		setDkAppId(extraParamsMap.get("dkAppId"));
		setDkAppKey(extraParamsMap.get("dkAppKey"));

		setDkSdkSetting(dkAppId, dkAppKey);
		// The pay type below follows from this value: "baidupingtai" gives BdpClient and "duoku"
		// gives DuoKooClient. Anything else, including a missing channelType (null), gives
		// 91Client.
		setChannelType(extraChannelType);

		if ("baidupingtai".equals(getChannelType())) {
			setPayType("BdpClient");
		} else if ("duoku".equals(getChannelType())) {
			setPayType("DuoKooClient");
		} else {
			setPayType("91Client");
		}

		BDGameSDKSetting bdGameSDKSetting = new BDGameSDKSetting();
		// appId must be numeric, because Integer.valueOf throws on a missing or non-numeric value.
		bdGameSDKSetting.setAppID(Integer.valueOf(appId));
		bdGameSDKSetting.setAppKey(appKey);
		bdGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
		// Only the value 2 selects landscape; every other orientation code falls back to portrait.
		BDGameSDKSetting.Orientation orientation = oritation == 2 ? BDGameSDKSetting.Orientation.LANDSCAPE
				: BDGameSDKSetting.Orientation.PORTRAIT;
		bdGameSDKSetting.setOrientation(orientation);

		analytics = new ActivityAnalytics(context);
		// Closing the ad page reports code 0 through the same callback passed to init, so that
		// callback can fire both for init and for ad close.
		adPage = new ActivityAdPage(context, new ActivityAdPage.Listener() {

			@Override
			public void onClose() {
				notifyFinished(callback, 0, "继续游戏", null);
			}
		});
		BDGameSDK.init(context, bdGameSDKSetting, new IResponse<Void>() {

			@Override
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {

				// Init success gives code 0; -10 and every other code give 9.
				switch (resultCode) {
				case 0:
					// 初始化成功
					notifyFinished(callback, 0, "初始化成功",
							null);
					break;
				case -10:
					notifyFinished(callback, 9, "初始化失败",
							null);
					break;
				default:
					notifyFinished(callback, 9, "初始化失败",
							null);
				}
			}
		});
		BDGameSDK.setSuspendWindowChangeAccountListener(new IResponse<Void>() {

			@Override
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				// On success the new uid is reported as the switched account; any other code
				// reports a null uid.
				switch (resultCode) {
				case 0:
					notifyAccountSwitch(context, BDGameSDK.getLoginUid(), null,
							null);
					break;

				default:
					notifyAccountSwitch(context, null,
							null, null);

				}
			}
		});

		BDGameSDK.setSessionInvalidListener(new IResponse<Void>() {
			@Override
			public void onResponse(int resultCode, String resultDesc,
					Void extraData) {
				// Only code 0 shows the toast and logs out; other codes are ignored.
				if (resultCode == 0) {
					Toast.makeText(context,
							"尊敬的玩家,由于您修改了密码,请重新登录游戏.", Toast.LENGTH_LONG)
							.show();
					notifyLogout();
				}
			}
		});
	}

	@Override
	protected void doLogout(Activity context, Callback callback) {
		BDGameSDK.logout();
		// Reports success right after BDGameSDK.logout, without waiting for any result from it.
		callback.onFinished(0, null, null);
	}

	@Override
	protected void doStartChannelLogin(Activity context,
			GameCombSDKBase.LoginResultNotifier loginHandler,
			Map<String, String> extraParamsMap) {

		BDGameSDK.login(new MyLoginResponse(loginHandler, extraParamsMap));

	}

	/**
	 * Turns BDGameSDK login result codes into notifier codes: 0 becomes 0 with the uid, -20
	 * (cancel) becomes 1, and -21 and any other code become 16.
	 */
	class MyLoginResponse implements IResponse<Void> {

		LoginResultNotifier loginHandler;
		Map<String, String> extraParamsMap;

		public MyLoginResponse(LoginResultNotifier loginHandler,
				Map<String, String> extraParamsMap) {
			this.loginHandler = loginHandler;
			this.extraParamsMap = extraParamsMap;
		}

		@Override
		public void onResponse(int resultCode, String resultDesc, Void extraData) {
			System.out.println(resultCode + resultDesc + extraData + "-----------");

			switch (resultCode) {
			case 0:
				// 登录成功的回调
				if ("baidupingtai".equals(getChannelType())) {
					// The entries go into the caller's own map before notifyLoginResult is called,
					// so they are already in place when the result is delivered.
					extraParamsMap.put("channelType", channelTypeValue);
				}

				extraParamsMap.put("isNewVersion", "yes");
				extraParamsMap.put("appId", appId);
				extraParamsMap.put("token", BDGameSDK.getLoginAccessToken());
				this.loginHandler.notifyLoginResult(
						0, "登陆成功",
						BDGameSDK.getLoginUid(), null);
				break;
			case -20:
				// 登录取消的回调
				this.loginHandler.notifyLoginResult(
						1, "登陆取消", null, null);
				break;
			case -21:
				// 登录失败的回调
				this.loginHandler.notifyLoginResult(
						16, "登陆失败", null, null);
				break;
			default:
				this.loginHandler.notifyLoginResult(
						16, "登陆失败", null, null);
			}
		}
	}

	@Override
	protected void doStartPayment(final Activity context, final int price,
			final String productName, String gameServer, String extraData,
			final Callback callback) {

		HashMap<String, String> extraParamsMap = new HashMap<String, String>();
		// Both this call and performGcPayment read the pay type from the same static field set in
		// doInit.
		addPayParams(extraParamsMap, getPayType());
		performGcPayment(context, getPayType(), price, productName,
				gameServer, extraData, extraParamsMap, new BwPayTask.PayTaskListener() {
					@Override
					public void onFinished(int resultCode, String resultDesc, String outOrderNo,
							String notifyUri, Map<String, String> extraParams) {
						Logger.log("下单-->>>\nstatus：" + resultCode + "\nmsg："
								+ resultDesc);

						// Only status 20 means the order was created; any other status ends the
						// payment with code 32 and the order step's message.
						if (20 != resultCode) {
							callback.onFinished(32,
									resultDesc, null);
							return;
						}

						Logger.log("下单成功-->>>\nbwOrderId：" + outOrderNo
								+ "\nnotifyUrl：" + notifyUri);

						// product name is expected as "<count><name>"
						Pattern p = Pattern.compile("([\\d]+)([\\D]+)");
						// find() searches anywhere in the string, so "60Gold" gives count "60" and
						// name "Gold". "Gold60" has no non-digit after its digits, so it falls to
						// the error branch.
						Matcher m = p.matcher(productName);

						if (m.find()) {
							String count = m.group(1);
							// The count is only printed; the order carries just the name and the
							// price.
							String prodN = m.group(2);

							System.out.println("---------count   " + count);
							System.out.println("---------prodN   " + prodN);

							PayOrderInfo payOrderInfo = new PayOrderInfo();
							payOrderInfo.setCooperatorOrderSerial(outOrderNo);
							payOrderInfo.setProductName(prodN);
							// The price arrives in whole units and the SDK takes cents, so a price
							// of 6 becomes 600.
							payOrderInfo.setTotalPriceCent(price * 100);
							payOrderInfo.setRatio(ratio);
							payOrderInfo.setExtInfo("");
							BDGameSDK.pay(payOrderInfo, notifyUri,
									new IResponse<PayOrderInfo>() {
										@Override
										public void onResponse(
												int resultCode,
												String resultDesc,
												PayOrderInfo extraData) {
											// Pay codes become callback codes: 0 gives 0, -30
											// gives 1 and -31 gives 32. -32 (result unknown) also
											// gives 0 because the order was submitted, and other
											// codes send no callback.
											switch (resultCode) {
											case 0:
												notifyFinished(callback,
														0,
														"支付成功" + resultDesc, null);
												// 支付成功的回调
												break;
											case -30:
												// 支付取消的回调
												notifyFinished(callback,
														1,
														"支付取消", null);
												break;
											case -31:
												// 支付失败的回调
												notifyFinished(callback,
														32,
														"支付失败" + resultDesc, null);
												// This one failure description also gets a toast
												// asking the player to log in with a full account
												// and buy again.
												if ("未登录或者是游客".equals(resultDesc)) {
													Toast.makeText(context, "未登录或者是游客状态，请用百度账号登陆重新购买",
															Toast.LENGTH_SHORT)
															.show();
												}
												break;
											case -32:
												// 支付的结果未知
												notifyFinished(
														callback,
														0,
														"订单已经提交，支付结果未知", null);
												break;
											}
										}
									});
						} else {
							callback.onFinished(32,
									"商品名称传入有误", null);
						}

					}

				});
	}

	@Override
	protected String getChannelType() {
		// Returns the static value, so it reflects the last setChannelType call from any instance.
		return channelTypeValue;
	}

	protected String getPayType() {
		return payTypeValue;
	}

	protected void setChannelType(String channelType) {
		channelTypeValue = channelType;
	}

	protected void setPayType(String payType) {
		payTypeValue = payType;
	}

	@Override
	public void onDestroy(Activity context) {
		super.onDestroy(context);
		BDGameSDK.destroy();
		System.out.println("onDestroy");
	}

	@Override
	public void onPause(Activity context) {
		super.onPause(context);
		// Requires doInit to have run, since analytics is created there; adPage in onResume and
		// onStop has the same need.
		analytics.onPause();
		System.out.println("onPause");
	}

	@Override
	public void onResume(Activity context) {
		super.onResume(context);
		System.out.println("onResume");
		analytics.onResume();
		adPage.onResume();
	}

	@Override
	public void onStop(Activity context) {
		super.onStop(context);
		System.out.println("onstop page show ! ");
		adPage.onStop();
	}

	@Override
	public void openExitPopup(final Activity context,
			final Callback callback) {
		// The dialog can't be cancelled, so the player must pick a button: exit reports 0 and
		// cancel reports 1.
		new AlertDialog.Builder(context).setCancelable(false)
				.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						callback.onFinished(0, "退出游戏",
								null);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						callback.onFinished(1,
								"继续游戏", null);
					}
				}).show();
	}

}
