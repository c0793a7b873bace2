/*
 * Hosts four AppointmentFragment pages in a ViewPager under a row of four tabs, with an indicator
 * image that sits below the current tab. A tab click or a finished swipe updates currentIndex and
 * then moves the indicator to currentIndex × tabWidth, where tabWidth is the screen width split
 * four ways. Each fragment receives its own index as the "tag" argument so one fragment class can
 * serve all four tabs.
 */
package com.zendeza.app.customer.ui.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.makeapp.javase.util.DataUtil;
import com.zendeza.app.customer.R;

public class AppointmentActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{    
    /** 当前Tab页索引值 */
    private int currentIndex = 0;
	/** 总共Tab页索引值 */
    private int totalIndex = 4;
    
    /**
     * Puts the given int into the launch intent under "tag".
     */
    public static void startActivity(Context context,int tag){
    	context.startActivity(new Intent(context,AppointmentActivity.class).putExtra("tag", tag));
    }
    
    /** ViewPage */
    private ViewPager mViewPager;
    
    /** Tab高亮区指示器 */
    private ImageView mIvTabIndicator;
    
    /** 存放Fragment的数组 */
    private Fragment[] mFragments = new Fragment[totalIndex];
    
    /** Tab的宽度,根据屏幕宽度动态获取 */
	private int tabWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // init must run first because it assigns mViewPager, which is used just below.
        init();

        mFragments[0] = new AppointmentFragment();
        mFragments[1] = new AppointmentFragment();
        mFragments[2] = new AppointmentFragment();
        mFragments[3] = new AppointmentFragment();
 
        // The adapter only hands out the fragments built above; the page count follows the array
        // length (4).
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}
			@Override
			public int getCount() {
				return mFragments.length;
			}
        };
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(currentIndex);
        // Gives each fragment its position as the "tag" argument, e.g. the third page gets 2.
        for (int i = 0; i < mFragments.length; i++) {
        	setArguments(i);
		}
    }
 
    /**
     * Sets up the back button, the four tab containers, the indicator and the pager listener, then
     * sizes the indicator.
     */
    private void init() {
    	findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_tab0).setOnClickListener(this);
        findViewById(R.id.rl_tab1).setOnClickListener(this);
        findViewById(R.id.rl_tab2).setOnClickListener(this);
        findViewById(R.id.rl_tab3).setOnClickListener(this);
         
        mIvTabIndicator = (ImageView) findViewById(R.id.iv_indicator);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setOnPageChangeListener(this);
        
        setTabWidth();
    }
    
    /**
     * 设置tab高亮区指示器宽度
     */
    private void setTabWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        
        // Integer division drops the remainder: a 1080-pixel-wide screen gives 270 per tab, and
        // 1081 also gives 270.
        tabWidth = outMetrics.widthPixels / totalIndex;
        setTabIndicatorLeftMargin();
    }
    
    /**
     * 设置高亮区指示器左边距
     */
    private void setTabIndicatorLeftMargin() {
		// The cast requires the indicator's parent to be a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIvTabIndicator.getLayoutParams();
		lp.width = tabWidth;
		// The indicator's left edge is the tab index times the tab width, e.g. index 2 with
		// 270-pixel tabs gives 540.
		lp.leftMargin = currentIndex * tabWidth;
		mIvTabIndicator.setLayoutParams(lp);
	}
    
    /**
     * Tab点击监听事件
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
    	if(v.getId()==R.id.iv_back){
    		finish();
    		return;
    	}
        // Each tab view carries its index as its view tag, which is read here as an int.
        int tag = DataUtil.getInt(v.getTag());
        // Out-of-range tags are ignored, so a view without a valid index changes nothing.
        if (tag >= 0 && tag < totalIndex && mViewPager != null) {
            currentIndex = tag;
            setTabIndicatorLeftMargin();
            mViewPager.setCurrentItem(tag);
        }
    }
     
    /**
     * 页面滑动监听事件
     * position当前页面，及当前显示的Tab页面<br>
     * offset当前页面偏移的百分比<br>
     * offsetPixels当前页面偏移的像素位置
     * 
     * @param position
     * @param offset
     * @param offsetPixels
     */
    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /**
     * 页面滑动状态变化监听事件
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 当页面切换完成监听事件<br>
     * position当前显示的Tab页面
     */
    @Override
    public void onPageSelected(int position) {
    	// Keeps the indicator in step when the page changes by swiping rather than by a tab click.
    	currentIndex=position;
    	setTabIndicatorLeftMargin();
    }
    /**
     * Expects tag to be a valid index into mFragments (0 to 3).
     */
    public void setArguments(int tag){
    	Bundle arguments =new Bundle();
    	arguments.putInt("tag", tag);
    	mFragments[tag].setArguments(arguments);
    }
}
