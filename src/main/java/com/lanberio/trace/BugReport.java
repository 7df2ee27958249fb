/*
 * Keeps one error-reporting session at a time. start records the trace folder and the key, writes
 * a Ping_ trace and queues uploads on a single-thread executor. report writes an Event_ trace
 * holding the stack trace and queues an event upload. stop writes a Gnip_ trace, queues a last
 * upload and shuts the executor down. All three hold the same lock, and a non-null executor marks
 * an open session, so report and stop do nothing before start or after stop.
 */
package com.lanberio.trace;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Records errors as trace files while a session is open, and uploads them to the report server
 * on a thread of its own.
 */
public final class BugReport
{
	private static final Object lock = new Object();

	/** The upload thread; null while no session is open. */
	private static ExecutorService executor;

	public static void start(Context context, String value)
	{
		synchronized (lock) {
			// A second start while a session is open is ignored, so the first session id and key
			// stay in use.
			if (executor != null) {
				return;
			}
			TraceConfig.dir = new File(context.getFilesDir(), "trace").getAbsolutePath();
			TraceConfig.key = value;
			TraceFiles.sessionId = UUID.randomUUID().toString();
			executor = Executors.newSingleThreadExecutor();
			trace("Ping_", "session start");
			// The single thread runs queued tasks one after another, so the trace cleanup finishes
			// before the event cleanup begins.
			executor.execute(new TraceCleanupTask(new TraceUploader()));
			executor.execute(new EventTraceCleaner(new EventUploader()));
		}
	}

	public static void report(Throwable throwable)
	{
		synchronized (lock) {
			if (executor == null) {
				return;
			}
			StringWriter stackTrace = new StringWriter();
			throwable.printStackTrace(new PrintWriter(stackTrace));
			trace("Event_", stackTrace.toString());
			executor.execute(new EventTraceCleaner(new EventUploader()));
		}
	}

	public static void stop()
	{
		synchronized (lock) {
			if (executor == null) {
				return;
			}
			trace("Gnip_", "session end");
			executor.execute(new TraceCleanupTask(new TraceUploader()));
			// shutdown still runs the tasks already queued, including the cleanup just added, but
			// accepts no new ones.
			executor.shutdown();
			executor = null;
		}
	}

	private static void trace(String prefix, String text)
	{
		try
		{
			// The file is written on the caller's thread while the lock is held; only the
			// uploading is left to the executor.
			TraceFiles.write(prefix, "session: " + TraceFiles.getSessionId() + "\ndevice: "
					+ TraceFiles.getDeviceInfo() + "\ntime: " + new Date() + "\n" + text + "\n");
		} catch (IOException e) {
			// A failed write is only logged, so start, report and stop never throw because of it.
			Log.e(TraceConfig.TAG, "Error writing trace file", e);
		}
	}
}
