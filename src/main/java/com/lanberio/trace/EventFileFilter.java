/*
 * Accepts only entries whose names start with "Event_"; the directory and constructor argument are
 * ignored.
 */
package com.lanberio.trace;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Event 日志 过滤器
 * 
 */
final class EventFileFilter implements FilenameFilter
{

	EventFileFilter(EventTraceCleaner cleaner)
	{
	}

	@Override
	public final boolean accept(File dir, String filename)
	{
		return filename.startsWith("Event_");
	}
}
