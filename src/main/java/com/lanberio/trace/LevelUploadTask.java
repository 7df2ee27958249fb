/*
 * Holds a level and message and, when run, passes them to TraceUploader.send. Any level other than
 * 2 or 3 sends only the level, with nulls.
 */
package com.lanberio.trace;

/**
 * 按日志级别上传内容
 * 
 */
final class LevelUploadTask implements Runnable
{
	private int level;
	private String message;
	
	LevelUploadTask(int lv, String msg) {
		this.level = lv;
		this.message = msg;
	}

	@Override
	public final void run()
	{
		// 等级为 2 或 3 的日志附带消息和附加信息
		if (this.level == 2
				|| this.level == 3) {
			TraceUploader.send(this.level, this.message, TraceFiles.getSessionId(),
					TraceFiles.getDeviceInfo());
		}
		else {
			TraceUploader.send(this.level, null, null, null);
		}

	}
}
