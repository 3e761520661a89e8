/*
 * Lazily created singleton that maps Android permission names to short display names and joins a
 * list of permissions into one readable string, for use in permission prompts.
 */
package com.ixroto.permission;

import android.Manifest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限请求码，以及权限的显示名称。
 */
public class PermissionUtils {

	/**
	 * Request code for permission requests; result handlers must compare against this same value.
	 */
	public static final int ResultCode1 = 100;

	private static PermissionUtils permissionUtils;

	/**
	 * Several permissions share one display name (two for Storage, two for Location), which is
	 * what lets the join below collapse them.
	 */
	private final Map<String, String> names = new HashMap<String, String>();

	private PermissionUtils() {
		names.put(Manifest.permission.RECORD_AUDIO, "Microphone");
		names.put(Manifest.permission.CAMERA, "Camera");
		names.put(Manifest.permission.READ_PHONE_STATE, "Phone");
		names.put(Manifest.permission.READ_EXTERNAL_STORAGE, "Storage");
		names.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Storage");
		names.put(Manifest.permission.ACCESS_COARSE_LOCATION, "Location");
		names.put(Manifest.permission.ACCESS_FINE_LOCATION, "Location");
	}

	/**
	 * Built on first call; later calls return the same instance and its filled map.
	 */
	public static PermissionUtils getInstance() {
		if (permissionUtils == null) {
			permissionUtils = new PermissionUtils();
		}
		return permissionUtils;
	}

	/** 把权限列表变成用逗号分开的名称，同名只出现一次 */
	public String getPermissionNames(List<String> permissions) {
		StringBuilder sb = new StringBuilder();
		for (String permission : permissions) {
			String name = names.get(permission);
			if (name == null) {
				name = permission.substring(permission.lastIndexOf('.') + 1);
			}
			if (sb.indexOf(name) < 0) {
				// The separator is added only before the second and later names, so there is no
				// leading or trailing comma.
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(name);
			}
		}
		return sb.toString();
	}
}
