/*
 * Call timer that turns the time elapsed since initTimer into display text. Its state is static
 * and shared by all callers, so one call screen at a time drives it.
 */
package com.ixroto.util;

/**
 * 视频通话计时：initTimer在进入通话时清零，handleShowTime每秒由界面的定时消息调用一次，
 * 按通话开始至今的时间返回"mm:ss"（满一小时为"h:mm:ss"）
 */
public class TimeShowHelper {
	/**
	 * 0 means not started; handleShowTime starts the timer itself on first use if initTimer was
	 * never called.
	 */
	private static long startTime = 0;
	private static String showTime = "00:00";

	public static void initTimer() {
		startTime = System.currentTimeMillis();
		showTime = "00:00";
	}

	public static String handleShowTime() {
		if (startTime == 0) {
			initTimer();
		}
		// Integer division drops milliseconds, so the display moves once per full second.
		long seconds = (System.currentTimeMillis() - startTime) / 1000;
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		// For example, 125 s gives h=0, m=2, s=5, shown as "02:05"; 3725 s gives h=1, m=2, s=5,
		// shown as "1:02:05".
		if (h > 0) {
			// Locale.US keeps ASCII digits whatever the device language is.
			showTime = String.format(java.util.Locale.US, "%d:%02d:%02d", h, m, s);
		} else {
			showTime = String.format(java.util.Locale.US, "%02d:%02d", m, s);
		}
		return showTime;
	}
}
