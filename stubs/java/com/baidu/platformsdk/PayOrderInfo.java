// Stand-in for the Baidu platform SDK's order info: not the real service.
package com.baidu.platformsdk;

/**
 * Order fields for the stubbed billing call; setExtInfo here drops its argument, which the real
 * class keeps.
 */
public class PayOrderInfo {
	private String cooperatorOrderSerial;
	private String productName;
	private long totalPriceCent;
	private int ratio;

	public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
		this.cooperatorOrderSerial = cooperatorOrderSerial;
	}

	public String getCooperatorOrderSerial() {
		return cooperatorOrderSerial;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}

	public void setTotalPriceCent(long totalPriceCent) {
		this.totalPriceCent = totalPriceCent;
	}

	public long getTotalPriceCent() {
		return totalPriceCent;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getRatio() {
		return ratio;
	}

	public void setExtInfo(String extInfo) {
	}
}
