package com.daltezo.spytools.utils.billing;

/**
 * Stand-in for Google Play billing (see IabHelper): the outcome of a billing step, response 0 is
 * success.
 */
public class IabResult {

	private int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
