/*
 * Runs the same upload-then-purge round three times over the trace directory: Ping_ files (at most
 * 2 uploaded), then Gnip_ (at most 2), then Perf_ (at most 10). Each round uploads files in
 * listing order through TraceUploader and stops at the first failed upload. It deletes every file
 * with that prefix only if at least one upload succeeded. All three name lists are read before
 * anything is deleted.
 */
package com.lanberio.trace;

import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 
 * 清理 Ping、Gnip、Perf 日志文件
 * 
 */
final class TraceCleanupTask implements Runnable
{
	TraceCleanupTask(TraceUploader uploader)
	{
	}

	/**
	 * 依次上传并清理 Ping、Gnip 和 Perf 日志
	 */
	@Override
	public final void run()
	{
		// 尝试上传 一部分 Ping/Gnip/Perf 日志
		File file = new File(TraceConfig.dir);
		if (!file.exists()) {
			file.mkdir();
		}

		FilenameFilter pingFilter = new PingFileFilter(this);
		FilenameFilter gnipFilter = new GnipFileFilter(this);
		FilenameFilter perfFilter = new PerfFileFilter(this);
		String[] pings = file.list(pingFilter);
		String[] gnips = file.list(gnipFilter);
		String[] perfs = file.list(perfFilter);
		// Caps the round at two uploads: with five pings count is 2, with one ping it is 1, and
		// with none the loop is skipped and i stays 0, so nothing is deleted.
		int count = 2;
		if (count > pings.length) {
			count = pings.length;
		}
		int i = 0;
		for (i = 0; i < count; i++)
		{
			if (TraceUploader.upload(TraceFiles.read(TraceConfig.dir + "/" + pings[i]))) {
				
			}
			else {
				break;
			}
		}
		// 如果上传成功数量大于 0 则移除本地全部 Ping 日志
		if (i > 0)
		{
			for (int k = 0; k < pings.length; k++)
			{
				try
				{
					file = new File(TraceConfig.dir + "/" + pings[k]);
					file.delete();
				} catch (Exception e) {
					Log.e(TraceConfig.TAG, "Error deleting trace file: " + TraceConfig.dir + "/" + pings[k], e);
				}
			}
		}
		
		// Reset count before the Gnip round; the loop reassigns i, so the Ping result cannot carry
		// into the Gnip deletion check.
		count = 2;
		if (count > gnips.length) {
			count = gnips.length;
		}
		for (i = 0; i < count; i++)
		{
			if (TraceUploader.upload(TraceFiles.read
					(TraceConfig.dir + "/" + gnips[i]))) {
				
			}
			else {
				break;
			}
		}
		// 如果上传成功数量大于 0 则移除本地全部 Gnip 日志
		if (i > 0)
		{
			for (int k = 0; k < gnips.length; k++)
			{
				try
				{
					file = new File(TraceConfig.dir + "/" + gnips[k]);
					file.delete();
				} catch (Exception e) {
					Log.e(TraceConfig.TAG, "Error deleting trace file: "
							+ TraceConfig.dir + "/" + gnips[k], e);
				}
			}
		}
		
		// Perf files get a larger cap of ten uploads per run.
		count = 10;
		if (count > perfs.length) {
			count = perfs.length;
		}
		for (i = 0; i < count; i++)
		{
			if (TraceUploader.upload(TraceFiles.read
					(TraceConfig.dir + "/" + perfs[i]))) {
				
			}
			else {
				break;
			}
		}
		// 如果上传成功数量大于 0 则移除本地全部 Perf 日志
		if (i > 0)
		{
			for (int k = 0; k < perfs.length; k++)
			{
				try
				{
					file = new File(TraceConfig.dir + "/" + perfs[k]);
					file.delete();
				} catch (Exception e) {
					Log.e(TraceConfig.TAG, "Error deleting trace file: "
							+ TraceConfig.dir + "/" + perfs[k], e);
				}
			}
		}

	}
}
