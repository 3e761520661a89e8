/*
 * Hosts two tabs for one lock device, one to create interim passwords and one listing their
 * history, in a ViewPager tied to a tab strip. onCreate reads the device id and type from the
 * launching intent and hands them to each fragment obtained through its getInstance, which is also
 * what the pager adapter returns as pages. Moving to the history tab shows the clear icon and asks
 * the history fragment to refresh, and tapping that icon calls the ClearCallback registered last.
 * Tab text colours are set once with tab 0 selected and restyled on every page change.
 */
package com.peldarel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixroto.activity.R;
import com.ixroto.util.MyLog;
import com.smarthome.view.PagerSlidingTabStrip;

public class LockInterimPwActivity extends FragmentActivity {

    private static final String TAG = "LockInterimPwActivity";

    private ImageView image_lock_interim_back;
    private ImageView image_lock_interim_clear;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewpager_interim;

    private String[] titles;
    private int deviceId;
    private String deviceType;

    /**
     * Registered from outside through setClearCallback; the clear icon calls it with no check, so
     * a callback has to be set before that icon is tapped.
     */
    public ClearCallback clearCallback;

    public void setClearCallback(ClearCallback clearCallback) {
        this.clearCallback = clearCallback;
    }

    public interface ClearCallback{
        void clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ADJUST_PAN pans the window to keep the focused input visible instead of resizing the
        // layout when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.activity_lock_interim_pw);
        // initData runs before initView because the adapter reads titles and the fragments need
        // the device id and type before the pager shows them.
        initData();
        initView();
    }

    private void initData() {

        // The launching intent has to carry extras with an int "id" and a String "deviceType"; a
        // missing "id" reads as 0.
        deviceId = getIntent().getExtras().getInt("id");
        deviceType = getIntent().getExtras().getString("deviceType");


        // The values reach the pages through whatever getInstance returns, the same call
        // MyPagerAdapter.getItem uses to supply each page.
        SetingInterimPwFragment.getInstance().setDeviceId(deviceId);
        SetingInterimPwFragment.getInstance().setDeviceType(deviceType);

        HistoryInterimPwFragment.getInstance().setDeviceId(deviceId);
        HistoryInterimPwFragment.getInstance().setDeviceType(deviceType);

        // Two titles indexed by page position, matching getCount.
        titles = new String[2];
        titles[0] = getString(R.string.str_lock_interim_tab_craete);
        titles[1] = getString(R.string.str_lock_interim_tab_history);

    }

    private void initView() {

        image_lock_interim_back = (ImageView) findViewById(R.id.image_lock_interim_back);
        image_lock_interim_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        image_lock_interim_clear = (ImageView) findViewById(R.id.image_lock_interim_clear);
        image_lock_interim_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCallback.clear();
            }
        });

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
        viewpager_interim = (ViewPager) findViewById(R.id.viewpager_interim);

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        viewpager_interim.setAdapter(adapter);
        viewpager_interim.setCurrentItem(0);

        tabStrip.setViewPager(viewpager_interim);
        // setShouldExpand spreads the tabs across the strip's full width.
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorColorResource(R.color.tabhost_text_select);
        tabStrip.setIndicatorHeight(5);

        // Runs after setViewPager because it walks the tab views the strip built from the pager's
        // titles.
        initTextStyle();

        viewpager_interim.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the history page at position 1 shows the clear icon; INVISIBLE keeps its
                // space, so the header does not shift.
                if (position == 1) {
                    LockInterimPwActivity.this.image_lock_interim_clear.setVisibility(View.VISIBLE);
                    HistoryInterimPwFragment.getInstance().notifyDataSetChanged();
                }else {
                    LockInterimPwActivity.this.image_lock_interim_clear.setVisibility(View.INVISIBLE);
                }
                updateTextStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTextStyle() {
        // Takes the strip's first child as the LinearLayout holding one TextView per tab; both
        // styling methods cast each child to TextView.
        LinearLayout linearLayout = (LinearLayout)tabStrip.getChildAt(0);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            TextView textView = (TextView) linearLayout.getChildAt(i);
            if (i == 0) {
                textView.setTextSize(18);
                textView.setTextColor(this.getResources().getColor(R.color.tabhost_text_select));
            } else {
                textView.setTextSize(18);
                textView.setTextColor(this.getResources().getColor(R.color.tv_color_black));
            }

        }
    }

    private void updateTextStyle(int checkItem) {

        LinearLayout linearLayout = (LinearLayout)tabStrip.getChildAt(0);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {

            TextView textView = (TextView) linearLayout.getChildAt(i);
            // Both branches set size 18, so only the colour marks the selected tab; for checkItem
            // 1 the second tab gets the selected colour and the first turns black.
            if (checkItem == i) {
                textView.setTextSize(18);
                textView.setTextColor(this.getResources().getColor(R.color.tabhost_text_select));
            } else {
                textView.setTextSize(18);
                textView.setTextColor(this.getResources().getColor(R.color.tv_color_black));
            }

        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return SetingInterimPwFragment.getInstance();
            } else if (position == 1) {
                return HistoryInterimPwFragment.getInstance();
            }
            // Positions other than 0 and 1 return null; getCount keeps the pager to those two.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default result, so existing page fragments stay in place when the adapter
            // is notified of changes.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request and result codes, then lets FragmentActivity dispatch the result, which
        // routes results of requests started by its fragments back to them.
        MyLog.d(TAG,"this is LockInterimPwActivity onActivityResult " + requestCode + "   " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
