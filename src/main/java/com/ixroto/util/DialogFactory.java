package com.ixroto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.FileWriter;
import java.io.IOException;

import com.ixroto.controlcenter.ControlCenter;

/**
 * 视频呼叫和设置用到的对话框。
 * 1：对方已接听，等待会话开始；2：收到呼叫请求；3：等待重新连接；5：挂断确认；7：服务器设置。
 */
public class DialogFactory {

	private static int currentDialogId = 0;

	public static int getCurrentDialogId() {
		return currentDialogId;
	}

	public static Dialog getDialog(int dialogId, Object obj, final Activity activity) {
		currentDialogId = dialogId;
		switch (dialogId) {
		case 1:
			return progress(activity, "Connecting...");
		case 2: {
			final int userId = (Integer) obj;
			return new AlertDialog.Builder(activity)
					.setMessage("Incoming video call")
					.setCancelable(false)
					.setPositiveButton("Answer", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ControlCenter.VideoCallContrl(2, userId, 0, 0, 0, "");
						}
					})
					.setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ControlCenter.VideoCallContrl(2, userId, 100104, 0, 0, "");
							activity.finish();
						}
					}).create();
		}
		case 3:
			return progress(activity, "Reconnecting...");
		case 5: {
			final int userId = (Integer) obj;
			return new AlertDialog.Builder(activity)
					.setMessage("End the call?")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ControlCenter.VideoCallContrl(4, userId, 0, 0, ControlCenter.selfUserId, "");
							activity.finish();
						}
					})
					.setNegativeButton("Cancel", null).create();
		}
		case 7: {
			final ConfigEntity configEntity = (ConfigEntity) obj;
			final EditText editIp = new EditText(activity);
			editIp.setText(configEntity.ip);
			return new AlertDialog.Builder(activity)
					.setTitle("Server")
					.setView(editIp)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							configEntity.ip = editIp.getText().toString().trim();
							ConfigHelper.getConfigHelper().SaveConfig(activity, configEntity);
							// 用户指定的服务器存在 SD 卡的 server.txt 里，LoadConfig 由此读取
							try {
								FileWriter writer = new FileWriter(Utils.getSDCardPath() + BaseConst.USER_SERVER_FILE_NAME);
								writer.write(configEntity.ip + "\n");
								writer.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					})
					.setNegativeButton("Cancel", null).create();
		}
		default:
			return progress(activity, "");
		}
	}

	private static Dialog progress(Activity activity, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
