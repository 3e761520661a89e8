/*
 * Lists recorded videos found under the SD card's DCIM folder in a grid, opens one in an outside
 * player on tap, and in edit mode lets the user mark and delete them. A background thread walks
 * folders whose names have three dash-separated parts and collects files whose names contain
 * "_0520" into a sorted set, padding it with invisible filler items. The result is handed to the
 * UI thread, which swaps it into the adapter's list. Each cell loads its thumbnail through an
 * AsyncTask backed by memory and disk caches, with a placeholder drawable tying the cell to its
 * current task. Deleting files triggers a full rescan rather than an in-place list edit.
 */
package com.ixroto.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroto.appllication.MainApplication;
import com.ixroto.util.BaseMethod;
import com.ixroto.util.ImageShowManager;
import com.ixroto.util.MResource;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;
import com.smarthome.bean.Image;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * The activity handles both grid taps and button clicks itself; isEdit decides whether a tap
 * selects a cell or plays its video.
 */
public class HistoryVideoActivity extends BaseAppCompatActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "HistoryVideoActivity";

	/**
	 * This is the list the adapter draws from. Only the UI thread replaces its contents, and
	 * onDestroy sets it to null so that a late scan result is dropped.
	 */
	List<Image> videoPathList = new ArrayList<Image>();
	List<Image> delVideoPathList = new ArrayList<Image>();
	/**
	 * This is the scan buffer filled by the background thread. As a TreeSet without a comparator,
	 * it orders entries by Image's natural ordering and drops entries that compare equal. It is
	 * copied and cleared at the end of each scan.
	 */
	Set<Image> videoPathSet = new TreeSet<Image>();
	// 时间标记
	private String imgDate = "abc";

	private Button btn_Back, btn_all, btn_del;
	private TextView tx_history_video_edit;
	private GridView history_video;
	private LinearLayout lLayout;
	private ImageShowManager imageManage;
	private MediaController controller;
	private Timer timer;
	/**
	 * Counts the selected real videos. It is compared against videoPathList.size() - nullCount to
	 * decide the select-all state.
	 */
	private int delNum;
	/**
	 * Holds the scroll position captured before a delete, which is restored after the rescan.
	 */
	private int firstVisiblePosition = 0;
	/**
	 * onCreate sets this to false so the first binding doesn't run the scale-back animation; the
	 * edit button turns it on.
	 */
	private boolean isAnimator = true;
    //	true : 爲同一日期   false：不同的日期
	public boolean  isSameDate = false;
	// 补位空项的数量
	private int nullCount = 0;
	/**
	 * 进度dialog
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("R.layout.activity_video_history");
		isAnimator = false;
		MainApplication.getInstance().addActivity(HistoryVideoActivity.this);
		
		// The dialog stays up until the scan posts its result or the 15 s timer in initData fires.
		pd = ProgressDialog.show(HistoryVideoActivity.this, null, getString("R.string.waiting"));
		imageManage = ImageShowManager.from(this);
		controller = new MediaController(this);

		// initView must run first, because initData's posted callback uses history_video.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = new Intent("com.ixroto.backservice.INIT_ANYCHAT_SDK");
		sendBroadcast(intent);
	}

	private void initData() {
		
		// This timer is a watchdog: if the scan hasn't finished within 15000 ms, the dialog is
		// dismissed and a failure toast is shown. The timer is cancelled only from the scan's
		// completion callback, and the scan itself keeps running after the timeout.
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						pd.dismiss();
						BaseMethod.showToast(MResource.getIdByName("R.string.failure"), getApplicationContext());
					}
				});
			}
		};
		timer.schedule(timerTask,15000);
		new Thread(new Runnable() {

			@Override
			public void run() {
			    // nullCount is reset before scanning because getVideoPath adds one per filler;
			    // otherwise a rescan after a delete would keep counting up.
			    nullCount = 0;
				String targetPath = Utils.getSDCardPath() + Environment.DIRECTORY_DCIM;
				File dirFile = new File(targetPath);
				// getVideoFilePath posts its own list update before the post below, and the main
				// queue runs posts in order. So the list is filled before the adapter is attached.
				getVideoFilePath(dirFile);

				HistoryVideoActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						pd.dismiss();
						history_video.setAdapter(adapter);
						// After a delete, this returns the grid to near where the user was.
						history_video.setSelection(firstVisiblePosition);
                        timer.cancel();
					}
				});
			}
		}).start();
	}

	private void initView() {
		
		btn_Back = (Button) findViewById("R.id.history_video_back_btn");
		btn_Back.setOnClickListener(this);

		tx_history_video_edit = (TextView) findViewById("R.id.history_video_edit");
		tx_history_video_edit.setOnClickListener(this);

		history_video = (GridView) findViewById("R.id.history_video");
		history_video.setOnItemClickListener(this);

		lLayout = (LinearLayout) findViewById("R.id.linearlayout_button");
		btn_all = (Button) findViewById("R.id.button_all");
		btn_all.setOnClickListener(this);
		btn_del = (Button) findViewById("R.id.button_del");
		btn_del.setOnClickListener(this);
	}

	/**
	 * 根据文件得到所有视频文件信息
	 */
	public void getVideoFilePath(File file) {
		// The method only descends into a directory. A plain file or an unlistable path yields an
		// empty result, which still clears the shown list.
		if(!file.isFile()){
			String[] names = file.list();
			for(String str : names != null ? names : new String[0]){
				// Only children whose names split into exactly three parts on '-' are scanned; for
				// example, "a-b-c" qualifies and "a-b" does not. imgDate is set before descending
				// so each item records its folder name.
				if(str.split("-").length == 3){
					isSameDate = false;
					imgDate = str;
					getVideoPath(new File(file.getAbsolutePath() + File.separator + str));
				}
			}	
		}		
		// The set is snapshotted and then cleared, so it is empty for the next scan and the UI
		// thread gets its own list instead of the shared set.
		final List<Image> found = new ArrayList<Image>(videoPathSet);
		videoPathSet.clear();
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The activity may have been destroyed while scanning.
				if (videoPathList == null) {
					return;
				}
				videoPathList.clear();
				videoPathList.addAll(found);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 存视频路径 根据文件名判断，加入到集合
	 */
	public void getVideoPath(File file) {

		// Only one level is scanned: a non-directory is ignored and there is no recursion.
		if (!file.isFile()) {
			String[] paths = file.list();
			String videoPath = "";
			File path = file;
			String pathStr = path.getAbsolutePath();
			for (String str : paths != null ? paths : new String[0]) {
				// The match is a substring anywhere in the name, with no extension check.
				if (str.contains("_0520")) {
					videoPath = pathStr + File.separator + str;
					Image im = new Image();
					im.filepath = videoPath;
					im.isBm = true;
					im.imgDate = imgDate;

					videoPathSet.add(im);
					isSameDate = true;					
				}
			}
			// 数量为奇数时补一个空项
			if (videoPathSet.size() % 2 != 0) {
				// The count tested above spans every folder scanned so far. For example, 3 matches
				// in the first folder leave 3, so a filler makes 4 and nullCount 1; 2 more in the
				// next folder make 6 and add none. The filler copies the last path but has isBm
				// false, so it is drawn invisible and skipped by delete and by edit-mode taps.
				Image in = new Image();
				in.imgDate = imgDate; 
				in.filepath = videoPath;
				in.isBm = false;
				videoPathSet.add(in);
				nullCount += 1;
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In edit mode, taps on filler cells do nothing; taps on other cells toggle their
		// selection.
		if (isEdit) {
			if (videoPathList.get(position).isBm) {
				updateItem(position);
			}
		} else {
			Intent intent = new Intent();
			// 系统默认的action，用来打开默认的程序
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri;
			if (Build.VERSION.SDK_INT < 24) {
				uri = Uri.parse("file://" + videoPathList.get(position).filepath);
			} else {
				uri = FileProvider.getUriForFile(this,
						getPackageName() + ".provider",
						new File(videoPathList.get(position).filepath));
			}
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// 设置uri和类型
			intent.setDataAndType(uri, "video/*");
			startActivity(intent);
		}
	}

	/**
	 * Updates the tapped cell's view directly instead of rebinding the grid. The child index is
	 * the position minus the first visible position, which holds because a tapped cell is on
	 * screen.
	 */
	private void updateItem(int position) {
		// 获取第一个可见的Item位置
		int firstVisibleItem = history_video.getFirstVisiblePosition();
		// 根据position获取相应的Item
		View view = history_video.getChildAt(position - firstVisibleItem);
		// 查找选中标记控件
		View itemView = (View) view
				.findViewById(MResource.getIdByName("R.id.view_selected"));
		videoPathList.get(position).isSelected = !videoPathList.get(position).isSelected;
		if (videoPathList.get(position).isSelected) {
			delNum++;
			itemView.setBackgroundResource(MResource.getIdByName("R.drawable.selected"));
		} else {
			delNum--;
			itemView.setBackgroundResource(MResource.getIdByName("R.drawable.unselected"));
		}
		// The select-all state reflects whether every real item is selected. For example, 5
		// entries with 1 filler leave 4 selectable; selecting the fourth makes delNum 4 and turns
		// delAll on.
		if (delNum == videoPathList.size()-nullCount) {
			delAll = true;
			btn_all.setCompoundDrawablesWithIntrinsicBounds(
					getDrawable("R.drawable.selected"),null, null, null);
		}else{
			delAll = false;
			btn_all.setCompoundDrawablesWithIntrinsicBounds(
					getDrawable("R.drawable.unselected"),null, null, null);
		}
	}

	// 为了处理多张图片的加载,这里进行判断是否已经有别的AsyncLoadImageTask对象在控制这个ImageView,若有,则取消已有的任务,确保该
	// ImageView仅与一个Task关联.

	/**
	 * 取消已有的任务。返回是否需要开始新的加载
	 */
	private boolean cancelPotentialLoad(String url, ImageView imageView) {
		// Returns true, meaning a new load should start, when the view has no live task or has a
		// task for another path. A task for the same path is left running.
		AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageView);
		// 如果已有任务的地址与当前地址相同，不再重复加载；否则取消已有的任务
		if (loadImageTask != null) {
			// The task's url is assigned only once its background step runs, so a still-queued
			// task has null here and is cancelled.
			String bitmapUrl = loadImageTask.url;
			if ((bitmapUrl != null) && (bitmapUrl.equals(url))) {
				return false;
			}
			loadImageTask.cancel(true);// 确保该 ImageView仅与一个Task关联
		}
		return true;
	}

	/**
	 * The cell's task is found through its placeholder drawable. Once a bitmap replaces the
	 * placeholder, or the weak reference is cleared, this returns null.
	 */
	private AsyncLoadImageTask getAsyncLoadImageTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof LoadingDrawable) {
				LoadingDrawable loadingDrawable = (LoadingDrawable) drawable;
				return loadingDrawable.getLoadImageTask();
			}
		}
		return null;
	}

	/**
	 * This light-grey placeholder doubles as the link from an ImageView to the task loading it.
	 * The link is weak so the drawable doesn't keep a finished task reachable.
	 */
	public static class LoadingDrawable extends ColorDrawable {

		private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;

		public LoadingDrawable(AsyncLoadImageTask loadPhotoTask) {
			super(Color.parseColor("#efefef"));
			loadImageTaskReference = new WeakReference<AsyncLoadImageTask>(
					loadPhotoTask);
		}

		public AsyncLoadImageTask getLoadImageTask() {
			return loadImageTaskReference.get();
		}
	}

	/**
	 * Loads one cell's thumbnail by trying the memory cache, then the disk cache, then decoding a
	 * frame from the video.
	 */
	class AsyncLoadImageTask extends AsyncTask<String, Void, Bitmap> {

		private final WeakReference<ImageView> imageViewReference;
		private String url = null;

		public AsyncLoadImageTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The cache key is the video path with ".mp4" replaced by ".jpg"; the video itself is
			// still the decode source below.
			url = params[0].replace(".mp4", ".jpg");
			Bitmap bitmap = imageManage.getBitmapFromMemory(url);
			if (null != bitmap) {
				Log.d("dqq", "return by 内存");
				return bitmap;
			}
			// A disk hit is copied into memory so later binds of this path skip the disk.
			bitmap = imageManage.getBitmapFormDisk(url);
			if (null != bitmap) {
				imageManage.putBitmapToMemery(url, bitmap);
				Log.d("dqq", "return by 硬盘");
				return bitmap;
			}
			bitmap = ThumbnailUtils.createVideoThumbnail(params[0],
					MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
			// A video that can't be decoded yields null and nothing is cached, so decoding is
			// tried again on each bind.
			if (null == bitmap) {
				return null;
			}
			imageManage.putBitmapToMemery(url, bitmap);
			imageManage.putBitmapToDisk(url, bitmap);
			Log.d("dqq", "return by 原始读取o");
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task's result is discarded.
			if (isCancelled()) {
				bitmap = null;
			}
			if (null != bitmap) {
				ImageView imageView = imageViewReference.get();
				// The view may have been recycled for another item, so the bitmap is set only if
				// this task is still the one its placeholder points to. A cleared weak reference
				// makes the lookup return null, which also fails this check.
				AsyncLoadImageTask currentTask = getAsyncLoadImageTask(imageView);
				if (this == currentTask) {
					imageView.setImageDrawable(null);
					imageView.setImageBitmap(bitmap);
				}
			}
			super.onPostExecute(bitmap);
		}
	}

	/**
	 * Binds videoPathList to the grid. Cells are recycled through ViewHolder tags, so each bind
	 * resets the visibility, texts, selector and image it uses.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View
						.inflate(HistoryVideoActivity.this,MResource.getIdByName("R.layout.history_video_item"),null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Filler entries are made invisible but keep their space in the grid, and they load no
			// thumbnail.
			Image image = videoPathList.get(position);
			if (!image.isBm) {
				viewHolder.layout.setVisibility(View.INVISIBLE);
				return convertView;
			}

			viewHolder.layout.setVisibility(View.VISIBLE);
			
			// The duration is read from the file synchronously on the UI thread on each bind.
			String showTime = dealShowTime(image);
			viewHolder.textDuration.setText(showTime);
			if(image.isShow){
			   viewHolder.textDate.setText(image.imgDate);
			}else{
				viewHolder.textDate.setText("");
			}
			
			// The marker follows the item's own isSelected flag, so recycled cells show the right
			// state. The shrink to 0.9 plays on every bind in edit mode.
			if (isEdit) {
				viewHolder.selector.setVisibility(View.VISIBLE);
				if (image.isSelected) {
					viewHolder.selector.setBackgroundResource(MResource.getIdByName("R.drawable.selected"));
				} else {
					viewHolder.selector.setBackgroundResource(MResource.getIdByName("R.drawable.unselected"));
				}
				ObjectAnimator anim = ObjectAnimator.ofFloat(viewHolder.imgVideo, "scaleX", 1f, 0.9f);
				ObjectAnimator anim1 = ObjectAnimator.ofFloat(viewHolder.imgVideo, "scaleY", 1f, 0.9f);
				AnimatorSet animSet = new AnimatorSet();
				animSet.play(anim).with(anim1);
				animSet.setDuration(300).start();
			} else {
				viewHolder.selector.setVisibility(View.INVISIBLE);
				// The scale-back runs only after the edit button has been used, so the first
				// display after onCreate shows full-size cells without animation.
				if (isAnimator) {
					ObjectAnimator anim = ObjectAnimator.ofFloat(viewHolder.imgVideo,"scaleX", 0.9f, 1f);
					ObjectAnimator anim1 = ObjectAnimator.ofFloat(viewHolder.imgVideo,"scaleY", 0.9f, 1f);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(anim).with(anim1);
					animSet.setDuration(300).start();
				}

			}

			// 加载图片
			if (cancelPotentialLoad(image.filepath, viewHolder.imgVideo)) {
				// The placeholder is set before execute so that a rebind of the same view finds
				// this task through getAsyncLoadImageTask.
				AsyncLoadImageTask loadImageTask = new AsyncLoadImageTask(viewHolder.imgVideo);
				LoadingDrawable loadingDrawable = new LoadingDrawable(loadImageTask);
				viewHolder.imgVideo.setImageDrawable(loadingDrawable);
				loadImageTask.execute(image.filepath);
			}

			return convertView;
		}

		// Formats the duration metadata, given in milliseconds, as minutes:seconds, dropping
		// leftover milliseconds. It returns an empty string when the file can't be read.
		private String dealShowTime(Image image) {
			MediaMetadataRetriever retr = new MediaMetadataRetriever();
			String time = null;
			try {
				retr.setDataSource(image.filepath);
				time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			} catch (RuntimeException e) {
				e.printStackTrace();// 错误日志输出
				MyLog.d(TAG, "获取音频时长失败");
			} finally {
				try { retr.release(); } catch (java.io.IOException e) { e.printStackTrace(); } // release() throws on SDK 29+
			}
			if (time == null) {
				return "";
			}
			// For example, "125000" gives 125 s, split into 2 and 5 and shown as "2:05"; "7000"
			// gives "0:07". Minutes are not capped, so 3600000 shows as "60:00".
			int timeInMinSec = Integer.parseInt(time) / 1000;
			int timered = timeInMinSec / 60;
			int times = timeInMinSec % 60;
			String showTime = "";
			if (timered > 0) {
				if (times < 10) {
					showTime = timered + ":0" + times;
				} else {
					showTime = timered + ":" + times;
				}
			} else {
				if (times < 10) {
					showTime = "0:0" + times;
				} else {
					showTime = "0:" + times;
				}
			}
			return showTime;
		}

		@Override
		public int getCount() {
			// This guards against the null that onDestroy assigns.
			return videoPathList == null ? 0 : videoPathList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	};

	private boolean isEdit = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the list makes a scan result that arrives after destruction get dropped by
		// getVideoFilePath's posted callback, and makes getCount report zero.
		videoPathList = null;
		MainApplication.getInstance().removeActivity(HistoryVideoActivity.this);
	}
	
	
	/**
	 * Caches one cell's child views so findViewById runs once per inflated cell.
	 */
	public class ViewHolder {
		public ImageView imgVideo;
		public TextView textDuration;
		public TextView textDate;
		public View selector;
		public RelativeLayout layout;

		public ViewHolder(View view) {
			imgVideo = (ImageView) view.findViewById(MResource.getIdByName("R.id.img_video_item"));
			textDuration = (TextView) view.findViewById(MResource.getIdByName("R.id.img_video_duration"));
			textDate = (TextView) view.findViewById(MResource.getIdByName("R.id.img_video_date"));
			layout = (RelativeLayout) view.findViewById(MResource.getIdByName("R.id.layout"));			
			selector = view.findViewById(MResource.getIdByName("R.id.view_selected"));
		}
	}

	/**
	 * Records whether every real item is selected. The select-all button toggles it, and
	 * updateItem recomputes it.
	 */
	private boolean delAll = false;

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName("R.id.history_video_back_btn")) {
			finish();
		} else if (v.getId() == MResource.getIdByName("R.id.history_video_edit")) {
			// This enables the scale-back animation for later exits from edit mode.
			isAnimator = true;
			isEdit = !isEdit;
			// The heights are read before the visibility change. In edit mode the grid's bottom
			// padding matches the button bar so the last row isn't hidden behind it.
			int lH = lLayout.getHeight();
			int hH = history_video.getPaddingTop();
			if (isEdit) {
				tx_history_video_edit.setText(MResource.getIdByName("R.string.ok"));
				lLayout.setVisibility(View.VISIBLE);
				history_video.setPadding(0, hH, 0, lH);
			} else {
				tx_history_video_edit.setText(MResource.getIdByName("R.string.editor"));
				lLayout.setVisibility(View.INVISIBLE);
				history_video.setPadding(0, hH, 0, 0);
			}
			// Only on-screen cells are updated here; the others pick up the mode in getView when
			// scrolled in.
			upDataItemSelectVisibleState();
		} else if (v.getId() == MResource.getIdByName("R.id.button_all")) {
			delAll = !delAll;
			if (delAll) {
				// Fillers are excluded so the count matches what updateItem compares against.
				delNum = videoPathList.size()-nullCount; 
			}else{
				delNum = 0;
			}
			upDataItemVisible();

		} else if (v.getId() == MResource.getIdByName("R.id.button_del")) {
			boolean delSuc = true;
			// isBm is checked because select-all also marks fillers, whose path belongs to a real
			// video.
			for(Image image : videoPathList){
				if(image.isSelected && image.isBm){
					// delete() comes first so that it still runs for each remaining item after one
					// fails; any failure leads to the failure toast.
					delSuc = new File(image.filepath).delete() && delSuc;
				}
			}	
			if (!delSuc) {
				BaseMethod.showToast(getString("R.string.failure"), this);
			} else {
				BaseMethod.showToast(getString("R.string.success"), this);
			}
			// The grid is rebuilt by rescanning the disk rather than removing entries. This also
			// discards all selections, since the scan creates new Image objects, and the saved
			// position is restored in initData's callback.
			firstVisiblePosition = history_video.getFirstVisiblePosition();
			delNum = 0;
			delAll = false;
			btn_all.setCompoundDrawablesWithIntrinsicBounds(
					getDrawable("R.drawable.unselected"), null, null, null);
			initData();
		}
	}

	// 控制选择与否的4种状态
	private void upDataItemSelectVisibleState() {
		// 获取第一个可见的Item位置
		int firstVisibleItem = history_video.getFirstVisiblePosition();
		int lastVisibleItem = history_video.getLastVisiblePosition();

		// Child views are indexed from the first visible position, so i - firstVisibleItem maps
		// each on-screen position to its view.
		for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
			Image image = videoPathList.get(i);
			// 根据position获取相应的Item
			View view = history_video.getChildAt(i - firstVisibleItem);
			View niew = view.findViewById(MResource.getIdByName("R.id.view_selected"));
			View cView = view.findViewById(MResource.getIdByName("R.id.img_video_item"));

			if (isEdit) {
				niew.setVisibility(View.VISIBLE);
				if (image.isSelected) {
					niew.setBackgroundResource(MResource.getIdByName("R.drawable.selected"));
				} else {
					niew.setBackgroundResource(MResource.getIdByName("R.drawable.unselected"));
				}
				ObjectAnimator anim = ObjectAnimator.ofFloat(cView, "scaleX",1f, 0.9f);
				ObjectAnimator anim1 = ObjectAnimator.ofFloat(cView, "scaleY",1f, 0.9f);
				AnimatorSet animSet = new AnimatorSet();
				animSet.play(anim).with(anim1);
				animSet.setDuration(300).start();
			} else {
				niew.setVisibility(View.INVISIBLE);
				if (isAnimator) {
					ObjectAnimator anim = ObjectAnimator.ofFloat(cView,"scaleX", 0.9f, 1f);
					ObjectAnimator anim1 = ObjectAnimator.ofFloat(cView,"scaleY", 0.9f, 1f);
					AnimatorSet animSet = new AnimatorSet();
					animSet.play(anim).with(anim1);
					animSet.setDuration(300).start();
				}

			}

		}
	}

	// 全部选择与否的2种状态
	private void upDataItemVisible() {
		// 获取第一个可见的Item位置
		int firstVisibleItem = history_video.getFirstVisiblePosition();
		int lastVisibleItem = history_video.getLastVisiblePosition();
		// Every entry is set, fillers included, which is why deletion relies on isBm to skip
		// fillers.
		for (Image image : videoPathList) {
			if (delAll) {
				image.isSelected = true;
				btn_all.setCompoundDrawablesWithIntrinsicBounds(
						getDrawable("R.drawable.selected"), null, null, null);
			} else {
				image.isSelected = false;
				btn_all.setCompoundDrawablesWithIntrinsicBounds(
						getDrawable("R.drawable.unselected"), null, null, null);
			}
		}

		// Only on-screen cells are redrawn here; off-screen ones read isSelected when bound.
		for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
			// 根据position获取相应的Item
			View view = history_video.getChildAt(i - firstVisibleItem);
			View niew = view.findViewById(MResource.getIdByName("R.id.view_selected"));
			if (delAll) {
				niew.setBackgroundResource(MResource.getIdByName("R.drawable.selected"));
			} else {
				niew.setBackgroundResource(MResource.getIdByName("R.drawable.unselected"));
			}

		}

	}

}
