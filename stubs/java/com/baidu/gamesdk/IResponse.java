// Stand-in for the Baidu game platform SDK: not the real service.
package com.baidu.gamesdk;

public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T extraData);
}
