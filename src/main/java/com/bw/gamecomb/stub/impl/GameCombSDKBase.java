/*
 * Gives a game one set of calls and passes each one on to an abstract do-method that a channel
 * subclass implements. init first sets up LoadingManager, whose ids and loading text BwPayTask
 * reads later. Each login reports through a new LoginResultNotifier, whose map the channel fills
 * in. Account switches and logouts go to the single listener stored by setAccountListener.
 * performGcPayment lets a channel create an order on the order server, and the lifecycle hooks do
 * nothing unless a subclass overrides them.
 */
package com.bw.gamecomb.stub.impl;

import android.app.Activity;
import android.os.Bundle;

import com.bw.gamecomb.lite.LoadingManager;
import com.bw.gamecomb.lite.task.BwPayTask;
import com.bw.gamecomb.stub.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * The calls a game makes; each runs the channel's do-method.
 */
public abstract class GameCombSDKBase {

	/**
	 * This stays null until setAccountListener is called, and while it is null,
	 * notifyAccountSwitch and notifyLogout drop their events.
	 */
	private Callback accountListener;

	/**
	 * Reports a login to its callback, with the uid and what the channel put into the map.
	 */
	public class LoginResultNotifier {
		private final Callback callback;
		/**
		 * The channel's doStartChannelLogin receives this same map, so anything it puts here
		 * before calling notifyLoginResult ends up in the result bundle.
		 */
		private final Map<String, String> extraParamsMap = new HashMap<String, String>();

		LoginResultNotifier(Callback callback) {
			this.callback = callback;
		}

		public void notifyLoginResult(int code, String desc, String uid, Bundle extra) {
			// A given bundle is changed in place. The uid goes in first and the map's entries
			// after it, so a map key "uid" wins. For example, uid "3" with map {token=t} gives
			// uid=3 and token=t.
			Bundle bundle = extra == null ? new Bundle() : extra;
			bundle.putString("uid", uid);
			for (Map.Entry<String, String> entry : extraParamsMap.entrySet()) {
				bundle.putString(entry.getKey(), entry.getValue());
			}
			notifyFinished(callback, code, desc, bundle);
		}
	}

	public void init(Activity context, String gameId, String channelId,
			int oritation, int serverId, String lang, boolean isDebug,
			Map<String, String> extraParamsMap, Callback callback) {
		LoadingManager loadingManager = LoadingManager.getInstance();
		// LoadingManager is set up before doInit, because BwPayTask later takes the game and
		// channel ids from it.
		loadingManager.init(context, gameId, channelId, isDebug);
		// The current state is passed back with the game's lang, so only the language used for the
		// loading text changes.
		loadingManager.setLoadingState(loadingManager.getLoadingState(), lang);
		doInit(context, gameId, channelId, oritation, serverId, lang, isDebug,
				extraParamsMap, callback);
	}

	public void startLogin(Activity context, Callback callback) {
		// A new notifier is made for each login, so its map starts out empty and entries from an
		// earlier login never leak in.
		LoginResultNotifier loginHandler = new LoginResultNotifier(callback);
		doStartChannelLogin(context, loginHandler, loginHandler.extraParamsMap);
	}

	public void startPayment(Activity context, int price, String productName,
			String gameServer, String extraData, Callback callback) {
		doStartPayment(context, price, productName, gameServer, extraData, callback);
	}

	public void logout(Activity context, Callback callback) {
		doLogout(context, callback);
	}

	/**
	 * The game's listener for account switches (0 with the new uid, none when the switch failed)
	 * and for the logout of an invalid session (1).
	 */
	public void setAccountListener(Callback callback) {
		accountListener = callback;
	}

	protected void notifyFinished(Callback callback, int resultCode,
			String resultDesc, Bundle extraData) {
		// This calls the callback directly on the caller's thread, so the callback must not be
		// null.
		callback.onFinished(resultCode, resultDesc, extraData);
	}

	/**
	 * context and resultDesc are ignored, and a switch always reports code 0 with a fixed text. A
	 * given bundle is changed in place, and a null uid is stored as null.
	 */
	protected void notifyAccountSwitch(Activity context, String uid,
			String resultDesc, Bundle extraData) {
		if (accountListener != null) {
			Bundle bundle = extraData == null ? new Bundle() : extraData;
			bundle.putString("uid", uid);
			accountListener.onFinished(0, "切换账号", bundle);
		}
	}

	protected void notifyLogout() {
		if (accountListener != null) {
			// The bundle is null here, so the listener must handle null extraData.
			accountListener.onFinished(1, "账号已注销", null);
		}
	}

	/**
	 * This returns at once; the listener is called later on the main thread, once the order server
	 * has answered or the request has failed.
	 */
	protected void performGcPayment(Activity context, String payType,
			int price, String productName, String gameServer, String extraData,
			Map<String, String> extraParams, BwPayTask.PayTaskListener listener) {
		new BwPayTask(context, payType, price, productName, gameServer,
				extraData, extraParams, listener).execute();
	}

	protected abstract void doInit(Activity context, String gameId,
			String channelId, int oritation, int serverId, String lang,
			boolean isDebug, Map<String, String> extraParamsMap, Callback callback);

	protected abstract void doLogout(Activity context, Callback callback);

	protected abstract void doStartChannelLogin(Activity context,
			LoginResultNotifier loginHandler, Map<String, String> extraParamsMap);

	protected abstract void doStartPayment(Activity context, int price,
			String productName, String gameServer, String extraData, Callback callback);

	protected abstract String getChannelType();

	public abstract void openExitPopup(Activity context, Callback callback);

	/**
	 * The four lifecycle hooks are empty by default, so a channel that needs platform lifecycle
	 * calls has to override them.
	 */
	public void onPause(Activity context) {
	}

	public void onResume(Activity context) {
	}

	public void onStop(Activity context) {
	}

	public void onDestroy(Activity context) {
	}
}
