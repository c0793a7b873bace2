/*
 * Runs a screen of picture grids, one per category in typeNameEn. Each grid shows three kinds of
 * cell in order: the category's uploaded pictures (maps kept in the static originalMap under the
 * category name plus "Items"), then pictures still uploading (ImageItems in the static
 * typeImageItemsMap), then one add cell. A subclass must fill typeNameEn, typeNameCh, originalMap
 * and parentView, and allocate typeGridViews and typeAdapters with at least as many slots; it then
 * calls initBase and initGridViews. Tapping the add cell opens the camera-or-photo popup, and the
 * result comes back through onActivityResult into the category held in curTypeNum, where
 * UploadAllImageItem starts one UploadImageTask per new picture. Each successful upload moves its
 * picture from the pending list into originalMap, and the back key runs reset, which tears the
 * shared state down.
 */
package com.zendeza.app.customer.ui.photo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeapp.android.util.BitmapUtil;
import com.makeapp.android.util.ToastUtil;
import com.makeapp.javase.http.HttpException;
import com.makeapp.javase.http.HttpParams;
import com.makeapp.javase.json.JSONObjectMap;
import com.makeapp.javase.lang.StringUtil;
import com.makeapp.javase.util.CollectionUtil;
import com.makeapp.javase.util.MapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.ui.BaseAsyncTask;
import com.zendeza.app.customer.ui.photo.util.Bimp;
import com.zendeza.app.customer.ui.photo.util.ImageItem;
import com.zendeza.app.customer.ui.photo.util.PublicWay;
import com.zendeza.app.customer.ui.photo.util.Res;
import com.zendeza.app.customer.utils.DialogUtils;
import com.zendeza.app.customer.utils.ImageUtils;
import com.zendeza.app.customer.utils.MainUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页图 实现类
 */
public class ImageGridBaseActivity extends Activity {

    /**
     * Log tag for the debug output; it is public, so subclasses may replace it.
     */
    public String TAG = "Activity";
    /**
     * Request codes compared in onActivityResult; only TAKE_CAMERA and TAKE_PICTURE have a branch
     * there.
     */
    private static final int TAKE_CAMERA = 1;
    private static final int TAKE_PICTURE = 2;
    private static final int TAKE_CAMERA_CROP = 3;

    /**
     * Set to this in onCreate, so inner listeners, adapters and tasks can use it as the Context.
     */
    public ImageGridBaseActivity mActivity;

    /**
     * Static and shared by every instance: maps each key typeNameEn[i] + "Items" to that
     * category's list of uploaded picture maps ("url", "thumbUrl", ...). It must be set before any
     * grid is built, since getOriginallList reads it with no null check.
     */
    public static Map originalMap;
    /**
     * One grid per category, indexed like typeNameEn; the subclass must allocate the array because
     * initGridViews only fills its slots.
     */
    public GridView[] typeGridViews;
    //类型 英文
    public String[] typeNameEn;
    //类型 中文
    public String[] typeNameCh;
    //图片列表
    public static HashMap<String, ArrayList<ImageItem>> typeImageItemsMap = new HashMap();

    /**
     * When zero, each upload item records its category, and, with isCreate false, the item is
     * built as a JSONObjectMap in UploadImageTask.
     */
    public int parentTag;
    /**
     * The photo popup is shown at the bottom of this view, so it must be set before the add cell
     * is tapped.
     */
    public View parentView;
    /**
     * Built in initBase; its content view must contain R.id.ll_popup, which onItemClick animates.
     */
    public PopupWindow pop = null;
    /**
     * One adapter per category; UploadAllImageItem replaces them, and upload tasks and delete
     * clicks refresh them.
     */
    public GridAdapter[] typeAdapters; //图片适配

    /**
     * The category that the next camera or picker result and UploadAllImageItem work on. The last
     * grid tap sets it, and initGridViews leaves it at the last index.
     */
    public int curTypeNum = 0;
    /**
     * Static: every ImageItem handed to an UploadImageTask. It is used both to skip re-uploading
     * an item and to find the bitmaps that reset recycles.
     */
    public static ArrayList<ImageItem> recycleBitmaps = new ArrayList<ImageItem>();

    /**
     * UploadImageTask reads this together with parentTag to choose the map type for a new upload
     * item.
     */
    public boolean isCreate = true;

    /**
     * original hash
     */
    public List<Map> getOriginallList(int curMedicalTypeNum) {
        // Reads originalMap under typeNameEn[index] + "Items". A list that CollectionUtil calls
        // invalid yields a new empty list that is not stored in the map, so callers that change it
        // must copy it and put it back.
        List<Map> list = (List) originalMap.get(typeNameEn[curMedicalTypeNum] + "Items");
        if (CollectionUtil.isInvalid(list)) {
            list = new ArrayList();
        }
        return list;
    }

    /**
     * image list
     */
    public ArrayList<ImageItem> getImageList(int curMedicalTypeNum) {
        // Pending pictures of the category; this is null until initGridViews creates the
        // category's list, and null again after reset.
        return typeImageItemsMap.get(typeNameEn[curMedicalTypeNum]);
    }

    /**
     * get GridView params
     */
    public LinearLayout.LayoutParams getGridViewParam(int curMedicalTypeNum) {
        List list = getOriginallList(curMedicalTypeNum);
        // Rows needed at five cells per row for uploaded plus pending pictures, with room for the
        // add cell: 4 uploaded and 3 pending give 7 / 5 + 1 = 2 rows, and 4 in all give 1 row of
        // five cells, add cell included. Each row is a cell side plus 20 for the vertical spacing.
        int row = (typeImageItemsMap.get(typeNameEn[curMedicalTypeNum]).size() + list.size()) / 5 + 1;
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, (getImageItemWidth() + 20) * row);
        gridParams.setMargins(10, 5, 10, 5);
        return gridParams;
    }

    /**
     * get image item width & height
     */
    public int getImageItemWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Cell side for five columns: the screen width less 20 for the grid margins and 80 for
        // four column gaps, divided by 5. On a 1080-pixel-wide screen that is (1080 - 100) / 5 =
        // 196.
        return (screenWidth - 80 - 20) / 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    /**
     * 初始化父类
     */
    public void initBase() {
        Res.init(this);
        // Empties PublicWay.activityList, the list of activities that the back key finishes in
        // onKeyDown.
        PublicWay.activityList.clear();
        //照片选择录像提示框
        pop = DialogUtils.initPhotoOrCameraDialog(mActivity);
    }

    /**
     * gridview setting
     */
    public void initGridViews(LinearLayout contentView) {
        Log.d(TAG, "initGridViews");
        // For each category in order, builds a vertical block of divider, Chinese title and grid,
        // and creates a new empty pending list; any list already stored under that name is
        // replaced.
        for (int i = 0; i < typeNameEn.length; i++) {
            // k freezes the loop index for the click listener, which sets curTypeNum from it on
            // each tap.
            final int k = i;
            // curTypeNum follows the loop so that getGridViewParam and the adapter work on this
            // category.
            curTypeNum = i;
            typeImageItemsMap.put(typeNameEn[i], new ArrayList<ImageItem>());

            //line
            LinearLayout ll = new LinearLayout(this);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentView.setLayoutParams(llParams);
            llParams.topMargin = 10;
            ll.setOrientation(LinearLayout.VERTICAL);
            contentView.addView(ll, llParams);


            ImageView lv = new ImageView(this);
            lv.setImageResource(R.drawable.line_crosswise);
            ll.addView(lv, llParams);


            TextView tv = new TextView(this);
            tv.setText(typeNameCh[i]);
            tv.setTextColor(getResources().getColor(R.color.home_text_normal));
            tv.setTextSize(15);
            tv.setPadding(10, 8, 8, 0);
            ll.addView(tv, llParams);


            //各类图片展示区域
            GridView gv = new GridView(this);
            typeGridViews[i] = gv;
            gv.setTag(Integer.valueOf(i));
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv.setGravity(Gravity.CENTER); // 居中显示
            gv.setNumColumns(5);
            gv.setVerticalSpacing(20);
            gv.setHorizontalSpacing(20);
            // The height is fixed from the current item counts; UploadAllImageItem recomputes it
            // when pictures are added.
            ll.addView(gv, getGridViewParam(curTypeNum));

            // The adapter holds the same list object as typeImageItemsMap, so additions and
            // removals there show after notifyDataSetChanged.
            typeAdapters[i] = new GridAdapter(mActivity, typeImageItemsMap.get(typeNameEn[i]), curTypeNum);
            gv.setAdapter(typeAdapters[i]);


            //gridview item click listener
            gv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MainUtils.hideSoftKeyboard(mActivity);
                    curTypeNum = k;
                    // Copies the category's pending pictures into Bimp.tempSelectBitmap, so its
                    // size equals the pending count and the add-cell test below matches this
                    // grid's last position.
                    Bimp.tempSelectBitmap.clear();
                    for (ImageItem mItem : typeImageItemsMap.get(typeNameEn[curTypeNum])) {
                        Bimp.tempSelectBitmap.add(mItem);
                    }
                    Log.d(TAG, "curTypeNum==" + curTypeNum);
                    List<Map> list = getOriginallList(curTypeNum);
                    // An uploaded picture was tapped: preview all of this category's uploaded
                    // pictures from the tapped one, taking "url" or, when that is invalid,
                    // "thumbUrl".
                    if (position < list.size()) {
                        ArrayList<String> urls = new ArrayList();
                        for (Map mMap : list) {
                            String url = MapUtil.getString(mMap, "url");
                            if (StringUtil.isInvalid(url)) {
                                url = MapUtil.getString(mMap, "thumbUrl");
                            }
                            url = MainUtils.getImageUrl(url);
                            urls.add(url);
                        }
                        ImageWebPreviewActivity.startActivity(mActivity, position, urls);
                    }
                    // The last cell is the add cell, e.g. position 5 with 2 uploaded and 3
                    // pending; the popup slides in at the bottom of parentView. A tap on a pending
                    // picture matches neither branch.
                    if (position == Bimp.tempSelectBitmap.size() + list.size()) {
                        LinearLayout popupLinearyLayout = (LinearLayout) pop.getContentView().findViewById(R.id.ll_popup);
                        popupLinearyLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.activity_translate_in));
                        pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    }

                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The current category's pending list is emptied for every result, whatever the
        // resultCode; the branches below refill it.
        if (typeImageItemsMap != null && typeImageItemsMap.get(typeNameEn[curTypeNum]) != null) {
            typeImageItemsMap.get(typeNameEn[curTypeNum]).clear();
        }

        switch (requestCode) {

            case TAKE_CAMERA:
                // Requires RESULT_OK and a selection below PublicWay.num. The photo is read back
                // from temp.jpg in the external storage root, so after this branch the pending
                // list holds only the new photo.
                if (Bimp.tempSelectBitmap.size() < PublicWay.num && resultCode == Activity.RESULT_OK) {
                    String tempUrl = Environment.getExternalStorageDirectory() + "/temp.jpg";
                    Bitmap bm = ImageUtils.getBitmapFromFile(new File(tempUrl), 700, 700);
                    ImageItem takePhoto = new ImageItem();
                    takePhoto.setBitmap(bm);
                    takePhoto.setImagePath(tempUrl);
                    takePhoto.setFinish(false);
                    typeImageItemsMap.get(typeNameEn[curTypeNum]).add(takePhoto);
                    UploadAllImageItem(); //上传图片
                }
                break;
            case TAKE_PICTURE:
                // Refills the pending list from the picker's selection, which onItemClick seeded
                // with the pending items, resizing each bitmap through BitmapUtil with 700. This
                // runs whatever the resultCode, and items still uploading return here and are
                // skipped below.
                for (ImageItem mItem : Bimp.tempSelectBitmap) {
                    mItem.setBitmap(BitmapUtil.resizeBitmap(mItem.getBitmap(), 700));
                    mItem.setFinish(false);
                    typeImageItemsMap.get(typeNameEn[curTypeNum]).add(mItem);
                }
                UploadAllImageItem(); //上传图片
                break;
        }
    }

    /**
     * 上传图片
     */
    public void UploadAllImageItem() {
        // The grid height is recomputed first because the pending count has changed.
        typeGridViews[curTypeNum].setLayoutParams(getGridViewParam(curTypeNum));

        for (ImageItem mImageItem : typeImageItemsMap.get(typeNameEn[curTypeNum])) {
            // a picture still uploading from an earlier pick (listed when its upload started) is not sent again
            if (recycleBitmaps.contains(mImageItem)) {
                continue;
            }
            recycleBitmaps.add(mImageItem);
            new UploadImageTask(mImageItem, curTypeNum).execute();
        }

        // A new adapter over the same pending list redraws the grid with the new items and their
        // progress bars.
        typeAdapters[curTypeNum] = new GridAdapter(mActivity, typeImageItemsMap.get(typeNameEn[curTypeNum]), curTypeNum);
        typeGridViews[curTypeNum].setAdapter(typeAdapters[curTypeNum]);


        List list = getOriginallList(curTypeNum);
        ArrayList addList = typeImageItemsMap.get(typeNameEn[curTypeNum]);
        // Prints the counts for debugging only.
        System.out.println("list==" + list + ",addList==" + addList.size());

    }


    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes every activity in PublicWay.activityList, then reset finishes this one;
        // returning true stops the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            for (int i = 0; i < PublicWay.activityList.size(); i++) {
                if (null != PublicWay.activityList.get(i)) {
                    PublicWay.activityList.get(i).finish();
                }
            }
            reset();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 变量重置
     */
    public void reset() {
        // Clears the shared selection and then swaps in a new list, so any holder of the old list
        // sees it empty.
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmap = new ArrayList<ImageItem>();
        // Drops each category's pending list; getImageList returns null for it until initGridViews
        // runs again.
        for (String aTypeNameEn : typeNameEn) {
            typeImageItemsMap.remove(aTypeNameEn);
        }
        Bimp.max = 0;

        // Recycles every listed upload bitmap that is not yet recycled, including bitmaps still
        // shown in the grids, so this must stay just before finish.
        for (ImageItem item : recycleBitmaps) {
            Bitmap bmp = item.getBitmap();
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
                System.gc();
            }
        }

        finish();
    }


    /**
     * Adapter for one category's grid: uploaded pictures from originalMap first, then the pending
     * items, then one add cell. It shares the pending list with typeImageItemsMap and reads
     * originalMap afresh on each call, so its counts follow both after notifyDataSetChanged.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ImageItem> imageItemList;
        private int curMedicalTypeNum;

        public GridAdapter(Context context, ArrayList<ImageItem> imageItemList, int curMedicalTypeNum) {
            inflater = LayoutInflater.from(context);
            this.imageItemList = imageItemList;
            this.curMedicalTypeNum = curMedicalTypeNum;
        }

        @Override
        public int getCount() {
            List list = getOriginallList(curMedicalTypeNum);
            // The extra cell is the add icon, so 2 uploaded and 3 pending give 6 cells.
            return (imageItemList.size() + list.size()) + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Each cell is inflated once and reused through the ViewHolder in its tag; the image
            // gets a square side of getImageItemWidth on inflation.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.plugin_camera_item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grid_image);
                holder.delete = (ImageView) convertView.findViewById(R.id.item_grid_delete);
                // The category goes into tag0 only once, because a recycled cell stays in this
                // adapter's grid.
                holder.delete.setTag(R.id.tag0, curMedicalTypeNum);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_grid_pb);

                holder.image.setLayoutParams(new RelativeLayout.LayoutParams(getImageItemWidth(), getImageItemWidth()));

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // set on every bind: a reused cell may show another position
            holder.delete.setTag(R.id.tag1, position);


            List<Map> list = getOriginallList(curMedicalTypeNum);
            // Positions below the uploaded count show the uploaded thumbnail through ImageLoader,
            // and only these cells show the delete button.
            if (position < list.size()) {

                //original images
                String thumbUrl = MapUtil.getString(list.get(position), "thumbUrl");
                System.out.println("thumbUrl==" + thumbUrl);
                if (StringUtil.isValid(thumbUrl)) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(MainUtils.getImageUrl(thumbUrl), holder.image);
                }
                // Alpha and progress are reset because a reused cell may have shown a pending
                // picture.
                holder.image.setAlpha(255);
                holder.progressBar.setVisibility(View.GONE);
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                // add picture icon
                if (position == imageItemList.size() + list.size()) {
                    // The add icon is decoded from resources on every bind.
                    holder.image.setImageBitmap(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.icon_addpic_unfocused));
                    holder.progressBar.setVisibility(View.GONE);
                    System.out.println("icon_addpic_unfocused position==" + position);
                } else {
                    // A pending picture sits past the uploaded ones, e.g. position 3 with 2
                    // uploaded is pending item 1. An unfinished item draws at alpha 50 with its
                    // progress bar shown.
                    int i = position - list.size();
                    holder.image.setImageBitmap(imageItemList.get(i).getBitmap());
                    boolean isFinish = imageItemList.get(i).isFinish;
                    int alpha = isFinish ? 255 : 50;
                    System.out.println("alpha==" + alpha);
                    holder.image.setAlpha(alpha);
                    holder.progressBar.setVisibility(isFinish ? View.GONE : View.VISIBLE);
                }
                // Pending pictures and the add cell have no delete button.
                holder.delete.setVisibility(View.GONE);
            }

            // A new listener is set on each bind; it reads the category and position from the tags
            // rather than capturing them.
            holder.delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the tapped uploaded item from a copy of the list, puts the copy back
                    // under the same key, and refreshes that category's grid; the grid height is
                    // not recomputed.
                    int group = (Integer) view.getTag(R.id.tag0);
                    int index = (Integer) view.getTag(R.id.tag1);
                    List list = getOriginallList(group);
                    ArrayList arrayList = new ArrayList(list);
                    arrayList.remove(index);
                    System.out.println("group==" + group + ",index==" + index);
                    System.out.println("arrayList==" + arrayList);
                    originalMap.put(typeNameEn[group] + "Items", arrayList);

                    typeAdapters[group].notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public ImageView delete;
            public ProgressBar progressBar;
        }

        /**
         * Bound to the looper of the thread that builds the adapter; message 1 from the thread in
         * update refreshes this category's adapter there.
         */
        public Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        typeAdapters[curMedicalTypeNum].notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Starts a thread that raises the shared Bimp.max by one per pass until it equals the
         * pending count, then posts message 1. From max 0 with 3 pending it makes three
         * increments; reset sets max back to 0.
         */
        public void update() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        if (Bimp.max == imageItemList.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            Bimp.max += 1;
                        }
                    }
                }
            }).start();
        }

    }

    /**
     * Uploads one pending picture and, on success, moves it into the category's uploaded list in
     * originalMap. The category index is fixed at construction, so a later change to the
     * activity's curTypeNum does not redirect the result.
     */
    final class UploadImageTask extends BaseAsyncTask<String, String> {

        private ImageItem imageItem;
        private int curTypeNum;
        /**
         * A JPEG written in the background and deleted in onPostExecute.
         */
        private File tempFile = null;

        public UploadImageTask(ImageItem imageItem, int curMedicalTypeNum) {
            this.imageItem = imageItem;
            this.curTypeNum = curMedicalTypeNum;
        }

        @Override
        protected String doInBackground(String... strings) {
            String path = imageItem.getImagePath();
            // An item without a valid image path is not sent and ends as null, which onPostExecute
            // treats as a failure.
            if (StringUtil.isValid(path)) {
                try {
                    // The bitmap is re-encoded to a temp JPEG and posted as the multipart field
                    // "imageFile"; the response text becomes the result.
                    tempFile = File.createTempFile("temp", ".jpg");
                    BitmapUtil.saveBitmap2Jpeg(imageItem.getBitmap(), tempFile.getAbsolutePath());
                    System.out.println("tempFile size == " + (tempFile.length() / 1024) + " k");
                    HttpParams fileParam = new HttpParams();
                    fileParam.put("imageFile", tempFile);
                    return RestClient.getHttpClient().multipartPostGetText("http://api.app.example:8181/v1/image/uploadThumb.json", fileParam);
                } catch (IOException e) {
                    // IO or HTTP errors are only printed, and the task then returns null.
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                // The file is deleted before the finishing check, so it goes even when the result
                // is ignored.
                if (tempFile != null) {
                    tempFile.delete();
                }
                // the screen was left (reset) while this picture uploaded: its lists are gone
                if (isFinishing()) {
                    return;
                }

                System.out.println("result==" + result);
                // upload failed or was skipped: the picture leaves the grid and the user is told
                if (result == null) {
                    ToastUtil.show(mActivity, "图片上传失败");
                    typeImageItemsMap.get(typeNameEn[curTypeNum]).remove(imageItem);
                    typeAdapters[curTypeNum].notifyDataSetChanged();
                    return;
                }
                // The reply must carry "status", and getString throws JSONException when any read
                // key is missing, which is caught below with nothing changed. Only status 200 with
                // a valid "url" changes state; any other status leaves the picture pending with
                // its progress bar.
                JSONObject json = new JSONObject(result);
                String statusString = json.getString("status");
                if (StringUtil.isValid(statusString)) {
                    int status = Integer.parseInt(statusString);
                    if (status == 200) {
                        JSONObject data = (JSONObject) json.get("data");
                        String url = data.getString("url");
                        String fullUrl = data.getString("fullUrl");
                        String thumbUrl = data.getString("thumbUrl");
                        String thumbFullUrl = data.getString("thumbFullUrl");
                        String contentType = data.getString("contentType");

                        if (StringUtil.isValid(url)) {

                            Map item;

                            // The item is a JSONObjectMap only when parentTag is 0 and isCreate is
                            // false; otherwise it is a plain HashMap.
                            if (parentTag == 0 && !isCreate) {
                                item = new JSONObjectMap();
                            } else {
                                item = new HashMap();
                            }

                            // Only with parentTag 0 does the item record its category.
                            if (parentTag == 0) {
                                item.put("category", typeNameEn[curTypeNum]);
                            }
                            item.put("type", "image");
                            item.put("contentType", contentType);
                            item.put("thumbUrl", thumbUrl);
                            item.put("url", url);

                            System.out.println("item==" + item);

                            // Appends to a copy and stores it, because getOriginallList may return
                            // an empty list that the map does not hold; both branches store it
                            // under the same key.
                            List list = getOriginallList(curTypeNum);
                            ArrayList arrayList = new ArrayList(list);
                            arrayList.add(item);
                            System.out.println("arrayList==" + arrayList);
                            if (parentTag == 0) {
                                originalMap.put(typeNameEn[curTypeNum] + "Items", arrayList);
                            } else {
                                originalMap.put(typeNameEn[curTypeNum] + "Items", arrayList);
                            }

                            // The picture leaves the pending list as its uploaded entry is added,
                            // so the cell count and the grid height stay the same.
                            imageItem.setFinish(true);

                            typeImageItemsMap.get(typeNameEn[curTypeNum]).remove(imageItem);
                            System.out.println("typeImageItemsMap==" + typeImageItemsMap.get(typeNameEn[curTypeNum]));

                            typeAdapters[curTypeNum].notifyDataSetChanged();

                        }
                    }

                }
            } catch (
                    JSONException e
                    )

            {
                e.printStackTrace();
            }
        }
    }

}
