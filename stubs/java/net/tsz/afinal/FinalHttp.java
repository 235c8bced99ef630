// Stand-in for the afinal library's net.tsz.afinal.FinalHttp: a real HTTP request
// (HttpURLConnection) on a background thread, the body read as a UTF-8 String; the callback's
// onStart, then onSuccess or onFailure, on the main thread. inFlight() counts the requests whose
// result is not yet posted to the main thread, so that tests can let them land before they end.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;

public class FinalHttp {
	private static final AtomicInteger sInFlight = new AtomicInteger();
	private int mTimeout = 10000;

	public void configTimeout(int timeout) {
		mTimeout = timeout;
	}

	public static int inFlight() {
		return sInFlight.get();
	}

	public void get(String url, AjaxCallBack<String> callBack) {
		send("GET", url, null, null, callBack);
	}

	public void post(String url, AjaxCallBack<String> callBack) {
		send("POST", url, null, null, callBack);
	}

	public void post(String url, HttpEntity entity, String contentType, AjaxCallBack<String> callBack) {
		send("POST", url, entity, contentType, callBack);
	}

	private void send(final String method, final String url, final HttpEntity entity,
			final String contentType, final AjaxCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		// Each call gets a new thread and one attempt, so requests start at once and any error
		// goes straight to onFailure; afinal queues its requests on a small fixed pool and retries
		// failed ones.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(mTimeout);
					conn.setReadTimeout(mTimeout);
					conn.setRequestMethod(method);
					if (entity != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType);
						OutputStream out = conn.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					code = conn.getResponseCode();
					if (code < 200 || code >= 300) {
						throw new IOException(code + " " + conn.getResponseMessage());
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						body.write(buf, 0, n);
					}
					in.close();
					conn.disconnect();
					final String text = body.toString("UTF-8");
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(text);
						}
					});
				} catch (final Exception e) {
					final int errorNo = code;
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.getMessage());
						}
					});
				} finally {
					sInFlight.decrementAndGet();
				}
			}
		});
		sInFlight.incrementAndGet();
		worker.setDaemon(true);
		worker.start();
	}
}
