/*
 * Adds String overloads that pass a resource name to MResource.getIdByName and hand the resulting
 * id to the matching int-based framework call. Subclasses can then set layouts, find views and
 * read strings and drawables by name.
 */
package com.ixroto.activity;

import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ixroto.util.MResource;

/**
 * 应用中 AppCompat 界面的基类，可用 "R.类型.名称" 形式的名字取布局、控件、文字和图片。
 */
public class BaseAppCompatActivity extends AppCompatActivity {

	public void setContentView(String layoutName) {
		setContentView(MResource.getIdByName(layoutName));
	}

	public View findViewById(String idName) {
		return findViewById(MResource.getIdByName(idName));
	}

	public String getString(String stringName) {
		return getString(MResource.getIdByName(stringName));
	}

	public Drawable getDrawable(String drawableName) {
		return getResources().getDrawable(MResource.getIdByName(drawableName));
	}
}
