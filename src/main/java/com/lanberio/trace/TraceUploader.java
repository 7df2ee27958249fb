/*
 * Sends trace text as one UTF-8 POST to the server named by the trace.url property, with
 * TraceConfig.key in a request header, and reports whether the server answered with a 2xx status.
 */
package com.lanberio.trace;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts traces to the report server.
 */
final class TraceUploader
{
	/** True only when the server accepted the text. */
	static boolean upload(String data)
	{
		String url = TraceConfig.url();
		// Without text or without a server address, nothing is sent and the result is false.
		if (data == null || url == null) {
			return false;
		}
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				connection.setRequestMethod("POST");
				connection.setRequestProperty("X-Trace-Key", TraceConfig.key);
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(data.getBytes("UTF-8"));
				out.close();
				// Integer division keeps only the status class: 204 / 100 is 2 and counts as
				// accepted, while 302 / 100 is 3 and does not.
				return connection.getResponseCode() / 100 == 2;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// Network failures, including a refused connection, end as false instead of an
			// exception.
			Log.w(TraceConfig.TAG, "Upload failed: " + e);
			return false;
		}
	}

	static boolean send(int level, String message, String sessionId, String deviceInfo)
	{
		return upload("level: " + level + "\nmessage: " + message + "\nsession: " + sessionId
				+ "\ndevice: " + deviceInfo + "\n");
	}
}
