/*
 * Builds a multipart POST body by hand on a background thread and reports the result to a
 * listener. doInBackground stores the outcome in the success field, and onPostExecute reads it
 * afterwards to pick onSuccess or onfailed. setListener has to be called before the task finishes,
 * or the result is dropped.
 */
package com.elrotix.smartlock.Utils;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Posts a multipart/form-data form (the text fields, then each file under its field name) to the
 * URL given to execute(). A 2xx reply calls onSuccess(); anything else calls onfailed with the
 * reply's JSON body, or with {"code": status, "message": text} when the body is not JSON. The
 * listener is called on the main thread.
 */
public class UploadImgageTask extends AsyncTask<String, Void, JSONObject> {
	private static final String TAG = UploadImgageTask.class.getSimpleName();
	/**
	 * Each part opens with "--" plus this string, and the body closes with it plus "--". It has to
	 * match the boundary declared in the Content-Type header.
	 */
	private static final String BOUNDARY = "----UploadImgageTaskBoundary";
	private static final String LINE_END = "\r\n";
	private final Map<String, String> texts;
	private final Map<String, String> files;
	private UploadResultListener listener;
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
	 * background work, so the value is settled when read.
	 */
	private boolean success;

	public UploadImgageTask(Map<String, String> texts, Map<String, String> files) {
		this.texts = texts;
		this.files = files;
	}

	public void setListener(UploadResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected JSONObject doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (texts != null) {
				for (Map.Entry<String, String> e : texts.entrySet()) {
					// Text part layout: boundary line, disposition header, blank line, value,
					// CRLF, all encoded as UTF-8.
					out.write(("--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + e.getKey()
							+ "\"" + LINE_END + LINE_END + e.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			if (files != null) {
				for (Map.Entry<String, String> e : files.entrySet()) {
					File file = new File(e.getValue());
					out.write(("--" + BOUNDARY + LINE_END + "Content-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + file.getName() + "\"" + LINE_END
							+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
					// The file is streamed in 8 KB chunks and closed even if a write fails; a
					// missing or unreadable path raises IOException and ends as a -1 error result.
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			int status = conn.getResponseCode();
			// Only statuses 200-299 count as success: 204 / 100 is 2, while 404 / 100 is 4.
			success = status / 100 == 2;
			// getErrorStream can return null when the server sends no body; toJson then parses an
			// empty string and falls back to the code/message object.
			InputStream body = success ? conn.getInputStream() : conn.getErrorStream();
			return toJson(status, body);
		} catch (IOException e) {
			Log.d(TAG, "upload failed", e);
			success = false;
			// Network and file failures report code -1; String.valueOf turns a null message into
			// the text "null".
			return error(-1, String.valueOf(e.getMessage()));
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (listener == null)
			return;
		if (success) {
			listener.onSuccess();
		} else {
			listener.onfailed(result);
		}
	}

	private static JSONObject toJson(int status, InputStream body) throws IOException {
		String text = "";
		if (body != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				copy(body, bytes);
			} finally {
				body.close();
			}
			text = bytes.toString("UTF-8");
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return error(status, text);
		}
	}

	private static JSONObject error(int code, String message) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", code);
			obj.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}

	public interface UploadResultListener {
		void onSuccess();

		void onfailed(JSONObject msg);
	}
}
