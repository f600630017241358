package com.brinofen.rentarix.consult.util.file_transfered;

/**
 * 文件上传/下载进度
 */
public interface ProgressListener {

	/**
	 * @param percent 已完成的百分比 0-100
	 */
	void transferred(long percent);

	/**
	 * 传输结束
	 * @param isSuccess 是否成功
	 * @param content 上传为服务器应答，下载为本地文件路径（失败时为原因）
	 * @param e 失败时的异常，可为null
	 */
	void onRespone(boolean isSuccess, String content, Exception e);
}
