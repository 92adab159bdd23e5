// Part of the replacement of the maker's hm_FrameWork library (stand-in; the original can't be had).
package com.welvatro.hm_FrameWork;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvatro.hm_FrameWork.result.HemaBaseResult;

/**
 * Sends HemaNetTasks over HTTP (POST, form-encoded, or multipart/form-data when the task has files) on a
 * background thread, one thread per task. Per task, on the main thread: onPreExecute before sending; when done
 * onPostExecute, then exactly one of: onExecuteFailed(1) no reply / IO error, onExecuteFailed(2) reply not
 * parseable, onServerSuccess (success true), onAutoLoginFailed(0) for error_code 102 followed by onServerFailed
 * unless it returned true, onServerFailed (other failures). Reply format: see HemaBaseResult.
 */
public class HemaNetWorker {
	private static final String TAG = "HemaNetWorker";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final Context context;
	private HemaNetTaskExecuteListener listener;

	public HemaNetWorker(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}

	/** One listener per worker; a new one replaces the old. */
	public void setOnTaskExecuteListener(HemaNetTaskExecuteListener listener) {
		this.listener = listener;
	}

	public void executeTask(final HemaNetTask task) {
		onMain(() -> {
			if (listener != null)
				listener.onPreExecute(this, task);
			Thread thread = new Thread(() -> run(task), TAG);
			thread.setDaemon(true);
			thread.start();
		});
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			MAIN.post(r);
	}

	private void run(HemaNetTask task) {
		String reply = null;
		try {
			reply = post(task);
		} catch (Exception e) {
			Log.w(TAG, task.getHttpInformation() + ": " + e);
		}
		HemaBaseResult result = null;
		int failedType = reply == null ? 1 : 0;
		if (reply != null)
			try {
				result = (HemaBaseResult) task.parse(new JSONObject(reply));
			} catch (Exception e) {
				Log.w(TAG, task.getHttpInformation() + ": unparseable reply: " + e);
			}
		if (reply != null && result == null)
			failedType = 2;
		final HemaBaseResult r = result;
		final int f = failedType;
		MAIN.post(() -> deliver(task, r, f));
	}

	private void deliver(HemaNetTask task, HemaBaseResult result, int failedType) {
		HemaNetTaskExecuteListener l = listener;
		if (l == null)
			return;
		l.onPostExecute(this, task);
		if (failedType != 0)
			l.onExecuteFailed(this, task, failedType);
		else if (result.isSuccess())
			l.onServerSuccess(this, task, result);
		else if (result.getError_code() != 102 || !l.onAutoLoginFailed(this, task, 0, result))
			l.onServerFailed(this, task, result);
	}

	/** Posts the task and returns the reply body, or null if the HTTP status is not 200. */
	private String post(HemaNetTask task) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String type;
		if (task.getFiles().isEmpty()) {
			type = "application/x-www-form-urlencoded; charset=UTF-8";
			for (Map.Entry<String, String> e : task.getParams().entrySet())
				write(body, (body.size() == 0 ? "" : "&") + URLEncoder.encode(e.getKey(), "UTF-8") + "="
						+ URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		} else {
			String boundary = "----HemaNetWorker" + System.nanoTime();
			type = "multipart/form-data; boundary=" + boundary;
			for (Map.Entry<String, String> e : task.getParams().entrySet())
				write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n");
			for (Map.Entry<String, String> e : task.getFiles().entrySet()) {
				File file = new File(e.getValue());
				write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				copy(new FileInputStream(file), body);
				write(body, "\r\n");
			}
			write(body, "--" + boundary + "--\r\n");
		}
		HttpURLConnection c = (HttpURLConnection) new URL(task.getHttpInformation().getUrlPath()).openConnection();
		try {
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", type);
			c.setFixedLengthStreamingMode(body.size());
			try (OutputStream out = c.getOutputStream()) {
				body.writeTo(out);
			}
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(c.getInputStream(), reply);
			return reply.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		} finally {
			in.close();
		}
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}
}
