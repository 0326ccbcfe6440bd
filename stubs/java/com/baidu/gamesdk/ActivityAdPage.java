// Stand-in for the Baidu game platform SDK's ad page: not the real service; it records its calls
// and keeps its listener, so that a test can close the page.
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAdPage {
	public interface Listener {
		void onClose();
	}

	public static ActivityAdPage last;
	public final Listener listener;

	public ActivityAdPage(Activity context, Listener listener) {
		this.listener = listener;
		last = this;
	}

	public void onResume() {
		BDGameSDK.calls.add("adPage.onResume");
	}

	public void onStop() {
		BDGameSDK.calls.add("adPage.onStop");
	}
}
