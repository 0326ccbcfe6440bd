/*
 * One result interface for every SDK call: a code, a text and a bundle.
 */
package com.bw.gamecomb.stub;

import android.os.Bundle;

public interface Callback {
	void onFinished(int resultCode, String resultDesc, Bundle extraData);
}
