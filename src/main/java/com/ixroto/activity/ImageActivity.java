/*
 * Shows a swipeable gallery of image files passed in by the launching Intent. initData reads a
 * list of Image entries and a start index, then attaches a ViewPager whose adapter inflates one
 * PhotoView per page and decodes that page's file scaled to the screen width. The title follows
 * the selected page's file path and scrolls as a marquee when it is too long. The imageView and
 * photoBitmap fields are shared by every page, so each new page overwrites them, and onDestroy
 * recycles whichever bitmap was decoded last.
 */
package com.ixroto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixroto.appllication.MainApplication;
import com.ixroto.util.MResource;
import com.ixroto.util.Utils;
import com.smarthome.bean.Image;
import com.smarthome.view.PageZoomAnimator;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片浏览界面
 */
public class ImageActivity extends BaseAppCompatActivity {
    /**
     * The title shows the path of the page currently selected in viewPager.
     */
    private TextView titletTextView = null;
    private Button backButton = null;
    private PhotoView imageView = null;
    private ViewPager viewPager = null;
    private ArrayList<Image> pathList;
    private int position;
    private Bitmap photoBitmap = null; // 原图bitmap

    /**
     * getCount reads pathList, which stays null until initData assigns it, so the adapter is
     * attached to the pager only after that assignment.
     */
    private PagerAdapter adapter = new PagerAdapter() {

        public int getCount() {
            return pathList.size();
        }

        public Object instantiateItem(ViewGroup container, int position) {
            // The layout id is looked up by name at runtime, and its root view is cast to
            // PhotoView, so that layout's root must be a PhotoView.
            int id = MResource.getIdByName("R.layout.image_adapter");
            // The view goes into the shared field because setBitmap draws into imageView instead
            // of taking the view as a parameter; the pager also builds neighbouring pages, so the
            // field ends up holding the most recently built page.
            imageView = (PhotoView) View.inflate(getApplicationContext(),id, null);
            //display the image
            setBitmap(pathList.get(position).filepath);
            container.addView(imageView);
            return imageView;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the view that instantiateItem returned, which is why isViewFromObject can
            // compare by identity.
            container.removeView((View) object);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addActivity(this);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("R.layout.activity_image");
        // initView has to run before initData, because initData writes to the title and the pager
        // that initView looks up.
        initView();
        initData();
        setOnClickListen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same broadcast goes out on every resume, so its receiver runs each time this screen
        // returns to the foreground.
        sendBroadcast(new Intent("com.ixroto.backservice.INIT_ANYCHAT_SDK"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getInstance().removeActivity(this);
        // The checks skip recycling when nothing was decoded or the bitmap was already recycled;
        // clearing the field drops the reference afterwards.
        if (photoBitmap != null) {
            if (!photoBitmap.isRecycled()) {
                photoBitmap.recycle();
            }
            photoBitmap = null;
        }
    }

    private void initView() {
        titletTextView = (TextView) findViewById("R.id.textview_title");
        backButton = (Button) findViewById("R.id.btn_history_title_back");
        viewPager = (ViewPager) findViewById("R.id.viewpager");
    }

    private void initData() {
        // getExtras() must be non-null and carry both keys; pathList must be non-null and position
        // must be a valid index, or get() throws.
        position = getIntent().getExtras().getInt("position");
        pathList = getIntent().getExtras().getParcelableArrayList("pathList");
        titletTextView.setText(pathList.get(position).filepath);
        titletTextView.setSingleLine(true);
        titletTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titletTextView.setHorizontallyScrolling(true);
        // A repeat limit of -1 makes the marquee scroll without end; the marquee only moves while
        // the view has focus, which is why requestFocus follows.
        titletTextView.setMarqueeRepeatLimit(-1);
        titletTextView.requestFocus();
        // setAdapter will call startupdate -->instantiateItem-->finishupdate
        viewPager.setAdapter(adapter);
        // The index is applied after setAdapter so it is checked against the adapter's page count.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int selected) {
                titletTextView.setText(pathList.get(selected).filepath);
            }
        });
        viewPager.setPageTransformer(true, new PageZoomAnimator()); //页面轮换缩放效果
    }

    private void setBitmap(String filePath) {

        titletTextView.setText(pathList.get(viewPager.getCurrentItem()).filepath);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();  //屏幕宽度
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // Scales the height to the screen width while keeping the aspect ratio; for example, a
        // 4000x3000 file on a 1080-wide screen gives 3000*1080/4000 = 810.
        int photoHeight = (opts.outHeight * screenWidth) / opts.outWidth;
        photoBitmap = Utils.getBitmapThumbnail(filePath, screenWidth, photoHeight);
        imageView.setImageBitmap(photoBitmap);
    }

    private void setOnClickListen() {

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                finish();
            }
        });
    }
}
