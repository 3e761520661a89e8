/*
 * Plain settings record for login data, server address and video/audio engine options, filled and
 * saved by ConfigHelper. String fields start empty, so they are never null until assigned, and int
 * options start at 0 except configMode.
 */
package com.ixroto.util;

/**
 * 登录与视频参数的配置，由 ConfigHelper 读写。
 */
public class ConfigEntity {
	/**
	 * Login name and password, kept only when IsSaveNameAndPw is true for whoever reads them.
	 */
	public String name = "";
	public String password = "";
	public boolean IsSaveNameAndPw = false;

	public String ip = "";
	public int port;

	/**
	 * Defaults to 1; every other numeric option below defaults to 0 until ConfigHelper loads saved
	 * values.
	 */
	public int configMode = 1;
	public int resolution_width;
	public int resolution_height;
	public int videoBitrate;
	public int videoFps;
	public int videoQuality;
	public int videoPreset;
	public int videoOverlay;
	public int videorotatemode;
	public int videoCapDriver;
	public int fixcolordeviation;
	public int videoShowGPURender;
	public int videoAutoRotation;
	public int enableP2P;
	public int useARMv6Lib;
	public int enableAEC;
	public int useHWCodec;
	public int videoShowDriver;
	public int audioPlayDriver;
	public int audioRecordDriver;
}
