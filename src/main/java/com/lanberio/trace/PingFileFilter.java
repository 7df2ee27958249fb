/*
 * Accepts only entries whose names start with "Ping_"; the directory and constructor argument are
 * ignored.
 */
package com.lanberio.trace;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Ping 过滤器
 * 
 */
final class PingFileFilter implements FilenameFilter
{

	PingFileFilter(TraceCleanupTask task)
	{
	}

	@Override
	public final boolean accept(File dir, String filename)
	{
		return filename.startsWith("Ping_");
	}
}
