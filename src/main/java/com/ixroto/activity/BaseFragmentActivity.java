/*
 * The same name-based overloads for FragmentActivity: the layout or view name goes through
 * MResource.getIdByName, and the id goes to the int version.
 */
package com.ixroto.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixroto.util.MResource;

/**
 * FragmentActivity 基类，可用 "R.layout.xxx" / "R.id.xxx" 形式的名字设置布局和查找控件。
 */
public class BaseFragmentActivity extends FragmentActivity {

	public void setContentView(String layoutName) {
		setContentView(MResource.getIdByName(layoutName));
	}

	public View findViewById(String idName) {
		return findViewById(MResource.getIdByName(idName));
	}
}
