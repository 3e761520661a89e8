/*
 * Mutable static screen width and height, both 0 until assigned.
 */
package com.ixroto.util;

public class ScreenInfo {

	public static int WIDTH = 0;
	public static int HEIGHT = 0;
}
