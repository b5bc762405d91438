/*
 * Sends HTTP GET and POST requests through xUtils and reports to an HttpListener. Each string
 * response is turned into a bean of the caller's class. The three request methods share one shape:
 * they register a callback, store the returned Cancelable in the static field and in cancelList,
 * and remove it again in onFinished. Every successful body goes through parseData, which reads an
 * IBean envelope first and then picks onSuccess or onFailure from its state. All state is static,
 * so every caller shares it, and cancelAll cancels whatever is still listed.
 */
package com.ralnoro.imlz_ishow.http;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralnoro.imlz_ishow.bean.IBean;
import com.ralnoro.imlz_ishow.config.AppConfig;
import com.ralnoro.imlz_ishow.ui.utils.LogTool;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpClientApi {
	/**
	 * Holds only the latest request; cancelList keeps every request until it finishes, so cancelAll
	 * can reach all that still run.
	 */
	private static Callback.Cancelable cancelable = null;
	private static ArrayList<Callback.Cancelable> cancelList = new ArrayList<Callback.Cancelable>();

	private static String getAbsoluteUrl(String relativeUrl) {
		// Joins BASE_URL and the path with nothing in between, so one of them must supply the
		// separating slash.
		LogTool.d("url=" + AppConfig.BASE_URL + relativeUrl);
		return AppConfig.BASE_URL + relativeUrl;
	}

	public static void post(@NonNull RequestParams params, @NonNull final Class<? extends IBean> clz,
                            @NonNull final HttpListener httpListener) {
		LogTool.d("RequestParams=" + params.toString());
		final Callback.Cancelable[] request = new Callback.Cancelable[1];
		// The handle goes into a one-element array because the anonymous callback is built before
		// post returns it, and a local variable could not be assigned later and still be read
		// inside the callback. onFinished uses it to remove exactly this request.
		cancelable = request[0] = x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (!TextUtils.isEmpty(ex.getMessage())) {
					LogTool.d("http onError:" + ex.getMessage());
				}
				// The exception text is only logged. The listener always gets the same fixed
				// network-error message.
				httpListener.onFailure("网络异常，请稍后重试");
			}

			@Override
			public void onSuccess(String result) {

				parseData(result, clz, httpListener);
			}

			@Override
			public void onCancelled(CancelledException cex) {
				httpListener.onFailure("网络请求取消");
			}

			@Override
			public void onFinished() {
				// Removes only this call's own handle, so other running requests stay in
				// cancelList for cancelAll.
				cancelList.remove(request[0]);
				httpListener.onFinish();
			}
		});
		cancelList.add(cancelable);
	}


	public static void postWithProgress(@NonNull RequestParams params, @NonNull final Class<? extends IBean> clz,
                                        @NonNull final HttpListener httpListener) {
		LogTool.d("RequestParams=" + params.toString());
		final Callback.Cancelable[] request = new Callback.Cancelable[1];
		// Follows the same flow as post, but the ProgressCallback also forwards transfer progress
		// to the listener through onLoading.
		cancelable = request[0] = x.http().post(params, new Callback.ProgressCallback<String>() {
			@Override
			public void onSuccess(String result) {
				parseData(result, clz, httpListener);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (!TextUtils.isEmpty(ex.getMessage())) {
					LogTool.d("http onError:" + ex.getMessage());
				}
				httpListener.onFailure("网络异常，请稍后重试");
			}

			@Override
			public void onCancelled(CancelledException cex) {
				httpListener.onFailure("网络请求取消");
			}

			@Override
			public void onFinished() {
				cancelList.remove(request[0]);
				httpListener.onFinish();
			}

			@Override
			public void onWaiting() {
			}

			@Override
			public void onStarted() {
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				httpListener.onLoading(total, current, isDownloading);
			}
		});
		cancelList.add(cancelable);
	}

	public static void get(@NonNull RequestParams params, @NonNull final Class<? extends IBean> clz,
                           @NonNull final HttpListener httpListener) {
		LogTool.d("RequestParams=" + params.toString());
		final Callback.Cancelable[] request = new Callback.Cancelable[1];
		cancelable = request[0] = x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (!TextUtils.isEmpty(ex.getMessage())) {
					LogTool.d("http onError:" + ex.getMessage());
				}
				httpListener.onFailure("网络异常，请稍后重试");
			}

			@Override
			public void onSuccess(String result) {
				parseData(result, clz, httpListener);
			}

			@Override
			public void onCancelled(CancelledException cex) {
				httpListener.onFailure("网络请求取消");
			}

			@Override
			public void onFinished() {
				cancelList.remove(request[0]);
				httpListener.onFinish();
			}
		});
		cancelList.add(cancelable);
	}

	/**
	 * 解析数据的已给统一方法
	 */
	private static void parseData(String result, Class<? extends IBean> clz,
                                  HttpListener listener) {
		IBean response;
		try {
			LogTool.d("response jsonString:" + result);
			// The first pass reads only the envelope fields state, values and errmsg. Text that is
			// not JSON fails here and is reported as a parse failure.
			response = JSON.parseObject(result, IBean.class);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
			listener.onFailure("数据解析失败");
			return;
		}

		if (null != response && null != response.state) {
			// State "1" means success. For example, a body whose values field holds the text of a
			// JSON object is parsed from that text into clz.
			if (response.state.equals("1")) {
				Object jsonBean;
				try {
					// Parsing values as a JSONObject first makes any values that are not object
					// text throw. That sends control to the fallback, which parses the whole
					// result string into clz instead.
					JSONObject.parseObject(response.values);// 验证嵌套的json格式
					jsonBean = JSON.parseObject(response.values, clz);
				} catch (Exception e) {
					try {
						jsonBean = JSON.parseObject(result, clz);
					} catch (Exception e1) {
						if (e1 != null) {
							e1.printStackTrace();
						}
						listener.onFailure("数据解析失败");
						return;
					}
				}
				listener.onSuccess(jsonBean);
			} else if (null != response.state
					&& null != response.errmsg) {
				// Any other state that comes with an errmsg passes the server's own message on.
				// Without an errmsg, the listener gets the generic parse-failure text.
				listener.onFailure(response.errmsg);
			} else {
				listener.onFailure("数据解析失败");
			}
		} else {
			listener.onFailure("数据解析失败");
		}
	}


	/**
	 * Cancels every request still running and empties the list.
	 */
	public static void cancelAll() {
		try {
			if (null != cancelList && cancelList.size() > 0) {
				// Null entries are skipped. After each remaining request is asked to cancel, the
				// list is emptied in one step.
				for (int i = 0; i < cancelList.size(); i++) {
					if (null != cancelList.get(i)) {
						cancelList.get(i).cancel();
					}

				}
				cancelList.clear();
			}
		} catch (Exception e) {

		}
	}
}
