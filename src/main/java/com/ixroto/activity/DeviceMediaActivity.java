/*
 * Shows a remote device user's photos and video thumbnails in two switchable pull-to-refresh grids
 * and lets the user sync, download, play, select and delete them. The grids are built from
 * MediaStore rows under per-user RollupPic and RollupRec folders. A pull-down runs GetDataTask,
 * which sends a JSON list request through anychatUtil; replies reach onSuccess or OnFail, which
 * request any missing files. Started, finished and cancelled transfers come back through the
 * DownLoadConfig callbacks, which update the adapters' lists and each video's download flag. View
 * changes from those paths and from worker threads go as message codes through MyHandle, which
 * initData creates on the main thread. The adapters' lists, the per-grid edit, sync and select-all
 * flags, and the selection counters used by the delete workers are shared by all these paths.
 */
package com.ixroto.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshGridView;
import com.ixroto.adapter.ImageAdapter;
import com.ixroto.adapter.VideoAdapter;
import com.ixroto.appllication.MainApplication;
import com.ixroto.custominterface.DownLoadCallBack;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.DBUtils;
import com.ixroto.util.DownLoadConfig;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;
import com.ixroto.util.anychatUtil;
import com.smarthome.bean.DownLoadTast;
import com.smarthome.bean.Image;
import com.smarthome.bean.VideoThumbnail;
import com.smarthome.fragment.MainPictureFragment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the click listener for both grids' items and all toolbar buttons, as the anychatUtil
 * callback for request replies (onSuccess, OnFail) and as the DownLoadConfig callback for transfer
 * events (downloadStart, downloadComplete, downloadCancle).
 */
public class DeviceMediaActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, anychatUtil.AnychatCallback, DownLoadCallBack{

    private static final String TAG = "DeviceMediaActivity";
    /**
     * Message codes handled by MyHandle.handleMessage; each must stay distinct because the
     * handler's switch picks its branch by this value alone.
     */
    private static final int MSG_PHOTO_CHANGE = 0x01;
    private static final  int MSG_VIDEOTHUMB_CHANGE = 0x02;
    private static final int MSG_SYNC_PHOTO_DOING = 0x03;
    private static final int MSG_SYNC_PHOTO_DONE = 0x04;
    private static final int MSG_SYNC_VIDEOTHUMB_DOING = 0x05;
    private static final int MSG_SYNC_VIDEOTHUMB_DONE = 0x06;
    private static final int MSG_UPDATE_DOWNLOAD_INFO = 0x07;
    private static final int MSG_UPDATE_ITEM = 0x08;
    private static final int MSG_UPDATE_PHOTO_AFTER_DEL = 0x09;
    private static final int MSG_UPDATE_VIDEO_AFTER_DEL = 0x0a;
    private static final int MSG_UPDATE_VIDEO_VISIBLE_ITEMS = 0x0b;
    private static final int MSG_HIDE_INTOTEXT = 0x0c;
    private static final int MSG_TIMEOUT = 0x0d;
    private Button backbtn = null;
    private Button modifydBtn = null;
    private Button photoBtn = null;
    private Button videoBtn = null;
    private Button deletBtn = null;
    private Button allBtn = null;
    private LinearLayout editLayout = null;

    /**
     * Bundle keys: KEY_MSG_TIMEOUT carries toast text for MSG_TIMEOUT, and KEY_MSG_UPDATE_ITEM
     * carries a thumbnail file name for MSG_UPDATE_ITEM.
     */
    private static final String KEY_MSG_TIMEOUT = "timeOut";
    private static final String KEY_MSG_UPDATE_ITEM = "videoThumbName";

    private TextView infoTextView = null;
    private TextView bottomTextView = null;
    private TextView titleTextView = null;
    private ProgressDialog progressDialog = null;

    /**
     * Only one of the two grids is visible at a time; isPhotoMode decides which one, and both
     * share this activity as item click listener.
     */
    private PullToRefreshGridView photoPullToRefreshGridView = null;
    private PullToRefreshGridView videoPullToRefreshGridView = null;

    /**
     * Selects the photo or the video grid; it also decides which list request GetDataTask sends
     * and whether the download callbacks refresh views or only clear sync flags.
     */
    private boolean isPhotoMode = true;

    /**
     * Rebuilt by getPicInDataBase on each call and passed whole to ImageActivity when a photo is
     * opened outside edit mode.
     */
    private ArrayList<Image> picPaths = null;
    private ArrayList<VideoThumbnail> videoThumbnails = null;

    private ImageAdapter imageAdapter = null;
    private VideoAdapter videoAdapter = null;

    /**
     * Edit mode is tracked per grid, so switching tabs keeps each grid's own edit state and
     * selection overlays.
     */
    private boolean isPhotoInEditMode = false;
    private boolean isVideoInEditMode = false;

    /**
     * Set by MSG_SYNC_*_DOING or by updateView when DownLoadConfig still holds tasks. Cleared by
     * MSG_SYNC_*_DONE, OnFail and the download callbacks once no tasks remain. While set,
     * pull-down refresh and edit mode are refused for that grid.
     */
    private boolean isPhotoInSync = false;   // 照片正在同步
    private boolean isVideoInSync = false;  // 视频正在同步

    /**
     * Read from the "desUserId" extra, -1 when absent; every sendRequest call targets this id, and
     * downloadComplete uses it to filter files belonging to other users.
     */
    private int userId;
    /**
     * Created in initData, so no code that sends messages may run before initData.
     */
    private MyHandle myHandle = null;

    private String userName = null;
    private String userNameOther = null;

    /**
     * Number of selected items per grid, kept in step by updatePhotoItem/updateVideoItem and the
     * select-all button. The delete workers stop scanning once it reaches zero, so it must match
     * the items' isSelected flags.
     */
    private int photoSelectCount = 0;
    private int videoSelectCount = 0;

    /**
     * True between onResume and onPause; the download poll's worker thread only calls
     * updateDownLoad while it is set.
     */
    private boolean isNeedWatch = false;

    /**
     * Select-all toggle state per grid; the modify button resets it to false whenever edit mode is
     * entered or left.
     */
    private boolean isPhotoSelectAll = false;
    private boolean isVideoSelectAll = false;

    /**
     * Thumbnail paths recorded through DBUtils as having lost their video; getVideoInDataBase
     * reloads it and gives matching items flag 3.
     */
    private ArrayList<String> videoBadList = null;
    /**
     * Only drives the modify button's background and text swap; edit mode itself is tracked by
     * isPhotoInEditMode.
     */
    private boolean isPicEdit = true;   // 编辑态显示与取消，按钮样式的变化

    /**
     * Pull-down refresh task. doInBackground runs off the main thread, so it only posts
     * MSG_HIDE_INTOTEXT to MyHandle. onPostExecute runs on the main thread and decides whether to
     * start a sync.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            myHandle.sendEmptyMessage(MSG_HIDE_INTOTEXT);
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // In either grid, a refresh during edit mode or an active sync just ends the pull
            // animation; otherwise it repaints the grid, sends the list request and marks the sync
            // as running, all before ending the animation.
            if (isPhotoMode){
                if (isPhotoInEditMode || isPhotoInSync) {
                    photoPullToRefreshGridView.onRefreshComplete();
                }else {
                    myHandle.sendEmptyMessage(MSG_PHOTO_CHANGE);
                    // The request is sent to userId with this activity as the callback, so the
                    // reply comes back to onSuccess or OnFail.
                    String photoSync = genPhotoSyscRequest();
                    anychatUtil.getInstance().sendRequest(userId, photoSync.getBytes(), DeviceMediaActivity.this);
                    // Queued after MSG_PHOTO_CHANGE; the handler processes them in order, so the
                    // empty-state text set by the repaint is then hidden and the bottom progress
                    // text shown.
                    myHandle.sendEmptyMessage(MSG_SYNC_PHOTO_DOING);
                    photoPullToRefreshGridView.onRefreshComplete();
                }
            } else {
                if (isVideoInSync || isVideoInEditMode) { //视频同步的过程中如果还继续同步的话就不在同步同步了
                    videoPullToRefreshGridView.onRefreshComplete();
                }else {
                    myHandle.sendEmptyMessage(MSG_VIDEOTHUMB_CHANGE);
                    String videoSync = genVideoThumbSyncRequest();
                    anychatUtil.getInstance().sendRequest(userId, videoSync.getBytes(), DeviceMediaActivity.this);
                    myHandle.sendEmptyMessage(MSG_SYNC_VIDEOTHUMB_DOING);
                    videoPullToRefreshGridView.onRefreshComplete();
                }
            }
        }
    }

    /**
     * Loads local photos for userName by matching MediaStore image paths against a LIKE pattern.
     * The result is sorted by path in descending order, so later code can treat the list as
     * ordered by name.
     */
    private void getPicInDataBase(){
        Uri uri = null;
        // A non-null SD card path selects the external image table; otherwise the internal one is
        // queried.
        if (Utils.getSDCardPath() != null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        // No separator is inserted between Utils.getSDCardPath() and "RollupPic". For example, a
        // returned "/sdcard/" and user "u1" give the pattern "/sdcard/RollupPic/u1/%", which
        // matches every file below that folder.
        String selection = MediaStore.Images.Media.DATA+" like \""+Utils.getSDCardPath()+"RollupPic"+File.separator+userName+File.separator+"%\"";
        Cursor cursor = getContentResolver().query(uri, null, selection, null, MediaStore.Images.Media.DATA+" DESC");
        // When the query returns null, the previous picPaths is kept unchanged; on the first call
        // that means it stays null.
        if (cursor != null) {
            if (picPaths != null){
                picPaths.clear();
                picPaths = null;
            }
            picPaths = new ArrayList<Image>();
            // Each row becomes an unselected Image holding only its file path.
            while (cursor.moveToNext()) {
                String file = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                Image item = new Image();
                item.filepath = file;
                item.isSelected = false;
                picPaths.add(item);
            }
            cursor.close();
        }
    }

    /**
     * Loads local video thumbnails (jpg files under RollupRec/userName) and gives each one a
     * download flag by checking its mp4 sibling, the live transfer tasks and the bad list.
     */
    private void getVideoInDataBase(){
        // Reloaded on each call, so paths added to the bad list since the last load are taken into
        // account.
        videoBadList = com.ixroto.util.DBUtils.getVideoBadDatas(userName);
        Uri uri = null;
        if (Utils.getSDCardPath() != null) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        String selection = MediaStore.Images.Media.DATA+" like \""+Utils.getSDCardPath()+"RollupRec"+File.separator+userName+File.separator+"%\"";
        Cursor cursor = getContentResolver().query(uri, null, selection, null, MediaStore.Images.Media.DATA+" DESC");
        if (cursor != null) {
            if (videoThumbnails != null){
                videoThumbnails.clear();
                videoThumbnails = null;
            }
            videoThumbnails = new ArrayList<VideoThumbnail>();
            while (cursor.moveToNext()) {
                String file = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // The video is expected beside its thumbnail with the same base name; every ".jpg"
                // in the path is replaced, for example ".../RollupRec/u1/a.jpg" becomes
                // ".../RollupRec/u1/a.mp4".
                String fileName = file.replace(".jpg", ".mp4");
                File videofile  =new File(fileName);
                boolean isExit = videofile.exists(); // 判断是否下载好了
                // 下载标识：0 未下载，1 已下载，2 正在下载，3 数据丢失
                int flag = 0;  // 先假设没下载好,也不在下载任务里面
                // The flag is chosen in this order: an existing mp4 gives 1; otherwise a live task
                // for that mp4 path gives 2; otherwise a thumbnail path in the bad list gives 3;
                // otherwise it stays 0.
                if (!isExit) {
                    DownLoadTast downLoadTast = DownLoadConfig.getInstance().getVideoDownLoadTast(fileName);
                    if (downLoadTast == null) {
                        boolean isContain = false;
                        if (videoBadList != null) {
                            // The bad list is compared with the thumbnail path (file), not the mp4
                            // path, which matches the thumbnail path OnFail stores through
                            // DBUtils.addDataToVideoBad.
                            for (int i = 0; i < videoBadList.size(); i++) {
                                if (file.contentEquals(videoBadList.get(i))) {
                                    isContain = true;
                                    break;
                                }
                            }
                        }
                        if (isContain) {
                            flag = 3;
                        }
                    } else {
                        flag = 2; //如果此任务正在下载就置标识为2，否则为0
                    }
                } else {
                    flag = 1;
                }
                VideoThumbnail videoThumbnail = new VideoThumbnail(file, flag, false);
                videoThumbnails.add(videoThumbnail);
            }
            cursor.close();
        }
    }

    /**
     * Binds views by resource-name strings through the base class's findViewById(String), hides
     * the info, bottom and edit bars, and registers this activity for every toolbar button.
     */
    private void initView(){
        backbtn = (Button) findViewById("R.id.btn_history_title_back");
        modifydBtn = (Button) findViewById("R.id.btn_modify");
        photoBtn = (Button) findViewById("R.id.buton_photo");
        videoBtn = (Button) findViewById("R.id.button_video");
        deletBtn = (Button) findViewById("R.id.button_del");
        allBtn = (Button) findViewById("R.id.button_all");
        editLayout = (LinearLayout) findViewById("R.id.linearlayout_button");
        infoTextView = (TextView) findViewById("R.id.textview_infos");
        bottomTextView = (TextView) findViewById("R.id.textview_bottom");
        photoPullToRefreshGridView = (PullToRefreshGridView) findViewById("R.id.gridview_photo");
        videoPullToRefreshGridView = (PullToRefreshGridView) findViewById("R.id.gridview_video");
        titleTextView =  (TextView) findViewById("R.id.textview_title");
        titleTextView.setText(userNameOther);
        // Shown while a delete worker runs and dismissed by MSG_UPDATE_PHOTO_AFTER_DEL or
        // MSG_UPDATE_VIDEO_AFTER_DEL; it cannot be cancelled by touching outside.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(MResource.getIdByName("R.string.string_waiting")));
        infoTextView.setVisibility(View.GONE);
        bottomTextView.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        backbtn.setOnClickListener(this);
        modifydBtn.setOnClickListener(this);
        photoBtn.setOnClickListener(this);
        videoBtn.setOnClickListener(this);
        deletBtn.setOnClickListener(this);
        allBtn.setOnClickListener(this);
        // Both edit flags are false when onCreate calls this, so the button starts with the editor
        // label.
        if ((isPhotoMode&&isPhotoInEditMode) || ((!isPhotoMode  && isVideoInEditMode))) {
            modifydBtn.setText(getString(MResource.getIdByName("R.string.ok")));
        } else {
            modifydBtn.setText(getString(MResource.getIdByName("R.string.editor")));
        }
    }

    /**
     * Trims stored photo and video files for the user before the MediaStore lists are read, so the
     * adapters start from the trimmed set.
     */
    private void initData() {
        // 第一次进入的时候删掉下载过多的文件
        Utils.checkPhotoNumsAndDeleteIfNeeded(DeviceMediaActivity.this, userName);
        Utils.checkVideoNumsAndDeleteIfNeeded(DeviceMediaActivity.this, userName);

        getPicInDataBase();
        getVideoInDataBase();

        // The handler is created here on the main thread, so its messages are handled there; it
        // must exist before the download callback is registered below, because every callback
        // posts to it.
        myHandle = new MyHandle(this);
        imageAdapter = new ImageAdapter(this, picPaths);
        videoAdapter = new VideoAdapter(this, videoThumbnails);

        // Registered last because the download callbacks read both adapters; onDestroy sets the
        // callback back to null.
        DownLoadConfig.getInstance().setDownLoadCallback(this);  //设置回调接口，获取下载的情况
    }

    /**
     * Called from onResume to rebuild the visible grid's state. It recomputes the sync flag from
     * DownLoadConfig's pending task list, shows the empty-state text when the adapter has no data,
     * and redraws the selection overlays of visible cells.
     */
    private void updateView(){
        if (isPhotoMode) {
            photoPullToRefreshGridView.setVisibility(View.VISIBLE);
            videoPullToRefreshGridView.setVisibility(View.GONE);
            // A non-empty photo task list means a sync is still running, so the flag and the
            // bottom text are restored after the activity returns to the foreground.
            ArrayList<DownLoadTast> photoTask = DownLoadConfig.getInstance().getPhotoDownLoadTasts();
            if (photoTask != null && photoTask.size() != 0) {
                isPhotoInSync = true;
                bottomTextView.setVisibility(View.VISIBLE);
            } else {
                isPhotoInSync = false;
                bottomTextView.setVisibility(View.GONE);
            }

            if ((imageAdapter.getDataResource() == null || imageAdapter.getDataResource().size() == 0) ) {
                infoTextView.setVisibility(View.VISIBLE);
            } else {
                infoTextView.setVisibility(View.GONE);
            }
            // Outside edit mode this hides the overlays and also resets photoSelectCount to 0.
            if (isPhotoInEditMode) {
                updatePhotoVisibleItem(true);
            } else {
                updatePhotoVisibleItem(false);
            }
        } else {
            photoPullToRefreshGridView.setVisibility(View.GONE);
            videoPullToRefreshGridView.setVisibility(View.VISIBLE);
            ArrayList<DownLoadTast> videoTask = DownLoadConfig.getInstance().getVideoThumbDownLoadTasts();
            if (videoTask != null && videoTask.size() > 0){
                isVideoInSync = true;
                bottomTextView.setVisibility(View.VISIBLE);
            } else {
                isVideoInSync = false;
                bottomTextView.setVisibility(View.GONE);
            }
            if ((videoAdapter.getDataResource() == null  || videoAdapter.getDataResource().size() == 0)) {
                infoTextView.setVisibility(View.VISIBLE);
            } else {
                infoTextView.setVisibility(View.GONE);
            }
            if (isVideoInEditMode) {
                updateVideoVisibleItem(true);
            } else {
                updateVideoVisibleItem(false);
            }
        }
    }

    // 获取照片请求
    private String genPhotoSyscRequest() {
        // Builds a JSON object whose "command" holds type "requestLastedPicsNames" and nums 5;
        // returns null when building throws.
        String result = null;
        try {
            JSONObject requestObject = new JSONObject();
            JSONObject cmdObject = new JSONObject();
            cmdObject.put("type", "requestLastedPicsNames");
            cmdObject.put("nums", 5);
            requestObject.put("command", cmdObject);
            result = requestObject.toString();
            MyLog.i(TAG, "genPhotoSyscRequest res="+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 获取视频请求
    private String genVideoThumbSyncRequest() {
        // Same shape as the photo request, with type "requestVideoNames" and nums 3; returns null
        // when building throws.
        String result = null;
        try {
            JSONObject requestObject = new JSONObject();
            JSONObject cmdObject = new JSONObject();
            cmdObject.put("type", "requestVideoNames");
            cmdObject.put("nums", 3);
            requestObject.put("command", cmdObject);
            result = requestObject.toString();
            MyLog.i(TAG, "genVideoThumbSyncRequest res="+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Wraps one file name in a "requestMediaFile" command; onSuccess uses it for missing photos
     * and downLoadDialog uses it for an mp4 name.
     */
    private String genMeidaFileRequest(String name) {
        String result = null;
        try {
            JSONObject requestObject = new JSONObject();
            JSONObject cmdObject = new JSONObject();
            cmdObject.put("type", "requestMediaFile");
            cmdObject.put("name", name);
            requestObject.put("command", cmdObject);
            result = requestObject.toString();
            MyLog.i(TAG, "genMeidaFileRequest res="+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Wraps one remote video name in a "requestVideoThumbnail" command; onSuccess sends it for
     * each video the local thumbnail list lacks.
     */
    private String genVideoThumbFileRequest(String name) {
        String result = null;
        try {
            JSONObject requestObject = new JSONObject();
            JSONObject cmdObject = new JSONObject();
            cmdObject.put("type", "requestVideoThumbnail");
            cmdObject.put("name", name);
            requestObject.put("command", cmdObject);
            result = requestObject.toString();
            MyLog.i(TAG, "genVideoThumbFileRequest res="+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Static with a WeakReference so queued or delayed messages do not keep a finished activity
     * reachable. Every message re-reads the reference, and all view work for callbacks and worker
     * threads happens here on the main thread.
     */
    private static class MyHandle extends Handler {
        private WeakReference<DeviceMediaActivity> weakReference = null;
        public  MyHandle(DeviceMediaActivity deviceMediaActivity){
            weakReference = new WeakReference<DeviceMediaActivity>(deviceMediaActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            // A collected activity drops the message; for the poll this also stops rescheduling,
            // because the delayed send below is never reached.
            if (weakReference.get()  == null) {
                return;
            }
            switch (msg.what) {
                // Shows the empty-state text when the photo list is empty and hides it otherwise,
                // then asks the grid to rebind.
                case MSG_PHOTO_CHANGE:
                    if (weakReference.get().imageAdapter.getDataResource().size() > 0) {
                        weakReference.get().infoTextView.setVisibility(View.GONE);
                    } else {
                        weakReference.get().infoTextView.setVisibility(View.VISIBLE);
                    }
                    weakReference.get().imageAdapter.notifyDataSetChanged();
                    break;
                case MSG_VIDEOTHUMB_CHANGE:
                    if (weakReference.get().videoAdapter.getDataResource().size() > 0) {
                        weakReference.get().infoTextView.setVisibility(View.GONE);
                    } else {
                        weakReference.get().infoTextView.setVisibility(View.VISIBLE);
                    }
                    weakReference.get().videoAdapter.notifyDataSetChanged();
                    break;
                // The sync flag is set on the main thread together with the bottom progress text,
                // so onClick and GetDataTask see it before their next check.
                case MSG_SYNC_PHOTO_DOING:
                    weakReference.get().infoTextView.setVisibility(View.GONE);
                    weakReference.get().isPhotoInSync = true;
                    weakReference.get().bottomTextView.setVisibility(View.VISIBLE);
                    break;
                // Only hides the bottom text and clears the flag; the info text is left as
                // MSG_PHOTO_CHANGE set it.
                case MSG_SYNC_PHOTO_DONE:
                    weakReference.get().bottomTextView.setVisibility(View.GONE);
                    weakReference.get().isPhotoInSync = false;
                    break;
                case MSG_SYNC_VIDEOTHUMB_DOING:
                    weakReference.get().infoTextView.setVisibility(View.GONE);
                    weakReference.get().isVideoInSync = true;
                    weakReference.get().bottomTextView.setVisibility(View.VISIBLE);
                    break;
                case MSG_SYNC_VIDEOTHUMB_DONE:
                    weakReference.get().isVideoInSync = false;
                    weakReference.get().bottomTextView.setVisibility(View.GONE);
                    break;
                // Self-rescheduling one-second poll, started from onResume. Each tick checks the
                // tasks and updates progress on a new thread. The next tick is posted whether or
                // not work was done. onDestroy removes the pending tick, which ends the chain
                // unless a tick's thread is still running then; such a chain ends once the
                // activity has been collected and handleMessage returns early.
                case MSG_UPDATE_DOWNLOAD_INFO:
                    if (DownLoadConfig.getInstance().isHaveDownLoadTast()) {
                        new Thread(){
                            @Override
                            public void run() {
                                // isNeedWatch keeps progress updates to the resumed state. Visible
                                // video cells are then refreshed through
                                // MSG_UPDATE_VIDEO_VISIBLE_ITEMS, because this runs off the main
                                // thread and may not touch views.
                                if (DownLoadConfig.getInstance().isHaveDownLoadTast() && weakReference.get().isNeedWatch) {
                                    DownLoadConfig.getInstance().updateDownLoad(weakReference.get());
                                    if (!weakReference.get().isPhotoMode){
                                        MyHandle.this.sendEmptyMessage(MSG_UPDATE_VIDEO_VISIBLE_ITEMS);
                                    }
                                }
                                // The next tick is posted only after this thread's work, so ticks
                                // do not overlap, and the real period is one second plus the time
                                // updateDownLoad takes.
                                MyHandle.this.sendEmptyMessageDelayed(MSG_UPDATE_DOWNLOAD_INFO, 1000);
                            }
                        }.start();
                    } else {
                        sendEmptyMessageDelayed(MSG_UPDATE_DOWNLOAD_INFO, 1000);
                    }
                    break;
                case MSG_UPDATE_ITEM:
                    // The bundle holds a thumbnail file name such as "a.jpg"; updateVideoItemShow
                    // finds the cell whose path contains it.
                    String videoThumbName = msg.getData().getString(KEY_MSG_UPDATE_ITEM);
                    weakReference.get().updateVideoItemShow(videoThumbName);
                    break;
                case MSG_UPDATE_PHOTO_AFTER_DEL:
                    // After a photo delete, the select-all icon is reset to unselected. Explicit
                    // 36x36 bounds are needed because setCompoundDrawables draws with the
                    // drawable's own bounds; the grid then rebinds and the progress dialog closes.
                    Drawable unselectedDrawableO = weakReference.get().getResources().getDrawable(MResource.getIdByName("R.drawable.unselected"));
                    unselectedDrawableO.setBounds(0, 0, 36, 36);
                    weakReference.get().allBtn.setCompoundDrawables(unselectedDrawableO, null, null, null);
                    weakReference.get().imageAdapter.notifyDataSetChanged();
                    weakReference.get().progressDialog.dismiss();
                    break;
                case MSG_UPDATE_VIDEO_AFTER_DEL:
                    Drawable unselectedDrawableO1 = weakReference.get().getResources().getDrawable(MResource.getIdByName("R.drawable.unselected"));
                    unselectedDrawableO1.setBounds(0, 0, 36, 36);
                    weakReference.get().allBtn.setCompoundDrawables(unselectedDrawableO1, null, null, null);
                    weakReference.get().videoAdapter.notifyDataSetChanged();
                    weakReference.get().progressDialog.dismiss();
                    break;
                // Sent by the poll thread; in video mode it redraws overlays and download status
                // of visible cells, keeping overlays shown or hidden to match edit mode.
                case MSG_UPDATE_VIDEO_VISIBLE_ITEMS:  // 选择更新
                    if (!weakReference.get().isPhotoMode){
                        if (weakReference.get().isVideoInEditMode){
                            weakReference.get().updateVideoVisibleItem(true);
                        } else {
                            weakReference.get().updateVideoVisibleItem(false);
                        }
                    }
                    break;
                case MSG_HIDE_INTOTEXT:
                    weakReference.get().infoTextView.setVisibility(View.GONE);
                    break;
                // Shows the failure text chosen by OnFail and hides the bottom progress text; the
                // matching sync flag was already cleared there.
                case MSG_TIMEOUT:
                    String tip = msg.getData().getString(KEY_MSG_TIMEOUT);
                    BaseMethod.showToast(tip, weakReference.get());
                    weakReference.get().bottomTextView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Toggles selection of item p and repaints its overlay. The child index is p minus the first
     * visible position, for example p 7 with first visible 4 uses child 3. Positions above the
     * visible range are ignored, and the counter never goes below zero.
     */
    private void updatePhotoItem(int p) {
        GridView gridView = photoPullToRefreshGridView.getRefreshableView();
        int firstVisiblePosition = gridView.getFirstVisiblePosition();
        if (p < firstVisiblePosition) {
            return;
        }
        View convertView = gridView.getChildAt(p - firstVisiblePosition);
        View seclectedView = convertView.findViewById(MResource.getIdByName("R.id.view_selected"));

        // The flag is flipped first, so the branch below sees the new state and counts up on
        // select and down on deselect.
        imageAdapter.getDataResource().get(p).isSelected = !imageAdapter.getDataResource().get(p).isSelected;
        if (imageAdapter.getDataResource().get(p).isSelected) {
            seclectedView.setBackgroundResource( MResource.getIdByName("R.drawable.selected"));
            photoSelectCount++;
        } else {
            seclectedView.setBackgroundResource( MResource.getIdByName("R.drawable.unselected"));
            if (photoSelectCount > 0) {
                photoSelectCount--;
            }
        }
    }

    /**
     * Video counterpart of updatePhotoItem, updating videoSelectCount through the thumbnail's
     * selected flag.
     */
    private void updateVideoItem(int p) {
        GridView gridView2 = videoPullToRefreshGridView.getRefreshableView();
        int firstVisiblePosition = gridView2.getFirstVisiblePosition();
        if (p < firstVisiblePosition) {
            return;
        }
        View convertView = gridView2.getChildAt(p - firstVisiblePosition);
        View seclectedView = convertView.findViewById(MResource.getIdByName("R.id.view_selected"));

        videoAdapter.getDataResource().get(p).setIsSeclected(!videoAdapter.getDataResource().get(p).getIsSelected());
        if (videoAdapter.getDataResource().get(p).getIsSelected()) {
            seclectedView.setBackgroundResource(MResource.getIdByName("R.drawable.selected"));
            videoSelectCount++;
        } else {
            seclectedView.setBackgroundResource(MResource.getIdByName("R.drawable.unselected"));
            if (videoSelectCount > 0) {
                videoSelectCount--;
            }
        }
    }

    /**
     * Repaints only the cells currently attached to the grid; getChildAt returns null for a
     * missing child, which is skipped. For example, visible positions 2 to 7 map to children 0 to
     * 5, each painted from its item's isSelected.
     */
    private void updatePhotoVisibleItem(boolean isShow){
        if (isShow){
            GridView gridView = photoPullToRefreshGridView.getRefreshableView();
            int firstVisibleIterm = gridView.getFirstVisiblePosition();
            int lastVisibleIterm = gridView.getLastVisiblePosition();
            for (int i=firstVisibleIterm; i<=lastVisibleIterm; i++){
                View convertView = gridView.getChildAt(i - firstVisibleIterm);
                if (convertView != null) {
                    View seclectedView = convertView.findViewById(MResource.getIdByName("R.id.view_selected"));
                    seclectedView.setVisibility(View.VISIBLE);
                    if (imageAdapter.getDataResource().get(i).isSelected) {
                        seclectedView.setBackgroundResource(MResource.getIdByName("R.drawable.selected"));
                    } else {
                        seclectedView.setBackgroundResource(MResource.getIdByName("R.drawable.unselected"));
                    }
                }
            }
        } else {
            GridView gridView = photoPullToRefreshGridView.getRefreshableView();
            int firstVisibleIterm = gridView.getFirstVisiblePosition();
            int lastVisibleIterm = gridView.getLastVisiblePosition();
            for (int i=firstVisibleIterm; i<=lastVisibleIterm; i++){
                View convertView = gridView.getChildAt(i - firstVisibleIterm);
                if (convertView != null) {
                    convertView.findViewById(MResource.getIdByName("R.id.view_selected")).setVisibility(View.GONE);
                }
            }
            // Hiding resets the counter but not the items' isSelected flags; the modify button
            // clears those separately through cleanPhotoSelectStatus.
            photoSelectCount = 0;
        }
    }

    /**
     * Repaints visible video cells: the selection overlay follows isShow, and the status text
     * follows each item's download flag. The one-second poll calls this, so progress percentages
     * update while cells are on screen.
     */
    private void updateVideoVisibleItem(boolean isShow) {
        GridView gridView2 = videoPullToRefreshGridView.getRefreshableView();
        int firstVisibleIterm = gridView2.getFirstVisiblePosition();
        int lastVisibleIterm = gridView2.getLastVisiblePosition();
        for (int i=firstVisibleIterm; i<=lastVisibleIterm; i++){
            View convertView = gridView2.getChildAt(i - firstVisibleIterm);
            if (convertView != null) {
                View seclectedView = convertView.findViewById(MResource.getIdByName("R.id.view_selected"));
                if (isShow){
                    seclectedView.setVisibility(View.VISIBLE);
                    if (videoAdapter.getDataResource().get(i).getIsSelected()) {
                        seclectedView.setBackgroundResource(MResource.getIdByName("R.drawable.selected"));
                    } else {
                        seclectedView.setBackgroundResource(MResource.getIdByName("R.drawable.unselected"));
                    }
                } else {
                    seclectedView.setVisibility(View.GONE);
                    videoSelectCount = 0;
                }
                // Flag meanings follow the comment in getVideoInDataBase: 2 shows progress, 1
                // hides the text, 3 shows data lost, and anything else shows not downloaded.
                int flag = videoAdapter.getDataResource().get(i).getDownLoadFlag();
                TextView textView = (TextView) convertView.findViewById(MResource.getIdByName("R.id.textview_ps"));
                // Progress is looked up live by mp4 path; if the task is already gone it shows 0,
                // for example a transProgress of 42 gives the downloading label followed by
                // ":42%".
                if (flag == 2) {
                    String videoName = videoAdapter.getDataResource().get(i).getPath().replace(".jpg", ".mp4");
                    DownLoadTast tast = DownLoadConfig.getInstance().getVideoDownLoadTast(videoName);
                    int progress = 0;
                    if (tast != null) {
                        progress = tast.transProgress;
                    }
                    textView.setText(getString(MResource.getIdByName("R.string.media_downloading")) +":"+progress+"%");
                } else if (flag == 1){ //下载完成视频的话把状态栏隐藏
                    textView.setVisibility(View.GONE);
                } else if (flag == 3) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getString(MResource.getIdByName("R.string.data_lost")));
                } else {
                    textView.setVisibility(View.VISIBLE);   //最开始，没下载的视频没有进度条显示
                    textView.setText(getString(MResource.getIdByName("R.string.media_not_download")));
                }
            }
        }
    }


    /**
     * Clears the flag on every photo item but leaves the overlays and photoSelectCount to the
     * caller.
     */
    private void cleanPhotoSelectStatus(){
        for (int i=0; i<imageAdapter.getDataResource().size(); i++){
            imageAdapter.getDataResource().get(i).isSelected = false;
        }
    }

    /**
     * Clears the selected flag on every video item; overlays and videoSelectCount are handled by
     * the caller.
     */
    private void cleanVideoSelectStatus(){
        for (int i=0; i<videoAdapter.getDataResource().size(); i++){
            videoAdapter.getDataResource().get(i).setIsSeclected(false);
        }
    }

    /**
     * Refreshes the single cell for a video after its flag changed. The name is turned into its
     * thumbnail form and the first item whose path contains it is used; nothing happens when no
     * item matches or the cell is not attached.
     */
    private void updateVideoItemShow(String videoThumbName){
        int index = -1;
        // Accepts either form of the name: "a.mp4" becomes "a.jpg", and a name already ending in
        // ".jpg" passes through unchanged.
        String videoPicName = videoThumbName.replace(".mp4", ".jpg");
        for (int i=0; i<videoAdapter.getDataResource().size(); i++){
            VideoThumbnail videoThumbnail = videoAdapter.getDataResource().get(i);
            if (videoThumbnail.getPath().contains(videoPicName)){
                index = i;
                break;
            }
        }
        if (index == -1){
            return;
        }
        GridView gridView2 = videoPullToRefreshGridView.getRefreshableView();
        // A position above or below the visible range gives an out-of-range index, for which
        // getChildAt returns null, so off-screen items are left for their next bind.
        View convertView = gridView2.getChildAt(index - gridView2.getFirstVisiblePosition());
        if (convertView != null) {
            TextView textView = (TextView) convertView.findViewById(MResource.getIdByName("R.id.textview_ps"));
            View videoplayView = convertView.findViewById(MResource.getIdByName("R.id.view_play"));
            View seclectedView = convertView.findViewById(MResource.getIdByName("R.id.view_selected"));
            if (isVideoInEditMode) {
                seclectedView.setVisibility(View.VISIBLE);
            } else {
                seclectedView.setVisibility(View.GONE);
            }
            // Flags 0 and 3 show a status text and hide the play icon, flag 1 hides the text and
            // shows the play icon, and flag 2 leaves the cell for the poll to update.
            if (videoAdapter.getDataResource().get(index).getDownLoadFlag() == 0) { // 任务结束或者没下载之前的状态
                textView.setText(getString(MResource.getIdByName("R.string.media_not_download")));
                textView.setVisibility(View.VISIBLE);
                videoplayView.setVisibility(View.GONE);
            } else if (videoAdapter.getDataResource().get(index).getDownLoadFlag() == 1) {
                // 下载完成
                textView.setVisibility(View.GONE);
                videoplayView.setVisibility(View.VISIBLE);
            } else if (videoAdapter.getDataResource().get(index).getDownLoadFlag() == 3) {
                textView.setText(getString(MResource.getIdByName("R.string.data_lost")));
                textView.setVisibility(View.VISIBLE);
                videoplayView.setVisibility(View.GONE);
            } else {
                videoAdapter.getDataResource().get(index).getDownLoadFlag();
            }
        }
    }

    /**
     * 弹出对话框，确认后请求下载视频文件
     */
    private void downLoadDialog(final String name){
        // Confirmation dialog for downloading one video by file name; it cannot be dismissed by
        // touching outside and uses the right-to-left layout when Utils reports that mode.
        final Dialog mDialog = new Dialog(DeviceMediaActivity.this,
                MResource.getIdByName("R.style.CommonDialog"));
        mDialog.setCanceledOnTouchOutside(false);
        View view = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (Utils.isRightToLeftMode()) {
            view = inflater.inflate(MResource
                    .getIdByName("R.layout.dialog_resumeorcancel_rightmode"), null);
        } else {
            view = inflater.inflate(MResource
                    .getIdByName("R.layout.dialog_resumeorcancel"), null);
        }
        TextView tp = (TextView) view
                .findViewById(MResource.getIdByName("R.id.txt_dialog_prompt"));
        tp.setTextSize(20);
        tp.setText(getString(MResource.getIdByName("R.string.download_info")));
        Button resumeBtn = (Button) view
                .findViewById(MResource.getIdByName("R.id.btn_resume"));
        Button cancelBtn = (Button) view
                .findViewById(MResource.getIdByName("R.id.btn_cancel"));
        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Confirming sends requestMediaFile for the mp4 name; the cell changes to
                // downloading only when downloadStart later reports the transfer.
                String mediaRequest = genMeidaFileRequest(name);
                anychatUtil.getInstance().sendRequest(userId, mediaRequest.getBytes(), DeviceMediaActivity.this);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * Confirmation dialog for cancelling a running video transfer, identified by the user and task
     * ids taken from its DownLoadTast.
     */
    private void cancleDownLoadDialog(final int userid, final int taskid) {
        final Dialog mDialog = new Dialog(DeviceMediaActivity.this,
                MResource.getIdByName("R.style.CommonDialog"));
        mDialog.setCanceledOnTouchOutside(false);
        View view = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        if (Utils.isRightToLeftMode()) {
            view = inflater.inflate(MResource
                    .getIdByName("R.layout.dialog_resumeorcancel_rightmode"), null);
        } else {
            view = inflater.inflate(MResource
                    .getIdByName("R.layout.dialog_resumeorcancel"), null);
        }
        TextView tp = (TextView) view
                .findViewById(MResource.getIdByName("R.id.txt_dialog_prompt"));
        tp.setTextSize(20);
        tp.setText(getString(MResource.getIdByName("R.string.download_cancle")));
        Button resumeBtn = (Button) view
                .findViewById(MResource.getIdByName("R.id.btn_resume"));
        Button cancelBtn = (Button) view
                .findViewById(MResource.getIdByName("R.id.btn_cancel"));
        resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               mDialog.dismiss();
                // Only asks for the transfer to be cancelled; the item's flag goes back to 0 when
                // downloadCancle reports it.
                anychatUtil.getInstance().getAnyChat().CancelTransTask(userid, taskid);  // 取消本次任务
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(view);
        mDialog.show();
    }

    /**
     * Deletes the selected photos off the main thread: each selected item's MediaStore row and
     * file are removed, then the grid's list is trimmed on the main thread and
     * MSG_UPDATE_PHOTO_AFTER_DEL repaints it. With nothing selected it only shows a toast.
     */
    private void delSelectImage() {
        if (photoSelectCount <= 0) {
            Toast.makeText(this, getResources().getString(MResource.getIdByName("R.string.string_no_item")), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        // The worker walks a copy; the grid's own list loses the deleted items on the main thread.
        final ArrayList<Image> data = new ArrayList<>(imageAdapter.getDataResource());
        final ArrayList<Image> deleted = new ArrayList<>();
        new Thread() {
            public void run() {
                // The loop stops once the counter of pending selections reaches zero, so items
                // after the last selected one are not scanned.
                for (int i = 0; i < data.size(); i++) {
                    if (photoSelectCount <= 0) {
                        break;
                    }
                    if (data.get(i).isSelected) {
                        String[] pathsPhoto = { data.get(i).filepath };
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + " = ?", pathsPhoto);
                        Utils.deleteFile(data.get(i).filepath);
                        // Removing shifts later items down, so i is stepped back to test the item
                        // that moved into slot i. For example, [A,B,C] with A and B selected
                        // removes A at i 0, then B again at i 0, leaving [C].
                        deleted.add(data.remove(i));
                        i--;
                        photoSelectCount--;
                    }
                }
                // The adapter's list is changed only on the main thread, and the repaint message
                // is queued after that change, so the grid never binds a half-trimmed list.
                runOnUiThread(() -> {
                    imageAdapter.getDataResource().removeAll(deleted);
                    myHandle.sendEmptyMessage(MSG_UPDATE_PHOTO_AFTER_DEL);
                });
            };
        }.start();
    }

    /**
     * Deletes the selected video thumbnails like delSelectImage. It also removes each mp4 and its
     * MediaStore video row, cancels a running transfer for it, and drops its bad-list record.
     */
    private void delSelectVideo() {
        if (videoSelectCount <= 0) {
            Toast.makeText(this, getResources().getString(MResource.getIdByName("R.string.string_no_item")), Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        final ArrayList<VideoThumbnail> data = new ArrayList<>(videoAdapter.getDataResource());
        final ArrayList<VideoThumbnail> deleted = new ArrayList<>();
        new Thread() {
            public void run() {
                for (int i = 0; i < data.size(); i++) {
                    if (videoSelectCount <= 0) {
                        break;
                    }
                    if (data.get(i).getIsSelected()) {
                        String[] pathsThumb = { data.get(i).getPath() };
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + " = ?", pathsThumb);
                        Utils.deleteFile(data.get(i).getPath());
                        // The mp4 sits beside the thumbnail with the same base name; it is deleted
                        // only if present, since not-downloaded items have none.
                        String videoFile = data.get(i).getPath().replace(".jpg", ".mp4");
                        File videoF = new File(videoFile);
                        if (videoF.exists()) {
                            String[] pathsVideo = { videoFile };
                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Images.Media.DATA + " = ?", pathsVideo);
                            videoF.delete();
                        }
                        // A running transfer (flag 2) is found by the mp4's file name, cancelled
                        // through anychatUtil, and removed from DownLoadConfig so the poll stops
                        // reporting it.
                        if (data.get(i).getDownLoadFlag() == 2) {
                            String filePath = data.get(i).getPath().replace(".jpg", ".mp4");
                            MyLog.i(TAG, "filePath="+filePath);
                            String fileName = Utils.getFileNameFromPath(filePath);
                            DownLoadTast downLoadTast = DownLoadConfig.getInstance().getVideoDownLoadTast(fileName);
                            anychatUtil.getInstance().getAnyChat().CancelTransTask(downLoadTast.dwUserId, downLoadTast.dwTaskId);  // 终止远程视频文件的下载
                            DownLoadConfig.getInstance().removeVideoDownLoadTast(downLoadTast.fileName, null, false);
                        }
                        // Flag 3 items have a record keyed by thumbnail path; removing it keeps a
                        // later file with the same name from being marked lost.
                        if (data.get(i).getDownLoadFlag() == 3){
                            DBUtils.delDataFromVideoBad(userName, data.get(i).getPath());
                        }
                        // Same remove-and-step-back pattern as the photo worker, counting
                        // videoSelectCount down toward the early stop.
                        deleted.add(data.remove(i));
                        i--;
                        videoSelectCount--;
                    }
                }
                // The adapter's list is trimmed on the main thread before
                // MSG_UPDATE_VIDEO_AFTER_DEL repaints and closes the progress dialog.
                runOnUiThread(() -> {
                    videoAdapter.getDataResource().removeAll(deleted);
                    myHandle.sendEmptyMessage(MSG_UPDATE_VIDEO_AFTER_DEL);
                });
            };
        }.start();
    }

    /**
     * Builds the screen: window setup, intent extras, views, then data and adapters, and finally
     * the refresh listeners and grid adapters, which need both previous steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);

        // Window features must be requested before setContentView, so this line has to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("R.layout.activity_device_media");
        MainPictureFragment.isAnimator=false;
        // The target user's id, name and display name come from the intent; initData and the
        // MediaStore queries depend on userName being set first.
        userId = getIntent().getIntExtra("desUserId", -1);
        userName = getIntent().getStringExtra("desUserName");
        userNameOther = getIntent().getStringExtra("desUserNameOther");
        // initView must run before initData, and both before the grids get their adapters below,
        // because the adapters are created in initData.
        initView();
        initData();
        // Both grids run GetDataTask on pull-down after stamping the current date and time as the
        // last-updated label; pull-up does nothing.
        photoPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });
        videoPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });

        // Two columns, a transparent selector so taps show no highlight, and this activity as
        // click listener; onItemClick tells the grids apart through isPhotoMode.
        GridView photoGridView = photoPullToRefreshGridView.getRefreshableView();
        photoGridView.setNumColumns(2);
        photoGridView.setOnItemClickListener(this);
        photoGridView.setSelector(new ColorDrawable(0));
        photoGridView.setAdapter(imageAdapter);

        GridView videoGridView = videoPullToRefreshGridView.getRefreshableView();
        videoGridView.setNumColumns(2);
        videoGridView.setOnItemClickListener(this);
        videoGridView.setSelector(new ColorDrawable(0));
        videoGridView.setAdapter(videoAdapter);
    }

    /**
     * Re-enables poll work and rebuilds the visible grid from current download state before the
     * SDK is initialised.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isNeedWatch = true;
        updateView();
        anychatUtil.getInstance().initSdk();
        // Starts the one-second download poll, replacing the chain of an earlier resume.
        myHandle.removeMessages(MSG_UPDATE_DOWNLOAD_INFO);
        myHandle.sendEmptyMessage(MSG_UPDATE_DOWNLOAD_INFO);
    }

    /**
     * Ticks keep being posted while paused, but the worker skips updateDownLoad because
     * isNeedWatch is false.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isNeedWatch  = false;
    }

    /**
     * Unregisters the download callback and stops the pending poll tick before the activity is
     * torn down, so later transfer events no longer reach this instance.
     */
    @Override
    protected void onDestroy() {
        DownLoadConfig.getInstance().setDownLoadCallback(null);
        myHandle.removeMessages(MSG_UPDATE_DOWNLOAD_INFO);
        MainApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * In edit mode a tap toggles selection and updates the select-all icon. Outside edit mode a
     * photo opens ImageActivity, and a video is played, offered for download or offered for cancel
     * according to its download flag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isPhotoMode) {
            if (isPhotoInEditMode) {
                updatePhotoItem(position);
                // The icon shows selected only when every item is selected, for example 3 selected
                // out of 3; any other count shows unselected.
                if (photoSelectCount == imageAdapter.getDataResource().size()){
                    Drawable selectedDrawableO = getDrawable("R.drawable.selected");
                    selectedDrawableO.setBounds(0, 0, 36, 36);
                    allBtn.setCompoundDrawables(selectedDrawableO, null, null, null);
                } else {
                    Drawable selectedDrawableO = getDrawable("R.drawable.unselected");
                    selectedDrawableO.setBounds(0, 0, 36, 36);
                    allBtn.setCompoundDrawables(selectedDrawableO, null, null, null);
                }
            } else {
                // ImageActivity gets the tapped position and picPaths, the list loaded from
                // MediaStore.
                Intent intent = new Intent(this, ImageActivity.class);
                intent.putExtra("position", position);
                intent.putParcelableArrayListExtra("pathList", picPaths);
                startActivity(intent);
            }
        } else {
            if (isVideoInEditMode) {
                updateVideoItem(position);
                if (videoSelectCount == videoAdapter.getDataResource().size()){
                    Drawable selectedDrawableO = getDrawable("R.drawable.selected");
                    selectedDrawableO.setBounds(0, 0, 36, 36);
                    allBtn.setCompoundDrawables(selectedDrawableO, null, null, null);
                } else {
                    Drawable selectedDrawableO = getDrawable("R.drawable.unselected");
                    selectedDrawableO.setBounds(0, 0, 36, 36);
                    allBtn.setCompoundDrawables(selectedDrawableO, null, null, null);
                }
            } else {
                // Flag 1 means the mp4 exists, so it is handed to any video viewer through
                // ACTION_VIEW.
                if (videoAdapter.getDataResource().get(position).getDownLoadFlag() == 1) {
                    String fileName = videoAdapter.getDataResource().get(position).getPath().replace(".jpg", ".mp4");
                    MyLog.i(TAG, "fileName = " + fileName);
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    Uri mediaUri;
                    if (Build.VERSION.SDK_INT < 24) {
                        mediaUri = Uri.parse("file://" + fileName);
                    } else {
                        mediaUri = FileProvider.getUriForFile(this, getPackageName()+".provider", new File(fileName));
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(mediaUri, "video/*");
                    startActivity(intent);
                } else if (videoAdapter.getDataResource().get(position).getDownLoadFlag() == 0) {
                    String fileName = videoAdapter.getDataResource().get(position).getPath();  //文件存的路径
                    fileName = Utils.getFileNameFromPath(fileName);        // 文件名
                    fileName = fileName.replace(".jpg", ".mp4");
                    downLoadDialog(fileName);
                } else if (videoAdapter.getDataResource().get(position).getDownLoadFlag() != 3) {
                    String videoName = videoAdapter.getDataResource().get(position).getPath().replace(".jpg", ".mp4");
                    DownLoadTast downLoadTast = DownLoadConfig.getInstance().getVideoDownLoadTast(videoName);
                    if (downLoadTast != null) {
                        cancleDownLoadDialog(downLoadTast.dwUserId, downLoadTast.dwTaskId);
                    }
                }
            }

        }
    }

    /**
     * Handles request replies by tag: a photo or video name list triggers requests for the files
     * missing locally, and the remaining tags refresh a video cell.
     */
    @Override
    public void onSuccess(String result) {
        // Each remote name is looked up in the local list, which is sorted by path in descending
        // order. A missing name triggers a requestMediaFile, and the sync stays marked running
        // until the download callbacks report no photo tasks left.
        if (result.contentEquals("LastedPicsNames")) {
            ArrayList<String> lisPhoto = anychatUtil.getInstance().imagesList;
            if (lisPhoto != null && lisPhoto.size() > 0) {
                int size = imageAdapter.getDataResource().size();
                boolean isNeedSync = false;
                for (String pNamePhoto : lisPhoto) {
                    boolean isExit = false;
                    // Scanning stops on a match, or at index 5 or later once a local name sorts
                    // before the remote one. For example, local [h,g,f,e,d,c,a] and remote "b"
                    // pass indexes 0 to 5, stop at 6 ("a" < "b") and request "b".
                    for (int i = 0; i < size; i++) {
                        String fileName = Utils.getFileNameFromPath(imageAdapter.getDataResource().get(i).filepath);
                        if (fileName.contentEquals(pNamePhoto)){
                            isExit = true;    // 如果已经存在了就跟下一个比较
                            break;
                        } else if (fileName.compareTo(pNamePhoto)<0) {
                            if (i < 5) {
                                // 当远程传过来的要下载的每一个照片名字，和本机查到的
                            } else {
                                // 之前的里面找不到时，则需要同步
                                break;
                            }
                        }
                    }
                    if (!isExit) {  //不存在此照片，那么就同步
                        String photoRequest = genMeidaFileRequest(pNamePhoto);
                        anychatUtil.getInstance().sendRequest(userId, photoRequest.getBytes(), this);
                        isNeedSync = true;
                    }
                }
                // When nothing was requested, the sync ends at once; otherwise the download
                // callbacks send MSG_SYNC_PHOTO_DONE once no photo tasks remain.
                if (!isNeedSync) {
                    myHandle.sendEmptyMessage(MSG_SYNC_PHOTO_DONE);
                }
            } else {
                myHandle.sendEmptyMessage(MSG_SYNC_PHOTO_DONE);
            }
        } else if (result.contentEquals("VideoNames")) {
            // Video names are compared in mp4 form: each local thumbnail path is changed from jpg
            // to mp4 and its file name is searched for the remote name.
            ArrayList<String> lisVideo = anychatUtil.getInstance().videosList;
            if (lisVideo != null && lisVideo.size() > 0) {
                int size = videoAdapter.getDataResource().size();
                boolean isNeedSync = false;
                for (String pNameVideo : lisVideo) {
                    boolean isExit = false;
                    // Same scan rule as for photos, but a match only needs the local name to
                    // contain the remote name.
                    for (int i = 0; i < size; i++) {
                        String name = videoAdapter.getDataResource().get(i).getPath().replace(".jpg", ".mp4");
                        String fileName = Utils.getFileNameFromPath(name);
                        if (fileName.contains(pNameVideo)){
                            isExit = true;
                            break;
                        } else if (fileName.compareTo(pNameVideo)<0) {
                            if (i < 5) {
                                // 当远程传过来的要下载的每一个视频名字，和本机查到的
                            } else {
                                // 之前的里面找不到时，则需要同步
                                break;
                            }
                        }
                    }
                    if (!isExit) {  //不存在此视频缩略图，那么就同步
                        String videoRequest = genVideoThumbFileRequest(pNameVideo);
                        anychatUtil.getInstance().sendRequest(userId, videoRequest.getBytes(), this);
                        isNeedSync = true;
                    }
                }
                if (!isNeedSync) {
                    myHandle.sendEmptyMessage(MSG_SYNC_VIDEOTHUMB_DONE);
                }
            } else {
                myHandle.sendEmptyMessage(MSG_SYNC_VIDEOTHUMB_DONE);
            }
        } else if (result.contentEquals("MediaFile")) { // 成功下载了一个文件
            String[] fileName = result.split(":");
            if (fileName.length == 2) {
                String name = fileName[1];
                if (name.endsWith(".mp4")) {
                    name = name.replace(".mp4", ".jpg");
                    // A video name is converted to its thumbnail form and posted as
                    // MSG_UPDATE_ITEM so the cell is redrawn on the handler's thread.
                    Message message = new Message();
                    message.what = MSG_UPDATE_ITEM;
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_MSG_UPDATE_ITEM, name);
                    message.setData(bundle);
                    myHandle.sendMessage(message);
                }
            }
        } else if (result.contentEquals("VideoThumbnail")) {

        }
    }

    /**
     * Failure replies are "tag" or "tag:name". List failures clear the matching sync flag and post
     * a toast, a failed video file is marked lost, and "timeout" clears both sync flags. Tags not
     * handled here send no message.
     */
    @Override
    public void OnFail(String result) {
        // For example "MediaFile:a.mp4" splits into ["MediaFile", "a.mp4"], while a bare "timeout"
        // gives a single element.
        String[] temp = result.split(":");
        if (temp != null && temp.length > 0) {
            Message message = new Message();
            // One message is prepared up front and filled only by the branch that needs a toast.
            message.what = MSG_TIMEOUT;
            if (temp[0].contentEquals("LastedPicsNames")) {
                isPhotoInSync = false;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_MSG_TIMEOUT, getString("R.string.pic_sync_fail"));
                message.setData(bundle);
                myHandle.sendMessage(message);
            } else if (temp[0].contentEquals("VideoNames")) {
                isVideoInSync = false;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_MSG_TIMEOUT, getString("R.string.video_sync_fail"));
                message.setData(bundle);
                myHandle.sendMessage(message);
            } else if (temp[0].contentEquals("MediaFile")) {
                // With a name present, only mp4 names are acted on, and the item is found by its
                // thumbnail name; a bare "MediaFile" shows the download failure toast instead.
                if (temp.length > 1) {
                    String name = temp[1];
                    if (name.endsWith(".mp4")) {
                        int index = -1;
                        for (int i = 0; i < videoAdapter.getDataResource().size(); i++) {
                            String videoName = videoAdapter.getDataResource().get(i).getPath();
                            if (videoName.contains(name.replace(".mp4", ".jpg"))) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            // Flag 3 is also saved to the bad list by thumbnail path, so
                            // getVideoInDataBase gives the item flag 3 again on the next load.
                            videoAdapter.getDataResource().get(index).setDownLoadFlag(3);
                            DBUtils.addDataToVideoBad(userName, videoAdapter.getDataResource().get(index).getPath());  // 记录到视频损坏列表
                            String videoName = name.replace(".mp4", ".jpg");
                            Message messages = new Message();
                            messages.what = MSG_UPDATE_ITEM;
                            Bundle bundles = new Bundle();
                            bundles.putString(KEY_MSG_UPDATE_ITEM, videoName);
                            messages.setData(bundles);
                            myHandle.sendMessage(messages);
                        }
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_MSG_TIMEOUT, getString("R.string.file_download_fail"));
                    message.setData(bundle);
                    myHandle.sendMessage(message);
                }
            } else if (temp[0].contentEquals("VideoThumbnail")) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_MSG_TIMEOUT, getString("R.string.file_download_fail"));
                message.setData(bundle);
                myHandle.sendMessage(message);
            } else if (temp[0].contentEquals("timeout")) {
                isPhotoInSync = false;
                isVideoInSync = false;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_MSG_TIMEOUT, getString("R.string.time_out"));
                message.setData(bundle);
                myHandle.sendMessage(message);
            }
        }
    }

    /**
     * Dispatches the toolbar buttons by comparing the clicked id with ids resolved by name through
     * MResource.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName("R.id.btn_history_title_back")){
            finish();
        } else if (v.getId() == MResource.getIdByName("R.id.btn_modify")){
            MainPictureFragment.isAnimator=true;
            // Edit mode cannot be toggled while that grid is syncing, since downloads would add
            // items during selection.
            if (isPhotoMode) {
                if (isPhotoInSync) {
                    Toast.makeText(this, getString("R.string.canot_edit"), Toast.LENGTH_SHORT).show();
                } else {
                    // 按钮点击 状态变化样式
                    if (isPicEdit){
                        // This text is set straight away from the raw id and set again by
                        // getString in the branch below.
                        isPicEdit = false;
                        modifydBtn.setBackgroundResource(MResource.getIdByName("R.drawable.pic_edit_pressed"));
                        modifydBtn.setText(MResource.getIdByName("R.string.ok"));
                    }else{
                        isPicEdit = true;
                        modifydBtn.setBackgroundResource(MResource.getIdByName("R.drawable.pic_edit_normal"));
                        modifydBtn.setText(MResource.getIdByName("R.string.editor"));
                    }
                    // Leaving edit mode clears every selection flag and hides the overlays;
                    // entering it shows the edit bar and overlays for the visible cells.
                    if (isPhotoInEditMode) {
                        if (imageAdapter.getDataResource() == null || imageAdapter.isEmpty()) {
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                        imageAdapter.setEditorMode(false);
                        modifydBtn.setText(getString("R.string.editor"));
                        editLayout.setVisibility(View.GONE);
                        cleanPhotoSelectStatus();
                        updatePhotoVisibleItem(false);
                        isPhotoInEditMode = false;
                    } else {
                        imageAdapter.setEditorMode(true);
                        modifydBtn.setText(getString("R.string.ok"));
                        editLayout.setVisibility(View.VISIBLE);
                        updatePhotoVisibleItem(true);
                        isPhotoInEditMode = true;
                    }
                    // Both directions reset select-all and the counter, so a new edit session
                    // starts with nothing selected.
                    isPhotoSelectAll = false;  //全选
                    photoSelectCount = 0;
                }
            } else {
                // Video edit mode has the same rules as photos, without the background swap.
                if (isVideoInSync) {
                    Toast.makeText(this, getString("R.string.canot_edit"), Toast.LENGTH_SHORT).show();
                } else {
                    if (isVideoInEditMode) {
                        if (videoAdapter.getDataResource() == null || videoAdapter.getDataResource().isEmpty()) {
                            infoTextView.setVisibility(View.VISIBLE);
                        }
                        videoAdapter.setEditorMode(false);
                        modifydBtn.setText(getString("R.string.editor"));
                        editLayout.setVisibility(View.GONE);
                        cleanVideoSelectStatus();
                        updateVideoVisibleItem(false);
                        isVideoInEditMode = false;
                    } else {
                        videoAdapter.setEditorMode(true);
                        modifydBtn.setText(getString("R.string.ok"));
                        editLayout.setVisibility(View.VISIBLE);
                        updateVideoVisibleItem(true);
                        isVideoInEditMode = true;
                    }
                    isVideoSelectAll = false;
                    videoSelectCount = 0;
                }
            }
        } else if (v.getId() == MResource.getIdByName("R.id.buton_photo")){
            // Switches to the photo tab, restoring that grid's own sync text, edit bar, button
            // label, empty-state text and, in edit mode, its overlays.
            isPhotoMode = true;
            photoBtn.setBackgroundResource(MResource.getIdByName("R.drawable.left_btn_white"));
            photoBtn.setTextColor(Color.parseColor("#38b2ee"));  //设置背景图，颜色跟着设置
            videoBtn.setBackgroundResource(MResource.getIdByName("R.drawable.right_btn"));
            videoBtn.setTextColor(Color.WHITE);
            photoPullToRefreshGridView.setVisibility(View.VISIBLE);
            videoPullToRefreshGridView.setVisibility(View.GONE);
            if (isPhotoInSync) {
                bottomTextView.setVisibility(View.VISIBLE);
            } else {
                bottomTextView.setVisibility(View.GONE);
            }

            if (isPhotoInEditMode) {
                modifydBtn.setText(getString("R.string.ok"));
                editLayout.setVisibility(View.VISIBLE);
            } else {
                modifydBtn.setText(getString("R.string.editor"));
                editLayout.setVisibility(View.GONE);
            }
            if (imageAdapter.getDataResource().size() > 0 ) {
                infoTextView.setVisibility(View.GONE);
            } else {
                infoTextView.setVisibility(View.VISIBLE);
            }
            if (isPhotoInEditMode) {
                updatePhotoVisibleItem(true);
            }
        } else if (v.getId() == MResource.getIdByName(" R.id.button_video")) {
            // Switches to the video tab with the same steps applied to the video grid's state.
            isPhotoMode = false;
            photoBtn.setBackgroundResource(MResource.getIdByName("R.drawable.left_btn"));
            photoBtn.setTextColor(Color.WHITE);
            videoBtn.setBackgroundResource(MResource.getIdByName("R.drawable.right_btn_white"));
            videoBtn.setTextColor(Color.parseColor("#38b2ee"));  //设置背景图，颜色跟着设置
            photoPullToRefreshGridView.setVisibility(View.GONE);
            videoPullToRefreshGridView.setVisibility(View.VISIBLE);
            if (isVideoInSync) {
                bottomTextView.setVisibility(View.VISIBLE);
            } else {
                bottomTextView.setVisibility(View.GONE);
            }
            if (isVideoInEditMode) {
                modifydBtn.setText(getString("R.string.ok"));
                editLayout.setVisibility(View.VISIBLE);
            } else {
                modifydBtn.setText(getString("R.string.editor"));
                editLayout.setVisibility(View.GONE);
            }
            if (videoAdapter.getDataResource().size() > 0) {
                infoTextView.setVisibility(View.GONE);
            } else {
                infoTextView.setVisibility(View.VISIBLE);
            }
            if (isVideoInEditMode){
                updateVideoVisibleItem(true);
            }
        } else if (v.getId() == MResource.getIdByName(" R.id.button_all")){
            // Select-all toggles every item in the current grid and sets the counter to 0 or the
            // list size, so the delete worker's early stop still covers every item.
            if (isPhotoMode) {
                Drawable selectedDrawableO=null;
                if (isPhotoSelectAll){
                    isPhotoSelectAll = false;
                    photoSelectCount = 0;
                    for (int i = 0; i < imageAdapter.getDataResource().size(); i++) {
                        imageAdapter.getDataResource().get(i).isSelected = false;
                    }
                    selectedDrawableO = getDrawable("R.drawable.unselected");
                } else {
                    isPhotoSelectAll = true;
                    photoSelectCount = imageAdapter.getDataResource().size();
                    for (int i = 0; i < imageAdapter.getDataResource().size(); i++) {
                        imageAdapter.getDataResource().get(i).isSelected = true;
                    }
                    selectedDrawableO = getDrawable("R.drawable.selected");
                }
                // Overlays are repainted with isShow true because this button is only reachable
                // from the edit bar.
                updatePhotoVisibleItem(true);
                selectedDrawableO.setBounds(0, 0, 36, 36);
                allBtn.setCompoundDrawables(selectedDrawableO, null, null, null);
            } else {
                Drawable selectedDrawableO=null;
                if (isVideoSelectAll){
                    isVideoSelectAll = false;
                    videoSelectCount = 0;
                    for (int i = 0; i < videoAdapter.getDataResource().size(); i++) {
                        videoAdapter.getDataResource().get(i).setIsSeclected(false);
                    }
                    selectedDrawableO = getDrawable("R.drawable.unselected");
                } else {
                    isVideoSelectAll = true;
                    videoSelectCount = videoAdapter.getDataResource().size();
                    for (int i = 0; i < videoAdapter.getDataResource().size(); i++) {
                        videoAdapter.getDataResource().get(i).setIsSeclected(true);
                    }
                    selectedDrawableO = getDrawable("R.drawable.selected");
                }
                updateVideoVisibleItem(true);
                selectedDrawableO.setBounds(0, 0, 36, 36);
                allBtn.setCompoundDrawables(selectedDrawableO, null, null, null);
            }
        } else if (v.getId() == MResource.getIdByName(" R.id.button_del")) {
            // Deletes in the grid currently shown.
            if (isPhotoMode) {
                delSelectImage();
            } else {
                delSelectVideo();
            }
        }
    }

    /**
     * Handles a finished transfer. The DownLoadConfig callback is shared, so files for other users
     * are ignored; photos and thumbnails are added to their adapters, and a finished video gets
     * flag 1.
     */
    @Override
    public void downloadComplete(int mediaType, String pFilePath, String filepath) {
        // Only paths containing the user name returned by Utils.getUerNameByAnychatId(userId)
        // belong to this screen.
        if (!filepath.contains(Utils.getUerNameByAnychatId(userId))) {
            return;
        }
        if (mediaType == 10) {    // 照片下载完成
            Image newPhoto = new Image();
            newPhoto.filepath = filepath;
            newPhoto.isSelected = false;
            // The item is added even when the photo grid is hidden; the view itself is only
            // refreshed through MSG_PHOTO_CHANGE in photo mode.
            imageAdapter.addData(newPhoto);
            if (isPhotoMode) {
                myHandle.sendEmptyMessage(MSG_PHOTO_CHANGE);
                if (!DownLoadConfig.getInstance().isHavePhotoDownLoadTast()) {
                    myHandle.sendEmptyMessage(MSG_SYNC_PHOTO_DONE);
                }
            } else {
                // With the grid hidden only the flag is cleared; the bottom text is recomputed
                // when the tab is shown.
                if (!DownLoadConfig.getInstance().isHavePhotoDownLoadTast()) {
                    isPhotoInSync = false;
                }
            }
        } else if (mediaType == 12) {    // 视频缩略图下载完成
            // A new thumbnail starts with flag 0 and unselected.
            VideoThumbnail videoThumbnail = new VideoThumbnail(filepath, 0, false);
            videoAdapter.addData(videoThumbnail);
            if (!isPhotoMode) {
                myHandle.sendEmptyMessage(MSG_VIDEOTHUMB_CHANGE);
                if (!DownLoadConfig.getInstance().isHaveVideoThumbDownLoadTast()) {
                    myHandle.sendEmptyMessage(MSG_SYNC_VIDEOTHUMB_DONE);
                }
            } else {
                if (!DownLoadConfig.getInstance().isHaveVideoThumbDownLoadTast()) {
                    isVideoInSync = false ;
                }
            }
        } else if (mediaType == 11){
            // 视频下载任务完成
            String videoFile = filepath.replace(".mp4", ".jpg");
            // The thumbnail path must equal the finished mp4 path with ".mp4" replaced by ".jpg";
            // only the first match is updated.
            for (int i=0; i<videoAdapter.getDataResource().size(); i++) {
                if (videoAdapter.getDataResource().get(i).getPath().contentEquals(videoFile)) {
                    videoAdapter.getDataResource().get(i).setDownLoadFlag(1);
                    break;
                }
            }
            // The cell refresh uses pFilePath turned into its thumbnail form, and is only posted
            // while the video grid is shown.
            if (pFilePath != null && !isPhotoMode) {
                Message message1 = new Message();
                message1.what = MSG_UPDATE_ITEM;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_MSG_UPDATE_ITEM, pFilePath.replace(".mp4", ".jpg"));
                message1.setData(bundle);
                myHandle.sendMessage(message1);
            }
        }
    }

    /**
     * Handles a cancelled transfer: list syncs end once no tasks of that kind remain, and a
     * cancelled video goes back to flag 0 and has its cell refreshed.
     */
    @Override
    public void downloadCancle(int mediaType, String path) {
        if (mediaType == 10){    // 照片下载任务取消
            if (isPhotoMode){
                if (!DownLoadConfig.getInstance().isHavePhotoDownLoadTast()) {
                    myHandle.sendEmptyMessage(MSG_SYNC_PHOTO_DONE);
                }
            } else {
                if (!DownLoadConfig.getInstance().isHavePhotoDownLoadTast()) {
                    isPhotoInSync = false ;
                }
            }
        } else if (mediaType == 12){    // 视频缩略图下载任务取消
            if (!isPhotoMode){
                if (!DownLoadConfig.getInstance().isHaveVideoThumbDownLoadTast()) {
                    myHandle.sendEmptyMessage(MSG_SYNC_VIDEOTHUMB_DONE);
                }
            } else {
                if (!DownLoadConfig.getInstance().isHaveVideoThumbDownLoadTast()) {
                    isVideoInSync = false ;
                }
            }
        } else if (mediaType == 11){    // 视频下载任务取消
            // Cancelled videos are matched by path suffix, so a bare file name or a full path both
            // find the thumbnail.
            String videoFile = path.replace(".mp4", ".jpg");
            for (int i=0; i<videoAdapter.getDataResource().size(); i++) {
                if (videoAdapter.getDataResource().get(i).getPath().endsWith(videoFile)) {
                    videoAdapter.getDataResource().get(i).setDownLoadFlag(0);
                    break;
                }
            }
            if (path != null && !isPhotoMode) {
                // The last path segment becomes the thumbnail name, for example
                // "/x/RollupRec/u1/a.mp4" gives "a.jpg".
                String[] temp = path.split(File.separator);
                if (temp.length > 0){
                    Message message1 = new Message();
                    message1.what = MSG_UPDATE_ITEM;
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_MSG_UPDATE_ITEM, temp[temp.length - 1].replace(".mp4", ".jpg"));
                    message1.setData(bundle);
                    myHandle.sendMessage(message1);
                }
            }
        }
    }

    /**
     * Handles a started video transfer: the matching thumbnail gets flag 2 so the poll shows its
     * progress, and its cell is refreshed at once when the video grid is shown.
     */
    @Override
    public void downloadStart(int mediaType, String filePath) {
        if (mediaType == 11) {    // 视频下载开始
            // Matching uses contains, so the name may be a full path or a bare file name; the
            // first matching item is updated.
            String videoFile = filePath.replace(".mp4", ".jpg");
            for (int i=0; i<videoAdapter.getDataResource().size(); i++) {
                if (videoAdapter.getDataResource().get(i).getPath().contains(videoFile)) {
                    videoAdapter.getDataResource().get(i).setDownLoadFlag(2);
                    break;
                }
            }
            // The cell refresh takes the last path segment in thumbnail form, as downloadCancle
            // does.
            if (filePath != null && !isPhotoMode) {
                String[] temp = filePath.split(File.separator);
                if (temp.length > 0){
                    Message message1 = new Message();
                    message1.what = MSG_UPDATE_ITEM;
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_MSG_UPDATE_ITEM, temp[temp.length - 1].replace(".mp4", ".jpg"));
                    message1.setData(bundle);
                    myHandle.sendMessage(message1);
                }
            }
        }
    }
}
