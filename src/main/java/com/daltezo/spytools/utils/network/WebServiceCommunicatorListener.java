package com.daltezo.spytools.utils.network;

/**
 * Hears a web service call (BaseWSControl): opened, data on the way, done with its result, or
 * failed with a message.
 */
public interface WebServiceCommunicatorListener {

	void onConnectionOpen(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag);

	void onUpdateData(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, Object data);

	void onConnectionDone(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, Object result);

	void onConnectionError(BaseWSControl wsControl, BaseWSControl.WebServiceFlag flag, String errorMsg);
}
