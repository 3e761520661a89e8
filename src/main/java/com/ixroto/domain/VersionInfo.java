/*
 * Mutable pair of version string and download URL; Utils.downApk reads only the URL.
 */
package com.ixroto.domain;

/**
 * 服务器上最新的应用版本及下载地址
 */
public class VersionInfo {
	/**
	 * Version text as given by the server; this class does not parse or compare it.
	 */
	private String version;
	/**
	 * Full URL that downApk opens directly.
	 */
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
