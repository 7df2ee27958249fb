/*
 * Accepts only entries whose names start with "Perf_"; the directory and constructor argument are
 * ignored.
 */
package com.lanberio.trace;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Perf日志过滤器
 * 
 */
final class PerfFileFilter implements FilenameFilter
{
	PerfFileFilter(TraceCleanupTask task)
	{
	}

	@Override
	public final boolean accept(File dir, String filename)
	{
		return filename.startsWith("Perf_");
	}
}
