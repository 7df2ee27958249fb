/*
 * Uploads up to twelve Event_ files from the trace directory, in listing order, and stops at the
 * first failed upload. If at least one upload succeeded, it then deletes every Event_ file that
 * was listed, not only the uploaded ones.
 */
package com.lanberio.trace;

import android.util.Log;

import java.io.File;

/**
 * 清理 Event 日志文件
 * 
 */
final class EventTraceCleaner implements Runnable
{

	EventTraceCleaner(EventUploader uploader)
	{
	}

	@Override
	public final void run()
	{
		// 尝试上传 一部分 Event 日志
		File file = new File(TraceConfig.dir);
		if (!file.exists()) {
			file.mkdir();
		}

		String[] events = file.list(new EventFileFilter(this));
		int count = 12;
		if (count > events.length) {
			count = events.length;
		}
		int i = 0;
		for (i = 0; i < count; i++)
		{
			if (EventUploader.upload(TraceFiles.read(TraceConfig.dir + "/" + events[i]))) {
				
			}
			else {
				// Leaves i at the number of successful uploads, so a failure on the third file
				// leaves i = 2.
				break;
			}
		}
		// 如果上传成功数量大于 0 则移除本地全部 Event 日志
		if (i > 0)
		{
			for (int k = 0; k < events.length; k++)
			{
				try
				{
					file = new File(TraceConfig.dir + "/" + events[k]);
					file.delete();
				} catch (Exception e) {
					Log.e(TraceConfig.TAG, "Error deleting trace file: " + TraceConfig.dir + "/" + events[k], e);
				}
			}
		}

	}
}
