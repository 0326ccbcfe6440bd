/*
 * Runs this package's GameCombSDK under Robolectric against the stubbed platform SDK and a local
 * order server, and checks what each call reports through one recording callback. The stub's
 * static fields outlive a test, so setUp resets them. Payments run on a real thread, so pay polls
 * and drains the main looper until an answer arrives.
 */
package com.bw.gamecomb.baidupingtai;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.baidu.gamesdk.ActivityAdPage;
import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.bw.gamecomb.lite.LoadingManager;
import com.bw.gamecomb.stub.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import orderserver.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class GameCombSDKTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final GameCombSDK sdk = new GameCombSDK();
	/**
	 * Integer rather than int, so null can mean that the callback has not answered yet.
	 */
	private Integer code;
	private String desc;
	private Bundle data;
	/**
	 * Each answer overwrites the last one, so an assertion always sees the most recent report.
	 */
	private final Callback callback = (resultCode, resultDesc, extraData) -> {
		code = resultCode;
		desc = resultDesc;
		data = extraData;
	};

	@Before
	public void setUp() throws Exception {
		// start returns at once if the server already runs, so calling it before every test starts
		// it only once.
		OrderServer.start(activity);
		// These statics are shared by all tests. The stub pays with -31 unless a test changes
		// payResult.
		BDGameSDK.calls.clear();
		BDGameSDK.loginResult = 0;
		BDGameSDK.payResult = -31;
	}

	private Map<String, String> params(String channelType) {
		Map<String, String> params = new HashMap<>();
		params.put("appId", "1001");
		params.put("appKey", "key");
		params.put("exChange", "10");
		params.put("secretKey", "secret");
		params.put("channelType", channelType);
		return params;
	}

	private void init(String gameId, Map<String, String> params) {
		// The channel id is "7", oritation is 2 and serverId is 1, with zh-cn and debug on.
		sdk.init(activity, gameId, "7", 2, 1, "zh-cn", true, params, callback);
	}

	private void pay(int price, String productName) throws InterruptedException {
		// code is cleared so the loop waits for this payment's answer. The loop waits up to 500 ×
		// 10 ms = 5 s, idling the main looper so that the result BwPayTask posts can run.
		code = null;
		sdk.startPayment(activity, price, productName, "s1", "ext", callback);
		for (int i = 0; i < 500 && code == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void initReportsAndChoosesPayType() {
		init("g1", params("baidupingtai"));
		assertEquals(Integer.valueOf(0), code);
		assertEquals("BdpClient", sdk.getPayType());
		// Orientation value 2, as passed by init, selects landscape.
		assertEquals(BDGameSDKSetting.Orientation.LANDSCAPE, BDGameSDK.setting.orientation);
		init("g1", params("duoku"));
		assertEquals("DuoKooClient", sdk.getPayType());
		init("g1", params("other"));
		assertEquals("91Client", sdk.getPayType());
		Map<String, String> noKey = params("baidupingtai");
		noKey.put("appKey", "");
		init("g1", noKey);
		// An empty appKey makes the stub's init fail, and the game sees that failure as code 9.
		assertEquals(Integer.valueOf(9), code);
	}

	@Test
	public void initStopsOnMissingExChangeOrEmptyGameId() {
		Map<String, String> noExChange = params("baidupingtai");
		noExChange.remove("exChange");
		assertThrows(NumberFormatException.class, () -> init("g1", noExChange));
		assertThrows(IllegalArgumentException.class, () -> init("", params("baidupingtai")));
		// Both failures throw out of init before any callback runs, so code stays null.
		assertNull(code);
	}

	@Test
	public void loginReportsUidAndTokenOrCancelOrFailure() {
		init("g1", params("baidupingtai"));
		sdk.startLogin(activity, callback);
		assertEquals(Integer.valueOf(0), code);
		// Each successful stub login takes a new uid from its counter, so the bundle must carry
		// the current one.
		assertEquals(BDGameSDK.getLoginUid(), data.getString("uid"));
		assertEquals(BDGameSDK.getLoginAccessToken(), data.getString("token"));
		// These keys come from what the channel put into the notifier's map during login.
		assertEquals("1001", data.getString("appId"));
		assertEquals("baidupingtai", data.getString("channelType"));
		assertEquals("yes", data.getString("isNewVersion"));
		// Stub result -20 reaches the game as 1 and -21 as 16.
		BDGameSDK.loginResult = -20;
		sdk.startLogin(activity, callback);
		assertEquals(Integer.valueOf(1), code);
		BDGameSDK.loginResult = -21;
		sdk.startLogin(activity, callback);
		assertEquals(Integer.valueOf(16), code);
	}

	@Test
	public void logoutSignsOut() {
		init("g1", params("baidupingtai"));
		sdk.startLogin(activity, callback);
		sdk.logout(activity, callback);
		assertEquals(Integer.valueOf(0), code);
		// The channel's logout has to clear the platform session, so the stub's uid returns to
		// null.
		assertNull(BDGameSDK.getLoginUid());
	}

	@Test
	public void exitPopupButtons() {
		sdk.openExitPopup(activity, callback);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Concatenating code and desc checks both in one string, for example 0 with the exit text.
		assertEquals("0退出游戏", code + desc);
		sdk.openExitPopup(activity, callback);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1继续游戏", code + desc);
	}

	@Test
	public void accountEventsReachTheGame() {
		init("g1", params("baidupingtai"));
		sdk.startLogin(activity, callback);
		sdk.setAccountListener(callback);
		// The listener the channel registered with the platform during init fires here and reaches
		// the game's listener set just above.
		BDGameSDK.changeAccountListener.onResponse(0, null, null);
		assertEquals(Integer.valueOf(0), code);
		assertEquals(BDGameSDK.getLoginUid(), data.getString("uid"));
		// A failed switch (-1) leaves the uid absent from the bundle.
		BDGameSDK.changeAccountListener.onResponse(-1, null, null);
		assertNull(data.getString("uid"));
		// An invalid session is reported as code 1, and the player sees a toast.
		BDGameSDK.sessionInvalidListener.onResponse(0, null, null);
		assertEquals(Integer.valueOf(1), code);
		assertEquals("尊敬的玩家,由于您修改了密码,请重新登录游戏.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lifecycleReachesPlatformAndAdPageCloseReportsToInit() {
		init("g1", params("baidupingtai"));
		sdk.onResume(activity);
		sdk.onPause(activity);
		sdk.onStop(activity);
		sdk.onDestroy(activity);
		// The resume calls come before the pause call, and stop and destroy come last, matching
		// the order of the hooks called above.
		assertEquals(Arrays.asList("analytics.onResume", "adPage.onResume", "analytics.onPause",
				"adPage.onStop", "destroy"), BDGameSDK.calls);
		// The ad page made during init is closed here, and its close answers the init callback
		// with code 0.
		ActivityAdPage.last.listener.onClose();
		assertEquals("0继续游戏", code + desc);
	}

	@Test
	public void paymentCreatesOrderThenChargesChannel() throws Exception {
		init("g1", params("baidupingtai"));
		// The stub answers -31 by default, which reaches the game as 32. The leading 60 is removed
		// from the product name, and price 6 becomes 6 × 100 = 600 cents with ratio 10 from
		// exChange.
		pay(6, "60元宝");
		// The loading dialog shows the simplified Chinese text that follows from the zh-cn set by
		// init.
		assertEquals("处理中,请稍候...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(Integer.valueOf(32), code);
		// The serial comes from the order number the order server made.
		assertTrue(BDGameSDK.payOrderInfo.getCooperatorOrderSerial().startsWith("BW"));
		assertEquals("元宝", BDGameSDK.payOrderInfo.getProductName());
		assertEquals(600, BDGameSDK.payOrderInfo.getTotalPriceCent());
		assertEquals(10, BDGameSDK.payOrderInfo.getRatio());
		assertTrue(desc, desc.startsWith("支付失败订单BW") && desc.endsWith(" 元宝 600分"));
	}

	@Test
	public void paymentErrors() throws Exception {
		init("g1", params("baidupingtai"));
		// A name without a leading count is refused with 32 and a name error.
		pay(6, "元宝");
		assertEquals("32商品名称传入有误", code + desc);
		// Price 0 fails the order server's check 0*[1-9]\d*, so the server refuses the order with
		// status 21 and its own message, which reaches the game with code 32.
		pay(0, "60元宝");
		assertEquals("32订单参数有误", code + desc);
	}

	@Test
	public void paymentChannelAnswers() throws Exception {
		init("g1", params("baidupingtai"));
		// Stub result 0 reports 0 and -30 reports 1. -32 also reports 0, but with a text saying
		// the result is unknown.
		BDGameSDK.payResult = 0;
		pay(6, "60元宝");
		assertEquals(Integer.valueOf(0), code);
		BDGameSDK.payResult = -30;
		pay(6, "60元宝");
		assertEquals("1支付取消", code + desc);
		BDGameSDK.payResult = -32;
		pay(6, "60元宝");
		assertEquals("0订单已经提交，支付结果未知", code + desc);
	}

	@Test
	public void loadingTextFollowsStateAndLanguage() {
		// The pairs show that a known lang wins over the state: fr falls back to the state, state
		// 9 falls back to simplified Chinese, and -1 is clamped to 0. LoadingManager is a
		// singleton, so its state carries over into other tests.
		LoadingManager manager = LoadingManager.getInstance();
		manager.setLoadingState(2, null);
		assertEquals("Loading...", manager.getLoadingText());
		manager.setLoadingState(3, "fr");
		assertEquals("處理中,請稍候...", manager.getLoadingText());
		manager.setLoadingState(9, null);
		assertEquals("处理中,请稍候...", manager.getLoadingText());
		manager.setLoadingState(-1, "en-us");
		assertEquals(0, manager.getLoadingState());
		assertEquals("Loading...", manager.getLoadingText());
		manager.setLoadingState(1, "zh-tw");
		assertEquals("處理中,請稍候...", manager.getLoadingText());
	}
}
