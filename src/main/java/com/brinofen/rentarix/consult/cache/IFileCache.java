package com.brinofen.rentarix.consult.cache;

import com.brinofen.rentarix.consult.util.file_transfered.ProgressListener;

/**
 * 文件缓存: 把网络上的文件下载到本地缓存目录
 */
public interface IFileCache {

	/**
	 * 由 key 生成文件在缓存目录中的路径
	 * @return 文件路径
	 */
	String generateFilePath(String key);

	/**
	 * 下载 url 到 {@link #generateFilePath(String)} 生成的路径, 已存在时直接返回;
	 * 结果由 listener.onRespone(成功, 文件路径, 异常) 返回
	 */
	void get(String url, Object tag, ProgressListener listener);
}
