/*
 * Shows a list of image URLs or local paths as swipeable full-screen pages with a "current/total"
 * counter. The static launcher puts the list and a start position into the intent, and onCreate
 * copies the list and hands the count to the inner pager adapter. Each page the adapter inflates
 * is filled by setImageBitmap: web addresses load through the shared ImageLoader while the
 * progress bar is visible, and anything else is decoded as a local file. Selecting a page rewrites
 * the counter, and tapping any page closes the screen.
 */
package com.zendeza.app.customer.ui.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.makeapp.android.util.BitmapUtil;
import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.javase.lang.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.ui.photo.zoom.PhotoView;
import com.zendeza.app.customer.ui.photo.zoom.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 这个是用于进行图片浏览时的界面
 */
public class ImageWebPreviewActivity extends Activity implements ViewPager.OnPageChangeListener {
    /**
     * Request code that the launcher passes to startActivityForResult, so the caller can match
     * this screen's return in onActivityResult.
     */
    public static final int REQUEST_CODE_PHOTO_SCAN = 100;

    /**
     * Filled once in onCreate from the "urls" extra and only read after that; page positions index
     * straight into it.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    /**
     * Overwritten by every instantiateItem call, so it holds the most recently inflated page,
     * which may not be the visible one.
     */
    private PhotoView imageView;
    /**
     * Cached size of urls; it is both the adapter's page count and the denominator of the counter
     * text.
     */
    private int length = 0;
    /**
     * The image loader callbacks read this field, so it has to be assigned before any load starts.
     */
    private ProgressBar pb;

    /**
     * The extras use the "position" and "urls" keys that onCreate reads back.
     */
    public static void startActivity(Activity activity, int position, ArrayList<String> urls) {
        Intent intent = new Intent(activity, ImageWebPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putStringArrayList("urls", urls);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, REQUEST_CODE_PHOTO_SCAN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_activity_photoscan);
        // Without a "urls" extra, length stays 0, the pager has no pages and the counter reads
        // "1/0".
        if (getIntent().getStringArrayListExtra("urls") != null) {
            urls.addAll(getIntent().getStringArrayListExtra("urls"));
            length = urls.size();
        }
        TextViewUtil.setText(this, R.id.text,  "1/" +  length);
        ViewPagerFixed pager = (ViewPagerFixed) findViewById(R.id.view_pager);
        PagerAdapter adapter = new PagerAdapter();
        pager.setAdapter(adapter);
        // The listener is registered before the start position is applied, so page changes from
        // then on update the counter.
        pager.setOnPageChangeListener(this);
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));

        pb = (ProgressBar)findViewById(R.id.pb);
    }

    /**
     * Creates one page per URL on demand and uses the inflated page view itself as the key object
     * for that page.
     */
    class PagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This is true because instantiateItem returns the page view it added.
            return view == object;
        }

        @Override
        public int getCount() {
            return length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView from instantiateItem when the pager drops a page.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.msg_photoscan_item, null);

            imageView = (PhotoView) view.findViewById(R.id.iv_show1);

            setImageBitmap(position, imageView);

            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            return view;
        }
    }

    private void setImageBitmap(int position, PhotoView view) {
        String url = urls.get(position);
        if (!StringUtil.isInvalid(url)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(url, view, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        pb.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The progress bar is hidden on every end state (failure, completion or
                        // cancellation), so it never stays visible after a load.
                        pb.setVisibility(View.GONE);
                        ToastUtil.show(ImageWebPreviewActivity.this, "图片获取失败");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        pb.setVisibility(View.GONE);
                    }
                });
            } else {
                Bitmap bitmap = BitmapUtil.getThumbnails(url);
                view.setImageBitmap(bitmap);
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is zero-based. For example, the third of five pages (position 2) shows "3/5".
        TextViewUtil.setText(this, R.id.text, (position + 1) + "/" + length);
    }
}
