/*
 * Builds a confirm-or-cancel dialog whose style, layout and view ids are all looked up by name
 * through MResource. The caller's listener runs on the resume button, while the cancel button only
 * dismisses. The dialog is returned unshown, so the caller must call show().
 */
package com.ixroto.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MyDialog {
	public static Dialog myCommonDialog(Context context,String prompt,View.OnClickListener listener){
		final Dialog mDialog = new Dialog(context,MResource.getIdByName("R.style.CommonDialog"));
		mDialog.setCanceledOnTouchOutside(false);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
		View view = inflater.inflate(MResource.getIdByName("R.layout.dialog_resumeorcancel"), null);
		TextView txt_resumeorcancel_prompt = (TextView)view.findViewById(MResource.getIdByName("R.id.txt_dialog_prompt"));
		txt_resumeorcancel_prompt.setTextSize(20);
		txt_resumeorcancel_prompt.setText(prompt);
		Button btn_resume = (Button)view.findViewById(MResource.getIdByName("R.id.btn_resume"));
		Button btn_cancel = (Button)view.findViewById(MResource.getIdByName("R.id.btn_cancel"));
		// The caller's listener is not wrapped, so it must dismiss the dialog itself if that is
		// wanted.
		btn_resume.setOnClickListener(listener);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(view);
		return mDialog;
		
	}
}
