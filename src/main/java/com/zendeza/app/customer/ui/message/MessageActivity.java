/*
 * Hosts a two-page message screen: a ViewPager shows appointment messages on page 0 and system
 * messages on page 1, switched by tapping a tab or by swiping. Unread counts passed in the
 * launching Intent appear as badges, and a page's badge is hidden once that page is selected.
 * currentIndex is shared by the click and page callbacks and sets the indicator bar's left margin,
 * and setTabWidth sizes that bar to half the screen width. init must run before the pager is used,
 * since it looks up the pager and indicator views.
 */
package com.zendeza.app.customer.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeapp.android.util.ViewUtil;
import com.makeapp.javase.util.DataUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.ui.MainActivity;

public class MessageActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Intent extra keys for the unread counts; a missing or non-positive value keeps the matching
     * badge hidden.
     */
    public static final String extra_message_count_user = "msg_count_user";
    public static final String extra_message_count_sys = "msg_count_sys";

    /**
     * Selected page, 0 or 1, kept in step with the pager by onClick and onPageSelected.
     */
    private int currentIndex = 0;
    private ViewPager mViewPager;
    /**
     * Both pages are created once in onCreate, and the adapter hands them out by index.
     */
    private Fragment[] mFragments = new Fragment[2];
    private ImageView mIvTabIndicator;
    /**
     * Half the display width in pixels; each tab and the indicator bar span this width.
     */
    private int tabWidth;
    private TextView sysMessageUnreadCount;
    private TextView userMessageUnreadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parenting_message);
        // init runs before the adapter is set because it assigns mViewPager; setting the adapter
        // first would dereference a null pager.
        init();
        mFragments[0] = new MessageAppointmentFragment();
        mFragments[1] = new MessageSystemFragment();
        FragmentStatePagerAdapter pagerAdaper = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }
        };

        mViewPager.setAdapter(pagerAdaper);
        mViewPager.setCurrentItem(currentIndex);

        // A second back control with id back also closes the screen, but unlike the hardware back
        // key it does not open MainActivity.
        ViewUtil.setViewOnClickListener(this, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_user_message).setOnClickListener(this);
        findViewById(R.id.ll_sys_message).setOnClickListener(this);

        userMessageUnreadCount = (TextView) findViewById(R.id.tv_user_message_count);
        sysMessageUnreadCount = (TextView) findViewById(R.id.tv_sys_message_count);

        mIvTabIndicator = (ImageView) findViewById(R.id.iv_indicator);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setOnPageChangeListener(this);

        setTabWidth();

        Intent intent = getIntent();
        int size = intent.getIntExtra(extra_message_count_user, 0);
        // Badges start hidden and are shown only for a count above zero: a count of 3 shows "3",
        // while 0 or a missing extra leaves the badge hidden.
        userMessageUnreadCount.setVisibility(View.GONE);
        if (size > 0) {
            userMessageUnreadCount.setText(String.valueOf(size));
            userMessageUnreadCount.setVisibility(View.VISIBLE);
        }
        size = intent.getIntExtra(extra_message_count_sys,0);

        sysMessageUnreadCount.setVisibility(View.GONE);
        if (size > 0) {
            sysMessageUnreadCount.setText(String.valueOf(size));
            sysMessageUnreadCount.setVisibility(View.VISIBLE);
        }
    }

    private void setTabWidth(){
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Example: a display 1080 pixels wide gives a tabWidth of 540.
        tabWidth = outMetrics.widthPixels / 2;
        setTabIndicatorLeftMargin();
        Log.e("MessageActivity", outMetrics.toString());
    }

    private void setTabIndicatorLeftMargin(){
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIvTabIndicator.getLayoutParams();
        lp.width = tabWidth;
        // Moves the indicator under the selected tab: index 1 with a tabWidth of 540 gives a left
        // margin of 540, and index 0 gives 0. The cast requires the indicator's parent to be a
        // LinearLayout.
        lp.leftMargin = currentIndex * tabWidth;
        mIvTabIndicator.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else {
            // Tab rows carry their page index as a view tag; only 0 or 1 switches pages, and any
            // other value is ignored.
            int tag = DataUtil.getInt(v.getTag());
            if (tag >= 0 && tag < 2 && mViewPager != null) {
                currentIndex = tag;
                setTabIndicatorLeftMargin();
                // When this changes the page, the pager also calls onPageSelected, which hides
                // that page's badge.
                mViewPager.setCurrentItem(tag);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        setTabIndicatorLeftMargin();
        // Page 0 holds appointment messages, so it pairs with the user badge, and page 1 with the
        // system badge. Nothing shows a badge again after it is hidden here.
        if (position == 0) {
            userMessageUnreadCount.setVisibility(View.GONE);
        } else {
            sysMessageUnreadCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key opens MainActivity and then closes this screen, and returning true
        // consumes the event; every other key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class)); // 跳入主页面
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
