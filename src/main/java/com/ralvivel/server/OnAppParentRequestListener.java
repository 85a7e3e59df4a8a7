/*
 * Callback that receives a request's error code, error text, data and page number.
 */
package com.ralvivel.server;

public interface OnAppParentRequestListener {
    public void OnAppParentRequest(int error_code, String error_text,
            Object data, int page);
}
