/*
 * Keeps three in-memory queues of AnyChat file-transfer tasks (photos, video thumbnails, videos)
 * in one shared instance and reports each change to a single DownLoadCallBack. Tasks enter through
 * the add methods, which skip duplicates. updateDownLoad then polls the AnyChat SDK for each
 * queued task, storing progress and bytes per second on it and dropping tasks whose state query
 * fails or, for videos, whose state is 4 or 5. The remove methods take tasks out and report a
 * completion or a cancel. Each list has its own callback code: 10 for photos, 12 for thumbnails
 * and 11 for videos.
 */
package com.ixroto.util;

import android.content.Context;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;
import com.ixroto.custominterface.DownLoadCallBack;
import com.smarthome.bean.DownLoadTast;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载管理类
 */
public class DownLoadConfig {

	private static final String TAG = "DownLoadConfig";
	/**
	 * These three lists are the only task store; the getters hand out these same objects, so
	 * changes made through them are seen by the polling passes here.
	 */
	private ArrayList<DownLoadTast> downloadPhotoList = null;
	private ArrayList<DownLoadTast> downloadvideoList = null;
	private ArrayList<DownLoadTast> downloadVideoThumbList = null;
	private DownLoadCallBack downLoadCallBack = null;
	/**
	 * Static re-entry guards, one per list: while an update pass for a list is running, another
	 * call for that list returns at once instead of walking the list a second time.
	 */
	private static boolean UPDATE_PHOTO_DOWNLODA_LOCK = false;
	private static boolean UPDATE_VIDEO_THUMB_DOWNLOAD_LOG = false;
	private static boolean UPDATE_VIDEO_DOWNLOAD_LOCK = false;

	private static DownLoadConfig instance = null;

	/**
	 * Lazily creates the single instance; synchronized so two first callers cannot build two
	 * instances with separate lists and callbacks.
	 */
	public synchronized static DownLoadConfig getInstance() {
		if (instance == null) {
			instance = new DownLoadConfig();
		}
		return instance;
	}

	private DownLoadConfig() {
		downloadPhotoList = new ArrayList<DownLoadTast>();
		downloadVideoThumbList = new ArrayList<DownLoadTast>();
		downloadvideoList = new ArrayList<DownLoadTast>();
	}

	/**
	 * Only one listener is held; a later call replaces it, and null turns off all start, complete
	 * and cancel notifications.
	 */
	public void setDownLoadCallback(DownLoadCallBack downLoadCallBack) {
		this.downLoadCallBack = downLoadCallBack;
	}

	/**
	 * 添加照片下载任务
	 * 
	 * @param tast
	 */
	public void addPhotoDownLoadTast(DownLoadTast tast) {
		// A task counts as a duplicate only when both fileName and dwUserId match an entry; a
		// duplicate is dropped with no downloadStart, but the same file for two different users is
		// queued twice.
		if (downloadPhotoList != null) {
			boolean isContain = false;
			for (DownLoadTast taskTem : downloadPhotoList) {
				if (taskTem.fileName.contentEquals(tast.fileName)
						&& taskTem.dwUserId == tast.dwUserId) {
					isContain = true;
				}
			}
			if (!isContain) {
				downloadPhotoList.add(tast);
				if (downLoadCallBack != null) {
					downLoadCallBack.downloadStart(10, tast.fileName);
				}
			}
		}
	}

	/**
	 * 移除照片下载任务
	 * 
	 * @param filePath
	 * @param savePath
	 */
	public void removePhotoDownLoadTast(String filePath, String savePath) {
		// Matches on fileName alone, removes only the first hit and stops; a null savePath reports
		// a cancel, any other value a completion with that path. If nothing matches, no callback
		// fires.
		if (downloadPhotoList != null) {
			for (int i = 0; i < downloadPhotoList.size(); i++) {
				if (downloadPhotoList.get(i).fileName.contentEquals(filePath)) {
					downloadPhotoList.remove(i);
					if (downLoadCallBack != null) {
						if (savePath != null) {
							downLoadCallBack.downloadComplete(10,
									filePath, savePath);
						} else {
							downLoadCallBack.downloadCancle(10,
									filePath);
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * 添加视频缩略图下载任务
	 * 
	 * @param tast
	 */
	public void addVideoThumbDownLoadTast(DownLoadTast tast) {
		// Same duplicate rule as for photos, reported with code 12.
		if (downloadVideoThumbList != null) {
			boolean isContain = false;
			for (DownLoadTast taskTem : downloadVideoThumbList) {
				if (taskTem.fileName.contentEquals(tast.fileName)
						&& taskTem.dwUserId == tast.dwUserId) {
					isContain = true;
				}
			}
			if (!isContain) {
				downloadVideoThumbList.add(tast);
				if (downLoadCallBack != null) {
					downLoadCallBack.downloadStart(12,
							tast.fileName);
				}
			}
		}
	}

	/**
	 * 移除视频缩略图下载任务
	 * 
	 * @param filePath
	 * @param savePath
	 */
	public void removeVideoThumbDownLoadTast(String filePath, String savePath) {
		// Same removal rule as for photos, reported with code 12.
		if (downloadVideoThumbList != null) {
			for (int i = 0; i < downloadVideoThumbList.size(); i++) {
				if (downloadVideoThumbList.get(i).fileName
						.contentEquals(filePath)) {
					downloadVideoThumbList.remove(i);
					if (downLoadCallBack != null) {
						if (savePath != null) {
							downLoadCallBack.downloadComplete(
									12, filePath, savePath);
						} else {
							downLoadCallBack.downloadCancle(12,
									filePath);
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * 添加视频下载任务
	 * 
	 * @param tast
	 */
	public void addVideoDownLoadTast(DownLoadTast tast) {
		// Same duplicate rule as for photos, reported with code 11.
		if (downloadvideoList != null) {
			boolean isContain = false;
			for (DownLoadTast taskTem : downloadvideoList) {
				if (taskTem.fileName.contentEquals(tast.fileName)
						&& taskTem.dwUserId == tast.dwUserId) {
					isContain = true;
				}
			}
			if (!isContain) {
				downloadvideoList.add(tast);
				if (downLoadCallBack != null) {
					downLoadCallBack.downloadStart(11, tast.fileName);
				}
			}
		}
	}

	/**
	 * 移除视频下载任务
	 * 
	 * @param urlPath
	 * @param savePath
	 * @param isSucc
	 */
	public void removeVideoDownLoadTast(String urlPath, String savePath,
			boolean isSucc) {
		// Unlike the photo and thumbnail removals, success comes from isSucc rather than from
		// savePath being non-null, so savePath is passed on as given, even when null on success.
		if (downloadvideoList != null) {
			for (int i = 0; i < downloadvideoList.size(); i++) {
				if (downloadvideoList.get(i).fileName.contentEquals(urlPath)) {
					downloadvideoList.remove(i);
					if (isSucc) {
						if (downLoadCallBack != null) {
							downLoadCallBack.downloadComplete(11,
									urlPath, savePath);
						}
					} else {
						if (downLoadCallBack != null) {
							downLoadCallBack.downloadCancle(11,
									urlPath);
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Returns the live list, not a copy; removing through it sends no cancel callback.
	 */
	public ArrayList<DownLoadTast> getPhotoDownLoadTasts() {
		return downloadPhotoList;
	}

	public ArrayList<DownLoadTast> getVideoThumbDownLoadTasts() {
		return downloadVideoThumbList;
	}

	public ArrayList<DownLoadTast> getVideoDownLoadTasts() {
		return downloadvideoList;
	}

	/**
	 * Compares only the last path segment with each task's fileName: "/sdcard/a/x.jpg" splits into
	 * [..., "x.jpg"], and the first photo task named "x.jpg" is returned. Null path or no match
	 * gives null.
	 */
	public DownLoadTast getPhotoDownLoadTast(String filePath) {
		if (filePath != null) {
			String[] tList = filePath.split(File.separator);
			String fileName = tList[tList.length - 1];
			for (DownLoadTast tast : downloadPhotoList) {
				if (tast.fileName.contentEquals(fileName)) {
					return tast;
				}
			}
		}
		return null;
	}

	/**
	 * Same last-segment lookup as getPhotoDownLoadTast, over the thumbnail list.
	 */
	public DownLoadTast getVideoThumbDownLoadTast(String filePath) {
		if (filePath != null) {
			String[] tList = filePath.split(File.separator);
			String fileName = tList[tList.length - 1];
			for (DownLoadTast tast : downloadVideoThumbList) {
				if (tast.fileName.contentEquals(fileName)) {
					return tast;
				}
			}
		}
		return null;
	}

	/**
	 * Same last-segment lookup as getPhotoDownLoadTast, over the video list.
	 */
	public DownLoadTast getVideoDownLoadTast(String filePath) {
		if (filePath != null) {
			String[] tList = filePath.split(File.separator);
			String fileName = tList[tList.length - 1];
			for (DownLoadTast tast : downloadvideoList) {
				if (tast.fileName.contentEquals(fileName)) {
					return tast;
				}
			}
		}
		return null;
	}

	/**
	 * Queries each photo task's state first; for any state other than 3, 4 or 5 it also stores
	 * progress and bytes per second. Tasks in states 3, 4 or 5 are left as they are and stay
	 * queued until removePhotoDownLoadTast takes them out.
	 */
	private void updatePhotoDownLoad(Context context) {
		if (UPDATE_PHOTO_DOWNLODA_LOCK) {
			return;
		}
		UPDATE_PHOTO_DOWNLODA_LOCK = true;
		AnyChatCoreSDK anyChatCoreSDK = AnyChatCoreSDK.getInstance(context);
		// One AnyChatOutParam serves every query, so each value is read right after its own query,
		// before the next call overwrites it.
		AnyChatOutParam anyChatOutParam = new AnyChatOutParam();
		if (downloadPhotoList != null) {
			for (int i = 0; i < downloadPhotoList.size(); i++) {
				// 3: task state, 1: progress, 2: bytes per second
				int errorCode = anyChatCoreSDK.QueryTransTaskInfo(
						downloadPhotoList.get(i).dwUserId,
						downloadPhotoList.get(i).dwTaskId,
						3, anyChatOutParam);
				if (errorCode == 0) {
					int state = anyChatOutParam.GetIntValue();
					MyLog.i(TAG, "任务状态(" + i + "):" + state);
					if (state != 3
							&& state != 4
							&& state != 5) {
						errorCode = anyChatCoreSDK.QueryTransTaskInfo(
								downloadPhotoList.get(i).dwUserId,
								downloadPhotoList.get(i).dwTaskId,
								1,
								anyChatOutParam);
						if (errorCode == 0) {
							int progress = anyChatOutParam.GetIntValue();
							MyLog.i(TAG, "下载进度(" + i + "):" + progress);
							downloadPhotoList.get(i).transProgress = progress;
						} else {
							MyLog.e(TAG, "查询文件传输进度出错");
						}
						errorCode = anyChatCoreSDK.QueryTransTaskInfo(
								downloadPhotoList.get(i).dwUserId,
								downloadPhotoList.get(i).dwTaskId,
								2,
								anyChatOutParam);
						if (errorCode == 0) {
							int byteSec = anyChatOutParam.GetIntValue();
							MyLog.i(TAG, "下载码率(" + i + "):" + byteSec);
							downloadPhotoList.get(i).bitRate = byteSec;
						} else {
							MyLog.e(TAG, "查询文件传输码率出错");
						}
					}

				} else {
					MyLog.e(TAG, "updatePhotoDownLoad--查询文件传输状态出错,错误码："
							+ errorCode);
					// A failed state query removes the task as a cancel only when its task id is
					// non-zero; a task with id 0 stays and is queried again on the next pass.
					if (downloadPhotoList.get(i).dwTaskId != 0) {
						cancelTaskAt(downloadPhotoList, i, 10);
						// Steps back because the removal shifts the next task into slot i: with
						// [A, B, C] and B failing at i=1, C moves to 1, i becomes 0, and the
						// loop's i++ checks C next.
						i--;
					}
				}
			}
		}
		UPDATE_PHOTO_DOWNLODA_LOCK = false;
	}

	/**
	 * Same polling as updatePhotoDownLoad, over the thumbnail list, with failed tasks cancelled
	 * under code 12.
	 */
	private void updateVideoThumbDownLoad(Context context) {
		if (UPDATE_VIDEO_THUMB_DOWNLOAD_LOG) {
			return;
		}
		UPDATE_VIDEO_THUMB_DOWNLOAD_LOG = true;
		AnyChatCoreSDK anyChatCoreSDK = AnyChatCoreSDK.getInstance(context);
		AnyChatOutParam anyChatOutParam = new AnyChatOutParam();
		if (downloadVideoThumbList != null) {
			for (int i = 0; i < downloadVideoThumbList.size(); i++) {
				int errorCode = anyChatCoreSDK.QueryTransTaskInfo(
						downloadVideoThumbList.get(i).dwUserId,
						downloadVideoThumbList.get(i).dwTaskId,
						3, anyChatOutParam);
				if (errorCode == 0) {
					int state = anyChatOutParam.GetIntValue();
					MyLog.i(TAG, "任务状态(" + i + "):" + state);
					if (state != 3
							&& state != 4
							&& state != 5) {
						errorCode = anyChatCoreSDK.QueryTransTaskInfo(
								downloadVideoThumbList.get(i).dwUserId,
								downloadVideoThumbList.get(i).dwTaskId,
								1,
								anyChatOutParam);
						if (errorCode == 0) {
							int progress = anyChatOutParam.GetIntValue();
							MyLog.i(TAG, "下载进度(" + i + "):" + progress);
							downloadVideoThumbList.get(i).transProgress = progress;
						} else {
							MyLog.e(TAG, "查询文件传输进度出错");
						}
						errorCode = anyChatCoreSDK.QueryTransTaskInfo(
								downloadVideoThumbList.get(i).dwUserId,
								downloadVideoThumbList.get(i).dwTaskId,
								2,
								anyChatOutParam);
						if (errorCode == 0) {
							int byteSec = anyChatOutParam.GetIntValue();
							MyLog.i(TAG, "下载码率(" + i + "):" + byteSec);
							downloadVideoThumbList.get(i).bitRate = byteSec;
						} else {
							MyLog.e(TAG, "查询文件传输码率出错");
						}
					}
				} else {
					MyLog.e(TAG, "updateVideoThumbDownLoad-查询文件传输状态出错,errorCode="
							+ errorCode);
					if (downloadVideoThumbList.get(i).dwTaskId != 0) {
						cancelTaskAt(downloadVideoThumbList, i, 12);
						i--;
					}
				}
			}
		}
		UPDATE_VIDEO_THUMB_DOWNLOAD_LOG = false;
	}

	/** Removes the task at index i as cancelled, reported with the list's code (10, 11 or 12). */
	private void cancelTaskAt(ArrayList<DownLoadTast> list, int i, int code) {
		String fileName = list.remove(i).fileName;
		if (downLoadCallBack != null) {
			downLoadCallBack.downloadCancle(code, fileName);
		}
	}

	/**
	 * Differs from the photo and thumbnail passes in state handling: a video task in state 4 or 5
	 * is removed through removeVideoDownLoadTast with isSucc false.
	 */
	private void updateVideoDownLoad(Context context) {
		if (UPDATE_VIDEO_DOWNLOAD_LOCK) {
			return;
		}
		UPDATE_VIDEO_DOWNLOAD_LOCK = true;
		AnyChatCoreSDK anyChatCoreSDK = AnyChatCoreSDK.getInstance(context);
		AnyChatOutParam anyChatOutParam = new AnyChatOutParam();
		if (downloadvideoList != null) {
			for (int i = 0; i < downloadvideoList.size(); i++) {
				int errorCode = anyChatCoreSDK.QueryTransTaskInfo(
						downloadvideoList.get(i).dwUserId,
						downloadvideoList.get(i).dwTaskId,
						3, anyChatOutParam);
				if (errorCode == 0) {
					int state = anyChatOutParam.GetIntValue();
					MyLog.i(TAG, "任务状态(" + i + "):" + state);
					// States 4 and 5 remove the video task here, each reported as a cancel with no
					// save path.
					if (state == 3) {
						// Finished: the task stays, as for photos and thumbnails, until
						// OnAnyChatTransFile saves the file and reports it complete.
					} else if (state == 4
							|| state == 5) {
						// removeVideoDownLoadTast drops the first video task with this fileName;
						// the i-- that follows keeps the next task from being skipped, as in the
						// error path.
						removeVideoDownLoadTast(
								downloadvideoList.get(i).fileName, null, false);
						i--;
					} else {
						errorCode = anyChatCoreSDK.QueryTransTaskInfo(
								downloadvideoList.get(i).dwUserId,
								downloadvideoList.get(i).dwTaskId,
								1,
								anyChatOutParam);
						if (errorCode == 0) {
							int progress = anyChatOutParam.GetIntValue();
							MyLog.i(TAG, "下载进度(" + i + "):" + progress);
							downloadvideoList.get(i).transProgress = progress;
						} else {
							MyLog.e(TAG, "查询文件传输进度出错");
						}
						errorCode = anyChatCoreSDK.QueryTransTaskInfo(
								downloadvideoList.get(i).dwUserId,
								downloadvideoList.get(i).dwTaskId,
								2,
								anyChatOutParam);
						if (errorCode == 0) {
							int byteSec = anyChatOutParam.GetIntValue();
							MyLog.i(TAG, "下载码率(" + i + "):" + byteSec);
							downloadvideoList.get(i).bitRate = byteSec;
						} else {
							MyLog.e(TAG, "查询文件传输码率出错");
						}
					}
				} else {
					MyLog.e(TAG, "updateVideoDownLoad-查询文件传输状态出错,errorCode="
							+ errorCode);
					if (downloadvideoList.get(i).dwTaskId != 0) {
						cancelTaskAt(downloadvideoList, i, 11);
						i--;
					}
				}
			}
		}
		UPDATE_VIDEO_DOWNLOAD_LOCK = false;
	}

	/**
	 * 更新数据
	 */
	public void updateDownLoad(Context context) {
		updatePhotoDownLoad(context);
		updateVideoThumbDownLoad(context);
		updateVideoDownLoad(context);
	}

	/**
	 * True when any of the three lists holds at least one task.
	 */
	public boolean isHaveDownLoadTast() {
		boolean ret = false;
		if (downloadPhotoList != null && downloadPhotoList.size() != 0) {
			ret = true;
		}
		if (downloadvideoList != null && downloadvideoList.size() != 0) {
			ret = true;
		}
		if (downloadVideoThumbList != null
				&& downloadVideoThumbList.size() != 0) {
			ret = true;
		}
		return ret;
	}

	public boolean isHavePhotoDownLoadTast() {
		boolean ret = false;
		if (downloadPhotoList != null && downloadPhotoList.size() != 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Counts thumbnail tasks as video work, so this is true when either the video list or the
	 * thumbnail list is non-empty.
	 */
	public boolean isHaveVideoDownLoadTast() {
		boolean ret = false;
		if (downloadvideoList != null && downloadvideoList.size() != 0) {
			ret = true;
		}
		if (downloadVideoThumbList != null
				&& downloadVideoThumbList.size() != 0) {
			ret = true;
		}
		return ret;
	}

	public boolean isHaveVideoThumbDownLoadTast() {
		boolean ret = false;
		if (downloadVideoThumbList != null
				&& downloadVideoThumbList.size() != 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 取消所有下载
	 */
	public void cancleAllDownload() {
		// Asks the SDK wrapper to cancel each task by user id and task id, then empties all three
		// lists; unlike the remove methods, no downloadCancle callback is sent for these tasks.
		if (downloadPhotoList != null) {
			for (int i = 0; i < downloadPhotoList.size(); i++) {
				anychatUtil.getInstance().cancleTast(
						downloadPhotoList.get(i).dwUserId,
						downloadPhotoList.get(i).dwTaskId);
			}
			downloadPhotoList.clear();
		}
		if (downloadVideoThumbList != null) {
			for (int i = 0; i < downloadVideoThumbList.size(); i++) {
				anychatUtil.getInstance().cancleTast(
						downloadVideoThumbList.get(i).dwUserId,
						downloadVideoThumbList.get(i).dwTaskId);
			}
			downloadVideoThumbList.clear();
		}
		if (downloadvideoList != null) {
			for (int i = 0; i < downloadvideoList.size(); i++) {
				anychatUtil.getInstance().cancleTast(
						downloadvideoList.get(i).dwUserId,
						downloadvideoList.get(i).dwTaskId);
			}
			downloadvideoList.clear();
		}
	}
}
