/*
 * Checks that a push tag or alias string uses only allowed characters.
 */
package com.ixroto.util;

import java.util.regex.Pattern;

/**
 * 推送别名与标签的检查。
 */
public class ExampleUtil {

	/** 只允许字母、数字、下划线、汉字和 @!#$&*+=.| */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

	/**
	 * Null returns false. The + in the pattern also rejects the empty string. For example,
	 * "home_1" passes and "my home" fails because of the space.
	 */
	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS.matcher(s).matches();
	}
}
