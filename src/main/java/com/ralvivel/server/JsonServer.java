/*
 * Runs HTTP calls one at a time on a single worker thread and posts each result to its listener
 * through a main-looper Handler. Calling request after stop creates a new worker.
 */
package com.ralvivel.server;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * 网络请求：在工作线程中发送 GET 或表单 POST，结果在主线程回调。
 * 任何失败都回调空字符串 ""，从不回调 null。
 */
public class JsonServer {
	private static JsonServer mInstance;
	private ExecutorService mWorker;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Lazy singleton; synchronized so that two threads cannot build two instances.
	 */
	public static synchronized JsonServer getInstance() {
		if (mInstance == null) {
			mInstance = new JsonServer();
		}
		return mInstance;
	}

	public synchronized void start() {
		if (mWorker == null) {
			mWorker = Executors.newSingleThreadExecutor();
		}
	}

	/** 停止工作线程，丢弃未完成的请求，不再回调。 */
	public synchronized void stop() {
		if (mWorker != null) {
			// shutdownNow interrupts the running request and drops any queued ones.
			mWorker.shutdownNow();
			mWorker = null;
		}
	}

	public void getJsonFromServer(String url, OnRequestFinishedListener l) {
		request(url, null, l);
	}

	public void sendRequestForm(String params, String url, OnRequestFinishedListener l) {
		request(url, params, l);
	}

	private synchronized void request(final String url, final String form, final OnRequestFinishedListener l) {
		start();
		final ExecutorService worker = mWorker;
		worker.execute(new Runnable() {
			public void run() {
				final String result = fetch(url, form);
				mHandler.post(new Runnable() {
					public void run() {
						// The captured worker is checked, not the current field. A result that
						// finishes after stop is dropped even if start has since created a new
						// worker.
						if (!worker.isShutdown() && l != null) {
							l.onRequestFinished(result);
						}
					}
				});
			}
		});
	}

	private static String fetch(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			conn.setRequestProperty("Accept-Encoding", "gzip");
			// A non-null form turns the call into a POST with a UTF-8 form body; null keeps it a
			// GET.
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// A non-200 status, like any exception below, comes back as "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			// The body is unzipped only when the response declares gzip encoding.
			if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 把 URL 中非法字符（如中文）按 UTF-8 做 %XX 编码，已有的转义和分隔符不变。 */
	static String encodeUrl(String url) throws java.io.UnsupportedEncodingException {
		// Works byte by byte on the UTF-8 form. Printable ASCII other than the listed symbols is
		// kept, so "%" and "/" pass unchanged. "a b" becomes "a%20b", and each byte of a
		// multi-byte character gets its own %XX.
		StringBuilder sb = new StringBuilder();
		for (byte c : url.getBytes("UTF-8")) {
			int v = c & 0xff;
			if (v > 32 && v < 127 && "\"<>\\^`{|}".indexOf(v) < 0) {
				sb.append((char) v);
			} else {
				sb.append('%').append(String.format("%02X", v));
			}
		}
		return sb.toString();
	}
}
