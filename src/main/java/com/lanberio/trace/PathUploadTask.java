/*
 * When run, uploads the file at the stored path; if that upload returns false, it sends only the
 * stored type with nulls.
 */
package com.lanberio.trace;

/**
 * 按路径上传日志内容
 * 
 */
final class PathUploadTask implements Runnable
{
	private String path;
	private int type;
	
	PathUploadTask(String path, int type) {
		this.path = path;
		this.type = type;
	}

	@Override
	public final void run()
	{
		// 上传失败时改由 send 处理
		if (!TraceUploader.upload(this.path)) {
			TraceUploader.send(this.type, null, null, null);
		}

	}
}
