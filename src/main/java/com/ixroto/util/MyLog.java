/*
 * Wraps android.util.Log so that each level's call writes only when the debug flag from BaseConst
 * is true, and does nothing otherwise.
 */
package com.ixroto.util;

import android.util.Log;

/**  
 * 类名: MyLog <br/>  
 * 描述: 根据 BaseConst 是否调试，输出相应的log记录
 */
public class MyLog {

	/**
	 * Read once at class initialization, so changes made to BaseConst.isDebug afterwards have no
	 * effect here.
	 */
	private static final boolean isDebug = BaseConst.isDebug;

	public static void i(String log_T, String log_M) {
		if (isDebug) {
			Log.i(log_T, log_M);
		}
	}

	public static void w(String log_T, String log_M) {
		if (isDebug) {
			Log.w(log_T, log_M);
		}
	}

	public static void e(String log_T, String log_M) {
		if (isDebug) {
			Log.e(log_T, log_M);
		}
	}

	public static void e(String log_T, String log_M, Exception log_E) {
		if (isDebug) {
			Log.e(log_T, log_M, log_E);
		}

	}

	public static void v(String log_T, String log_M) {
		if (isDebug) {
			Log.v(log_T, log_M);
		}
	}

	public static void d(String log_T, String log_M) {
		if (isDebug) {
			Log.d(log_T, log_M);
		}
	}
}
