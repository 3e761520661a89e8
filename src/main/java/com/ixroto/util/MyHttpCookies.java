/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixroto.util;

public class MyHttpCookies{
}
