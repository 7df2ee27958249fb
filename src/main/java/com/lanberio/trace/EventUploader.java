package com.lanberio.trace;

/**
 * Posts Event_ traces to the report server.
 */
final class EventUploader
{
	/** True only when the server accepted the event's text. */
	static boolean upload(String data)
	{
		return TraceUploader.upload(data);
	}
}
