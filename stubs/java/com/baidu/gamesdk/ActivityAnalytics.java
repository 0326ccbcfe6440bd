// Stand-in for the Baidu game platform SDK's analytics: not the real service; it records its calls.
package com.baidu.gamesdk;

import android.app.Activity;

public class ActivityAnalytics {
	public ActivityAnalytics(Activity context) {
	}

	public void onPause() {
		BDGameSDK.calls.add("analytics.onPause");
	}

	public void onResume() {
		BDGameSDK.calls.add("analytics.onResume");
	}
}
