/*
 * Grid adapter for local image files. getView reuses a cell through its tagged SurfaceHolder,
 * shows a selection marker and shrinks the image while edit mode is on, and loads the file with
 * Picasso. The class also carries a cache-backed loader. AsyncLoadImageTask fetches a bitmap from
 * memory, disk or the file, LoadingDrawable ties a view to its in-flight task, and
 * cancelPotentialLoad with getAsyncLoadImageTask decides whether a new load is needed.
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

import com.ixroto.util.ImageShowManager;
import com.ixroto.util.MResource;
import com.ixroto.util.Utils;
import com.smarthome.bean.Image;
import com.smarthome.fragment.MainPictureFragment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {

    private int size;
    private Activity uiActivity;
    private LayoutInflater li;
    private ImageShowManager imageManager;
    private boolean isEditMode = false;
    /**
     * Held by reference, so setData and addData change what getCount reports; a change shows once
     * the view is told its data changed.
     */
    private ArrayList<Image> paths;

    public ImageAdapter(Activity uiActivity, ArrayList<Image> paths) {
        super();
        this.uiActivity = uiActivity;
        this.paths = paths;
        this.size = paths.size();
        imageManager = ImageShowManager.from(this.uiActivity);
        li = LayoutInflater.from(this.uiActivity);
        isEditMode = false;
    }

    public void setData(ArrayList<Image> paths) {
        this.paths = paths;
    }

    /**
     * Inserts at the front, so the new image becomes position 0 and every other image shifts down
     * by one.
     */
    public void addData(Image image) {
        if (paths != null) {
            paths.add(0, image);
        }
    }

    public void setEditorMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public ArrayList<Image> getDataResource() {
        return paths;
    }

    public int getCount() {
        return paths.size();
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
        // Past the end of the list there is no cell to build.
        if (position >= paths.size()) {
            return null;
        }
        SurfaceHolder holder;
        if (convertView != null) {
            holder = (SurfaceHolder) convertView.getTag();
        } else {
            holder = new SurfaceHolder();
            convertView = li.inflate(MResource.getIdByName("R.layout.item_gridview_image"), null);
            holder.iv = (ImageView) convertView.findViewById(MResource.getIdByName("R.id.imageview"));
            holder.selectView = convertView.findViewById(MResource.getIdByName("R.id.view_selected"));
            convertView.setTag(holder);
        }

        String filepath = paths.get(position).filepath;

        // Runs on every bind, so each redraw in edit mode replays the 1 to 0.9 shrink over 300 ms;
        // the marker reflects the image's isSelected flag.
        if (isEditMode) {
            holder.selectView.setVisibility(View.VISIBLE);
            if (paths.get(position).isSelected) {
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

        // fit() resizes the decoded image to the ImageView's bounds.
        Picasso.with(uiActivity).load(new File(filepath)).fit().into(holder.iv);

        return convertView;
    }

    static class SurfaceHolder {
        ImageView iv;
        View selectView;
    }


    /**
     * Loads one path per task; the view is held weakly so a scrolled-away cell can still be
     * collected.
     */
    class AsyncLoadImageTask extends AsyncTask<String, Void, Bitmap> {
        private String url = null;
        private final WeakReference<ImageView> imageViewReference;

        public AsyncLoadImageTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Recorded so cancelPotentialLoad can compare paths; it stays null until the task
            // starts running.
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
            // A cancelled task passes null on, which clears the image if the view is still tied to
            // this task.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                // If the view was collected, getAsyncLoadImageTask(null) returns null, which never
                // equals this, so nothing is drawn.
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
     * Light grey placeholder that links a view to the task filling it; the task is held weakly so
     * the drawable does not keep it alive.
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
     * Returns true when a new load should start. Example: a view still loading "a.jpg" and asked
     * for "b.jpg" cancels the old task and returns true; asked for "a.jpg" again, it returns false
     * and the running task is kept.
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
     * Gives null when the view is null, shows any drawable other than a LoadingDrawable, or its
     * task has been collected.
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
