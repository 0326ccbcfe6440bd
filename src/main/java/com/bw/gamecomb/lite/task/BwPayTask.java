/*
 * Creates an order through the provider's post to /order. The constructor gathers the game's extra
 * parameters plus the game and channel ids that LoadingManager holds, so LoadingManager must be
 * set up first. execute blocks the screen with a loading dialog, sends the order on a worker
 * thread and hands status, msg, bwOrderId and notifyUrl back on the main thread. The listener also
 * gets back the same extraParams map the task was built with.
 */
package com.bw.gamecomb.lite.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.bw.gamecomb.lite.LoadingManager;
import com.bw.gamecomb.lite.support.ProviderInitializer;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates an order on the SDK's order server, off the main thread, and answers on the main thread.
 */
public class BwPayTask {

	public interface PayTaskListener {
		void onFinished(int resultCode, String resultDesc, String outOrderNo,
				String notifyUri, Map<String, String> extraParams);
	}

	private final Activity context;
	private final Map<String, String> order = new HashMap<String, String>();
	private final Map<String, String> extraParams;
	private final PayTaskListener listener;

	public BwPayTask(Activity context, String payType, int price, String productName,
			String gameServer, String extraData, Map<String, String> extraParams,
			PayTaskListener listener) {
		this.context = context;
		this.extraParams = extraParams;
		this.listener = listener;
		// Extra parameters go in first, so the fixed keys below overwrite any of the same name.
		// extraParams must not be null, since putAll of null throws.
		order.putAll(extraParams);
		order.put("gameId", LoadingManager.getInstance().getGameId());
		order.put("channelId", LoadingManager.getInstance().getChannelId());
		order.put("payType", payType);
		// The price is sent as a decimal string, so 6 gives "6". Null values, such as a null
		// extraData, are left out of the body by post.
		order.put("price", String.valueOf(price));
		order.put("productName", productName);
		order.put("gameServer", gameServer);
		order.put("extraData", extraData);
	}

	public void execute() {
		// The dialog is indeterminate and not cancelable, so it stays up until finish dismisses
		// it.
		final ProgressDialog dialog = ProgressDialog.show(context, null,
				LoadingManager.getInstance().getLoadingText(), true, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Before ProviderInitializer.init, getProvider is null, and a reply without
					// status makes getInt throw; both cases end in the catch below. A missing msg
					// gives "", and a missing bwOrderId or notifyUrl gives null.
					JSONObject answer = ProviderInitializer.getProvider().post("/order", order);
					finish(dialog, answer.getInt("status"), answer.optString("msg"),
							answer.optString("bwOrderId", null), answer.optString("notifyUrl", null));
				} catch (Exception e) {
					// Any network or parse failure reports -1 and a fixed prefix followed by the
					// exception's text, with no order number or notify URL.
					finish(dialog, -1, "下单失败:" + e, null, null);
				}
			}
		}).start();
	}

	private void finish(final ProgressDialog dialog, final int resultCode, final String resultDesc,
			final String outOrderNo, final String notifyUri) {
		// Posting to the main looper runs dismiss and then the listener on the UI thread,
		// whichever thread called finish.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				listener.onFinished(resultCode, resultDesc, outOrderNo, notifyUri, extraParams);
			}
		});
	}
}
