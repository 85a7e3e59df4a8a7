/*
 * Callback given the response text; the uploaders here pass null on failure.
 */
package com.ralvivel.server;

public interface OnRequestFinishedListener {
    /**
     * 请求完成回调
     * @param jsonStr 返回结果
     */
    public void onRequestFinished(String jsonStr);
}
