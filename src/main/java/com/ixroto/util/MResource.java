/*
 * Resolves Android resource ids at run time from strings like "R.layout.main" by reflecting over
 * the nested classes of com.ixroto.activity.R. Both methods split the name, pick the nested class
 * matching the type, then read the named static field. Reflection errors are printed and yield the
 * default result.
 */
package com.ixroto.util;

/**
 * 通过 "R.类型.名称" 形式的字符串反射获取资源id
 */
public class MResource {

	/**
	 * Looks up a name such as "R.layout.main" among the nested classes of
	 * com.ixroto.activity.R. The first segment is ignored, and 0 is returned when the
	 * class, type or field cannot be found.
	 */
	public static int getIdByName(String name) {
		int id = 0;
		// The name needs at least three dot-separated parts; with fewer, indexing names[2] throws,
		// and that happens outside the try block.
		String names[] = name.split("\\.");
		String calssType = names[1];
		String idName = names[2];
		try {
			Class<?>[] cls = Class.forName(
					new StringBuilder("com.ixroto.activity").append(".R")
							.toString()).getClasses();

			Class<?> cl = null;
			for (int i = 0; i < cls.length; i++) {
				// Nested class names have the form com.ixroto.activity.R$layout, so the part after
				// "$" is compared with the type, e.g. "layout".
				if (cls[i].getName().split("\\$")[1].equals(calssType)) {
					cl = cls[i];
					break;
				}
			}
			if (cl != null) {
				id = cl.getField(idName).getInt(cl);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return id;
	}

	public static int[] getIdsByName(String name) {
		int[] ids = null;
		String names[] = name.split("\\.");
		String calssType = names[1];
		String idName = names[2];
		try {
			Class<?>[] cls = Class.forName(
					new StringBuilder("com.ixroto.activity").append(".R")
							.toString()).getClasses();
			Class<?> cl = null;
			for (int i = 0; i < cls.length; i++) {
				if (cls[i].getName().split("\\$")[1].equals(calssType)) {
					cl = cls[i];
					break;
				}
			}
			// Here the field must hold an array, such as a styleable group; otherwise null is
			// returned.
			if (cl != null
					&& cl.getField(idName).get(cl) != null
					&& cl.getField(idName).get(cl).getClass().isArray()) {
				ids = (int[]) cl.getField(idName).get(cl);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return ids;
	}

}
