// Stand-in for the VoIP/IM cloud SDK (com.brinofen.phone.core.voice): one attachment to download, from its
// file URL to a local path.
package com.brinofen.phone.core.voice.model;

public class DownloadInfo {

	private final String url;
	private final String path;

	/** The file is copied whole here, chunked or not. */
	public DownloadInfo(String url, String path, boolean chunked) {
		this.url = url;
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}
}
