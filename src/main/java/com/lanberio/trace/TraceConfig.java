package com.lanberio.trace;

/**
 * Where traces are kept and where they are sent.
 */
final class TraceConfig
{
	static final String TAG = "Trace";

	/** The trace folder; BugReport.start sets it. */
	static volatile String dir;

	/** The value given to BugReport.start, sent with every upload. */
	static volatile String key;

	/** The report server's address, from the system property trace.url; null while unset. */
	static String url()
	{
		return System.getProperty("trace.url");
	}
}
