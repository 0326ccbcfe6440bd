/*
 * Plays a game's side of the SDK once: init, login, a payment whose price and product can be set
 * as system properties, then logout and exit. Every answer is printed. The run blocks only on the
 * payment, because the order request runs on its own thread.
 */
package example;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.bw.gamecomb.baidupingtai.GameCombSDK;
import com.bw.gamecomb.stub.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import orderserver.OrderServer;

/**
 * A game's part, run with: mvn -q test -Dtest=ExampleGame [-Dprice=6] [-Dproduct=60元宝]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
	/**
	 * Any printing callback sets this flag to true. print clears it when it makes a callback, so
	 * after print("payment") the flag tracks only that payment, since init and login have already
	 * answered.
	 */
	private boolean answered;

	private Callback print(final String job) {
		answered = false;
		return new Callback() {
			@Override
			public void onFinished(int resultCode, String resultDesc, Bundle extraData) {
				System.out.println(job + ": " + resultCode + " " + resultDesc + " " + extraData);
				answered = true;
			}
		};
	}

	@Test
	public void play() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Starting the server also loads gamecomb.properties, whose serverUrl gives the port it
		// listens on.
		OrderServer.start(activity);
		GameCombSDK sdk = new GameCombSDK();
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", "1001");
		params.put("appKey", "appkey");
		params.put("exChange", "10");
		params.put("channelType", "baidupingtai");
		// The channel id is "c1", oritation is 2 (landscape), serverId is 1 and debug is off.
		sdk.init(activity, "g1", "c1", 2, 1, "zh-cn", false, params, print("init"));
		sdk.startLogin(activity, print("login"));
		sdk.startPayment(activity, Integer.parseInt(System.getProperty("price", "6")),
				System.getProperty("product", "60元宝"), "s1", "", print("payment"));
		// This waits up to 1000 × 10 ms = 10 s, idling the main looper so that the payment's
		// posted answer runs.
		for (int i = 0; i < 1000 && !answered; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		sdk.logout(activity, print("logout"));
		sdk.openExitPopup(activity, print("exit"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
