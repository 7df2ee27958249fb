/*
 * Accepts only entries whose names start with "Gnip_"; the directory and constructor argument are
 * ignored.
 */
package com.lanberio.trace;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Gnip日志过滤器
 * 
 */
final class GnipFileFilter implements FilenameFilter
{
	GnipFileFilter(TraceCleanupTask task)
	{
	}

	@Override
	public final boolean accept(File dir, String filename)
	{
		return filename.startsWith("Gnip_");
	}
}
