/*
 * Callbacks through which the response handlers report transport failures, parsed data, server
 * errors and malformed bodies.
 */
package com.brivatia.beebox.http;

public interface BaseHttpResponseListenerInterface {

	public void onFailure(String error);

	public void onSuccess(Object object);

	public void onError(String msg);

	public void onErrorDataFromat();
	
}
