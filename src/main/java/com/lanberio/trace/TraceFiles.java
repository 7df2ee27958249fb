package com.lanberio.trace;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes trace files, and the facts that traces carry.
 */
final class TraceFiles
{
	/** The session that BugReport.start opened. */
	static volatile String sessionId;

	static String read(String path)
	{
		try
		{
			InputStream in = new FileInputStream(path);
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes a new trace file whose name starts with the prefix, such as "Event_". */
	static void write(String prefix, String text) throws IOException
	{
		File dir = new File(TraceConfig.dir);
		dir.mkdirs();
		OutputStream out = new FileOutputStream(File.createTempFile(prefix, ".trace", dir));
		try
		{
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	static String getSessionId()
	{
		return sessionId;
	}

	static String getDeviceInfo()
	{
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
	}
}
