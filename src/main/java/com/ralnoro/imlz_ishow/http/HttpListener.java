/*
 * Callback base whose hooks are all empty protected methods, so a subclass overrides only the
 * events it needs. HttpClientApi calls onSuccess, onFailure, onFinish and onLoading.
 */
package com.ralnoro.imlz_ishow.http;

public class HttpListener {

    protected void onStart() {
    }

    protected void onSuccess(Object object) {
    }

    protected void onFailure(String error) {
    }

    protected void onFinish() {
    }

    protected void onLoading(long total, long current, boolean isDownloading) {
    }

    protected void onCancelled() {
    }

}
