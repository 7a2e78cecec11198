/*
 * Gets one outcome per CServiceApi call, on the main thread.
 */
package com.zaldavan.sdk.cservice.c;

public interface ResultCallback<T> {
	void onSuccess(T result);

	/**
	 * @param code the HTTP status of the server's error answer, or CServiceApi.ERROR_NETWORK
	 */
	void onFailure(String msg, int code);
}
