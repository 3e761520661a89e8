/*
 * Shows the images that MediaStore lists under the SD card's recordPic folder in a two-column
 * pull-to-refresh grid, and opens a viewer when an image is tapped. It also has an edit mode in
 * which taps select items, and a bottom bar selects all, copies, deletes or cancels. initData
 * queries MediaStore, builds a fresh list and swaps it into mList and the adapter on the UI
 * thread. It is called from a startup thread, from GetDataTask on pull-down and from picEdit.
 * mList, selectCount and the flags are shared between the UI thread and the worker threads.
 * selectCount must match the number of items whose isSelected is true, because the copy and delete
 * loops stop once it reaches zero.
 */
package com.smarthome.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.PullToRefreshBase;
import com.handmark.pulltorefresh.PullToRefreshGridView;
import com.ixroto.activity.ImageActivity;
import com.ixroto.activity.MainFragmentActivity;
import com.ixroto.adapter.ImageAdapter;
import com.ixroto.util.MResource;
import com.ixroto.util.MediaScanner;
import com.ixroto.util.MyLog;
import com.ixroto.util.Utils;
import com.smarthome.bean.Image;

import java.util.ArrayList;

public class MainPictureFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        AdapterView.OnItemLongClickListener {
    private static String TAG = "MainPictureFragment";
    private PullToRefreshGridView gridView;
    /**
     * Set true by picEdit and reset to false in onStart.
     */
    public static boolean isAnimator;
    /**
     * Taken from getActivity in onAttach, so initData can cast it back to Activity.
     */
    private Context mContext;
    private ImageAdapter imageAdp;
    /**
     * The adapter also holds this list. initData replaces the reference and passes the new list in
     * through setData, while delete refills the same object in place.
     */
    private ArrayList<Image> mList;
    private LinearLayout buttonLayout;
    private Button delButton;
    private Button copyButton;
    private Button checkBox;
    private Button cancelButton;
    private ProgressDialog progressDialog = null;
    /**
     * Number of items currently flagged isSelected; never driven below zero by updateItem.
     */
    private int selectCount = 0;
    /**
     * Tracks which way the select-all button toggles next; picEdit and onStart reset it.
     */
    private boolean isSelectAll = false;
    private boolean isImageEditMode = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        isAnimator = false;
        if (isImageEditMode) {
            isImageEditMode = false;
            imageAdp.setEditorMode(false);
            cleanSelectStatus();
            updateVisibleItem(false);
            isShowButtonLayout(isImageEditMode);
            imageAdp.notifyDataSetChanged();
            isSelectAll = false;
            selectCount = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(
                MResource.getIdByName("R.layout.fragment_picture_main"), null,
                false);
        gridView = (PullToRefreshGridView) v
                .findViewById(MResource
                        .getIdByName("R.id.fragment_pic_gridview"));
        // initAdapter must run first, because the thread started in initView reads mList and
        // imageAdp, which initAdapter creates.
        initAdapter();
        initView(v);
        return v;

    }

    private void initView(View v) {
        buttonLayout = (LinearLayout) v.findViewById(MResource
                .getIdByName("R.id.frag_pic_linearlayout_button"));
        checkBox = (CheckBox) v.findViewById(MResource
                .getIdByName("R.id.frag_pic_button_all"));
        copyButton = (Button) v.findViewById(MResource
                .getIdByName("R.id.frag_pic_button_copy"));
        delButton = (Button) v.findViewById(MResource
                .getIdByName("R.id.frag_pic_button_del"));
        cancelButton = (Button) v.findViewById(MResource
                .getIdByName("R.id.frag_pic_button_cancel"));
        checkBox.setOnClickListener(this);
        delButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Matches the bottom bar to the current mode, which starts out as false.
        isShowButtonLayout(isImageEditMode);

        // A single dialog is shared by copy and delete: it is shown before the worker thread
        // starts and dismissed from the UI thread.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(MResource
                .getIdByName("R.string.string_waiting")));
        final Activity activity = getActivity();
        // Loads the data off the UI thread, waiting 1000 ms first only when mList already has
        // entries. initData posts its list swap before this runnable is posted, so the UI thread
        // applies the new list and then refreshes the grid.
        new Thread() {
            public void run() {
                if (mList.size() != 0) {
                    SystemClock.sleep(1000);
                }
                initData();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        imageAdp.notifyDataSetChanged();
                    }
                });
            }
        }.start();

    }

    private void initAdapter() {

        // A pull-down stamps the current date and time on the header and reloads through
        // GetDataTask; a pull-up does nothing.
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(mContext,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(label);
                // Reload the image list in the background
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<GridView> refreshView) {

            }
        });

        GridView gView = gridView.getRefreshableView();
        gView.setNumColumns(2);
        gView.setVerticalSpacing(5);
        gView.setHorizontalSpacing(5);
        gView.setOnItemClickListener(this);
        gView.setOnItemLongClickListener(this);
        // A transparent selector hides the grid's default press highlight.
        gView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        registerForContextMenu(gView);
        // mList survives when the view is recreated, so the existing list is reused rather than
        // replaced.
        if (mList == null) {
            mList = new ArrayList<Image>();
        }
        imageAdp = new ImageAdapter(getActivity(), mList);
        gridView.setAdapter(imageAdp);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (isImageEditMode) {
            updateItem(position);
            if (selectCount == mList.size()) {
                checkBox.setSelected(true);
            } else {
                checkBox.setSelected(false);
            }

        } else {
            Intent intent = new Intent(mContext, ImageActivity.class);
            intent.putExtra("position", position);
            intent.putParcelableArrayListExtra("pathList", mList);
            startActivity(intent);
        }

    }

    /**
     * The adapter position becomes a child index by subtracting the first visible position:
     * position 12 with 10 first visible gives child 2. This works for taps because a tapped item
     * is always on screen.
     */
    private void updateItem(int index) {
        GridView gView = gridView.getRefreshableView();
        View visibleView = gView.getChildAt(index
                - gView.getFirstVisiblePosition());
        View selectView = visibleView.findViewById(MResource
                .getIdByName("R.id.view_selected"));
        mList.get(index).isSelected = !mList.get(index).isSelected;
        if (mList.get(index).isSelected) {
            selectView.setVisibility(View.VISIBLE);
            selectView.setBackgroundResource(MResource
                    .getIdByName("R.drawable.selected"));
            selectCount++;
        } else {
            // The overlay stays visible in both branches; only its drawable switches between
            // selected and unselected.
            selectView.setVisibility(View.VISIBLE);
            selectView.setBackgroundResource(MResource
                    .getIdByName("R.drawable.unselected"));
            if (selectCount > 0) {
                selectCount--;
            }
        }
    }

    /**
     * Runs on worker threads, and on the UI thread from picEdit. Rows are ordered newest date
     * taken first, with ties broken by descending id. Nothing changes if there is no SD path or
     * the query returns a null cursor.
     */
    private void initData() {
        if (Utils.getSDCardPath() == null) {
            return;
        }
        String[] columns = {MediaStore.Images.Media.DATA};
        String where = MediaStore.Images.Media.DATA + " LIKE ?";
        // The SD path is joined to recordPic with no separator, so it must already end with one.
        String[] whereArgs = {Utils.getSDCardPath() + "recordPic" + "/%"};
        String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC, "
                + MediaStore.Images.Media._ID + " DESC";

        MyLog.i(TAG, "getImages whereArgs=" + Utils.getSDCardPath() + "recordPic" + "/%");
        Cursor cursor = mContext.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, whereArgs, orderBy);
        if (cursor != null) {
            final ArrayList<Image> list = new ArrayList<Image>();
            while (cursor.moveToNext()) {
                Image moviesBean = new Image();
                moviesBean.filepath = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                list.add(moviesBean);
            }
            cursor.close();
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mList == null) {
                        mList = new ArrayList<Image>();
                    }
                    mList.clear();
                    mList = list;
                    imageAdp.setData(mList);
                }
            });
        }
    }

    /**
     * Public toggle of edit mode. Leaving the mode clears the flags and hides the overlays. Both
     * directions reload the data, re-lay out the bar and reset the counters.
     */
    public void picEdit() {
        isAnimator = true;
        if (!isImageEditMode) {
            isImageEditMode = true;
            imageAdp.setEditorMode(true);
        } else {
            isImageEditMode = false;
            imageAdp.setEditorMode(false);
            cleanSelectStatus();
            updateVisibleItem(false);
        }
        initData();
        isShowButtonLayout(isImageEditMode);
        imageAdp.notifyDataSetChanged();
        isSelectAll = false;
        selectCount = 0;
    }

    /**
     * Clears only the model flags; views and selectCount are left to the caller.
     */
    private void cleanSelectStatus() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).isSelected = false;
        }
    }

    /**
     * Touches only the children currently laid out; i is the adapter position and i - first is the
     * child index. true redraws each overlay from the item's flag; false hides the overlays and
     * zeroes selectCount.
     */
    private void updateVisibleItem(boolean isVisible) {
        if (isVisible) {
            GridView gView = gridView.getRefreshableView();
            int first = gView.getFirstVisiblePosition();
            int last = gView.getLastVisiblePosition();
            for (int i = first; i <= last; i++) {
                View visibleView = gView.getChildAt(i - first);
                if (visibleView != null) {
                    View selectView = visibleView.findViewById(MResource
                            .getIdByName("R.id.view_selected"));
                    selectView.setVisibility(View.VISIBLE);
                    if (((Image) imageAdp.getDataResource().get(i)).isSelected) {
                        selectView.setBackgroundResource(MResource.getIdByName("R.drawable.selected"));
                    } else {
                        selectView.setBackgroundResource(MResource.getIdByName("R.drawable.unselected"));
                    }
                }
            }
        } else {
            GridView gView = gridView.getRefreshableView();
            int first = gView.getFirstVisiblePosition();
            int last = gView.getLastVisiblePosition();
            for (int i = first; i <= last; i++) {
                View visibleView = gView.getChildAt(i - first);
                if (visibleView != null) {
                    View selectView = visibleView.findViewById(MResource
                            .getIdByName("R.id.view_selected"));
                    selectView.setVisibility(View.GONE);
                }
            }
            selectCount = 0;
        }
    }

    /**
     * When shown, the grid gets bottom padding equal to the bar's height so the last rows are not
     * covered. The height is 0 until the bar has been laid out. INVISIBLE keeps the bar's space in
     * the layout.
     */
    private void isShowButtonLayout(boolean isShow) {
        GridView gView = gridView.getRefreshableView();
        int top = gView.getPaddingTop();
        if (isShow) {
            buttonLayout.setVisibility(View.VISIBLE);
            checkBox.setSelected(false);
            gView.setPadding(0, top, 0, buttonLayout.getHeight());
        } else {
            buttonLayout.setVisibility(View.INVISIBLE);
            gView.setPadding(0, top, 0, 0);
        }
    }

    /**
     * A worker thread copies each selected file to a path in which every "RollupRec" is replaced
     * by "DCIM/Camera", so ".../RollupRec/a.jpg" becomes ".../DCIM/Camera/a.jpg". It clears each
     * item's flag, has the copy scanned, and stops once selectCount reaches 0. With nothing
     * selected it only shows a toast.
     */
    private void copySelectImage() {
        if (selectCount > 0) {
            progressDialog.show();
            final Activity activity = getActivity();
            new Thread() {
                public void run() {
                    for (int i = 0; i < mList.size() && selectCount > 0; i++) {
                        if (mList.get(i).isSelected) {
                            String targetPath = mList.get(i).filepath.replace(
                                    "RollupRec", "DCIM/Camera");
                            Utils.copyFile(mList.get(i).filepath, targetPath);
                            mList.get(i).isSelected = false;
                            selectCount--;
                            MediaScanner.getInstanc(mContext).scanFile(
                                    targetPath, null);
                        }
                    }
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            checkBox.setSelected(false);
                            if (imageAdp != null) {
                                imageAdp.notifyDataSetChanged();
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }.start();
        } else {
            Toast.makeText(
                    mContext,
                    getResources().getString(
                            MResource.getIdByName("R.string.string_no_item")),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For each selected image, removes its MediaStore row, the file and the list entry. The row is
     * matched on its exact path.
     */
    private void delSelectImage() {
        // The worker edits a copy of mList, so the adapter's list does not change mid-loop. The
        // result is written back into the same mList object on the UI thread, which keeps the
        // adapter's reference valid.
        if (selectCount > 0) {
            progressDialog.show();
            final Activity activity = getActivity();
            final ArrayList<Image> list = new ArrayList<Image>(mList);
            new Thread() {
                public void run() {
                    for (int i = 0; i < list.size() && selectCount > 0; i++) {
                        if (list.get(i).isSelected) {
                            String where = MediaStore.Images.Media.DATA
                                    + " = ?";
                            String[] whereArgs = {list.get(i).filepath};
                            activity
                                    .getContentResolver()
                                    .delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            where, whereArgs);
                            Utils.deleteFile(list.get(i).filepath);
                            list.remove(i);
                            selectCount--;
                            // Stepping back re-checks slot i, which now holds the next element:
                            // with selections at 2 and 3, removing 2 shifts the old 3 into 2, and
                            // i returns to 2.
                            i--;
                        }
                    }
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mList.clear();
                            mList.addAll(list);
                            checkBox.setSelected(false);
                            if (imageAdp != null) {
                                imageAdp.notifyDataSetChanged();
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }.start();
        } else {
            Toast.makeText(
                    mContext,
                    getResources().getString(
                            MResource.getIdByName("R.string.string_no_item")),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getIdByName("R.id.frag_pic_button_all")) {
            if (isSelectAll) {
                isSelectAll = false;
                selectCount = 0;
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).isSelected = false;
                }
                updateVisibleItem(true);
                checkBox.setSelected(false);
            } else {
                isSelectAll = true;
                selectCount = mList.size();
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).isSelected = true;
                }
                updateVisibleItem(true);
                checkBox.setSelected(true);
            }
        } else if (v.getId() == MResource
                .getIdByName("R.id.frag_pic_button_copy")) {
            copySelectImage();
        } else if (v.getId() == MResource
                .getIdByName("R.id.frag_pic_button_del")) {
            delSelectImage();
        } else if (v.getId() == MResource
                .getIdByName("R.id.frag_pic_button_cancel")) {
            picEdit();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        ((MainFragmentActivity) getActivity()).changePicEditStatus();
        return true;
    }

    /**
     * doInBackground reloads through initData off the UI thread. The returned array only marks
     * that mList existed and is not read by onPostExecute, which refreshes the grid and ends the
     * pull-to-refresh spinner.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            String[] mStrings = null;
            if (mList != null) {
                initData();
                mStrings = new String[mList.size()];
            }
            return mStrings;
        }

        @Override
        protected void onPostExecute(String[] result) {
            imageAdp.notifyDataSetChanged();
            // Call onRefreshComplete when the list has been refreshed.
            gridView.onRefreshComplete();
        }
    }

}
