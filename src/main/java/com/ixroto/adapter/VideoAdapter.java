/*
 * Grid adapter for video thumbnails that shows each clip's download state. getView reuses a cell
 * through its SurfaceHolder and sets the edit-mode marker and scale animation. It then picks the
 * play icon or a status text from the download flag and starts a background thumbnail load. The
 * load has three steps: cancelPotentialLoad drops a stale task on a recycled view, a
 * LoadingDrawable placeholder ties the view to its new AsyncLoadImageTask, and the task draws its
 * bitmap only if that tie still holds when it finishes.
 */
package com.ixroto.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixroto.util.DownLoadConfig;
import com.ixroto.util.ImageShowManager;
import com.ixroto.util.MResource;
import com.ixroto.util.Utils;
import com.smarthome.bean.DownLoadTast;
import com.smarthome.bean.VideoThumbnail;
import com.smarthome.fragment.MainPictureFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {

    private int size;
    private Activity uiActivity;
    private LayoutInflater li;
    private ImageShowManager imageManager;
    private boolean isEditMode = false;
    private ArrayList<VideoThumbnail> paths;

    public VideoAdapter(Activity uiActivity, ArrayList<VideoThumbnail> paths) {
        super();
        this.uiActivity = uiActivity;
        this.paths = paths;
        this.size = this.paths.size();
        imageManager = ImageShowManager.from(this.uiActivity);
        li = LayoutInflater.from(this.uiActivity);
        isEditMode = false;
    }

    public void setData(ArrayList<VideoThumbnail> paths) {
        // Clears the old list before replacing it, unless the list already held is passed back,
        // and anyone holding the old list sees it emptied.
        if (this.paths != null && this.paths != paths) {
            this.paths.clear();
            this.paths = null;
        }
        this.paths = paths;
    }

    public void setEditorMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    /**
     * Inserts at the front of the held list, shifting every existing thumbnail down one position;
     * with no list it does nothing.
     */
    public void addData(VideoThumbnail thumbnail) {
        if (this.paths != null) {
            this.paths.add(0, thumbnail);
        }
    }

    public ArrayList<VideoThumbnail> getDataResource() {
        return paths;
    }

    /**
     * A null list counts as empty.
     */
    public int getCount() {
        if (paths != null)
            return paths.size();
        else
            return 0;
    }

    /**
     * Items are not exposed here; getDataResource returns the list itself.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= paths.size()) {
            return null;
        }
        SurfaceHolder holder;
        if (convertView != null) {
            holder = (SurfaceHolder) convertView.getTag();
        } else {
            holder = new SurfaceHolder();
            convertView = li.inflate(MResource.getIdByName("R.layout.item_device_media_gridview_video"), null);
            holder.iv = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.imageview_video"));
            holder.selectView = convertView.findViewById(MResource.getIdByName("R.id.view_selected"));
            holder.playView = convertView.findViewById(MResource.getIdByName("R.id.view_play"));
            holder.infoTextView = (TextView) convertView.findViewById(MResource.getIdByName("R.id.textview_ps"));
        }
        // Runs for recycled views too, re-attaching the same holder.
        convertView.setTag(holder);

        String filepath = paths.get(position).getPath();

        // In edit mode every bind replays the 1 to 0.9 shrink over 300 ms, and the marker reflects
        // getIsSelected().
        if (isEditMode) {
            holder.selectView.setVisibility(View.VISIBLE);
            if (paths.get(position).getIsSelected()) {
                holder.selectView.setBackgroundResource(MResource.getIdByName("R.drawable.selected"));
            } else {
                holder.selectView.setBackgroundResource(MResource.getIdByName("R.drawable.unselected"));
            }

            ObjectAnimator anim1 = ObjectAnimator.ofFloat(holder.iv, "scaleX", 1F, 0.9F);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(holder.iv, "scaleY", 1F, 0.9F);
            AnimatorSet as = new AnimatorSet();
            as.play(anim1).with(anim2);
            as.setDuration(300).start();
        } else if (MainPictureFragment.isAnimator) {
            holder.selectView.setVisibility(View.GONE);

            ObjectAnimator anim1 = ObjectAnimator.ofFloat(holder.iv, "scaleX", 0.9F, 1F);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(holder.iv, "scaleY", 0.9F, 1F);
            AnimatorSet as = new AnimatorSet();
            as.play(anim1).with(anim2);
            as.setDuration(300).start();
        }

        // Flag 1 shows the play icon, 2 the download progress, 3 the data-lost text, and any other
        // value the not-downloaded text.
        if (paths.get(position).getDownLoadFlag() == 1) {
            holder.playView.setVisibility(View.VISIBLE);
            holder.infoTextView.setVisibility(View.GONE);
        } else if (paths.get(position).getDownLoadFlag() == 2) {

            // The download is looked up by the thumbnail path with ".jpg" replaced by ".mp4", e.g.
            // "/v/clip.jpg" becomes "/v/clip.mp4"; every ".jpg" in the path is replaced, not only
            // the extension. With no registered task, progress stays 0, giving text such as
            // "<downloading label>:0%".
            DownLoadTast videoDownLoadTast = DownLoadConfig.getInstance().getVideoDownLoadTast(paths.get(position).getPath().replace(".jpg", ".mp4"));
            int progress = 0;
            if (videoDownLoadTast != null) {
                progress = videoDownLoadTast.transProgress;
            }
            holder.playView.setVisibility(View.GONE);
            holder.infoTextView.setVisibility(View.VISIBLE);
            holder.infoTextView.setText(uiActivity.getString(MResource.getIdByName("R.string.media_downloading")) + ":" + progress + "%");
        } else if (paths.get(position).getDownLoadFlag() == 3) {
            holder.playView.setVisibility(View.GONE);
            holder.infoTextView.setVisibility(View.VISIBLE);
            holder.infoTextView.setText(uiActivity.getString(MResource.getIdByName("R.string.data_lost")));
        } else {
            holder.playView.setVisibility(View.GONE);
            holder.infoTextView.setVisibility(View.VISIBLE);
            holder.infoTextView.setText(uiActivity.getString(MResource.getIdByName("R.string.media_not_download")));
        }

        /* 可能从文件中加载，也可能从原始图片中加载。*/
        if (cancelPotentialLoad(filepath, holder.iv)) {
            final AsyncLoadImageTask task = new AsyncLoadImageTask(holder.iv);
            final LoadingDrawable loadingDrawable = new LoadingDrawable(task);
            holder.iv.setImageDrawable(loadingDrawable);
            // The placeholder is set before execute, so the task is already linked to the view
            // when onPostExecute checks.
            task.execute(filepath);
        }

        return convertView;
    }

    /**
     * 封装的视图持有者
     */
    static class SurfaceHolder {
        ImageView iv;
        View playView;
        TextView infoTextView;
        View selectView;
    }


    /**
     * Loads one thumbnail per task; the view is held weakly so the task does not keep a
     * recycled-away cell alive.
     */
    class AsyncLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private String url = null;
        private final WeakReference<ImageView> imageViewReference;

        public AsyncLoadImageTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Set only once the task runs, and cancelPotentialLoad reads it; a queued task
            // therefore still has a null url and is treated as loading some other path.
            url = params[0];
            // 从内存中
            Bitmap bitmap = imageManager.getBitmapFromMemory(url);
            if (bitmap != null) {
                Log.d("dqq", "return by 内存");
                return bitmap;
            }

            // 从SD卡中
            bitmap = imageManager.getBitmapFormDisk(url);
            if (bitmap != null) {
                imageManager.putBitmapToMemery(url, bitmap);
                Log.d("dqq", "return by 硬盘");
                return bitmap;
            }

            // 读取原始图片
            bitmap = Utils.getBitmapThumbnail(url, 200, 150);
            imageManager.putBitmapToMemery(url, bitmap);
            imageManager.putBitmapToDisk(url, bitmap);

            Log.d("dqq", "return by 原始读取");
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task yields null, which blanks the view if it is still linked to this
            // task.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                // After the view is collected this returns null, which never equals this, so
                // nothing is drawn.
                AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageView);
                // Change bitmap only if this process is still associated with it
                if (this == loadImageTask) {
                    imageView.setImageDrawable(null);
                    imageView.setImageBitmap(bitmap);
                }
            }
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Light grey placeholder shown while loading; its weak link to the task lets
     * getAsyncLoadImageTask find which load a view is waiting on.
     */
    public static class LoadingDrawable extends ColorDrawable {
        private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;

        public LoadingDrawable(AsyncLoadImageTask loadImageTask) {
            super(Color.parseColor("#efefef"));

            loadImageTaskReference = new WeakReference<AsyncLoadImageTask>(loadImageTask);
        }

        public AsyncLoadImageTask getLoadImageTask() {
            return loadImageTaskReference.get();
        }
    }

    /**
     * Returns true when a new load should start. Example: a cell loading "a.jpg" and rebound to
     * "b.jpg" cancels the old task and returns true; rebound to "a.jpg", it returns false and
     * keeps the running task. A view with no task also returns true.
     */
    private boolean cancelPotentialLoad(String filePath, ImageView imageView) {
        final AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageView);
        if (loadImageTask != null) {
            final String bitmapData = loadImageTask.url;
            if ((bitmapData == null) || (!bitmapData.equals(filePath))) {
                loadImageTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Null when the view is null, shows any drawable other than a LoadingDrawable, or its task was
     * collected.
     */
    private AsyncLoadImageTask getAsyncLoadImageTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof LoadingDrawable) {
                final LoadingDrawable loadingDrawable = (LoadingDrawable) drawable;
                return loadingDrawable.getLoadImageTask();
            }
        }
        return null;
    }
}
