/*
 * Callback that receives a request's error code, error text and result data.
 */
package com.ralvivel.server;

public interface OnAppRequestListener {
	public void onAppRequest(int error_code, String error_text, Object data);
}
