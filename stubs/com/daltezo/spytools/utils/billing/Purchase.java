package com.daltezo.spytools.utils.billing;

/**
 * Stand-in for Google Play billing (see IabHelper): a bought item, made only when a test set
 * IabHelper.paidForTests.
 */
public class Purchase {

	private String mSku;

	public Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
