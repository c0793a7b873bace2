/*
 * Static helpers used across the app: version lookup, random numbers, re-login to the video
 * service, image display with server-relative urls, list height measuring, input checks and
 * filters, a double-click guard, keyboard hiding and the system crop intent. The only shared state
 * is the last click time, which isFastDoubleClick reads and writes.
 */
package com.zendeza.app.customer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.justalk.cloud.lemon.MtcApi;
import com.makeapp.android.util.PreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendeza.app.customer.api.RestClient;

import java.io.File;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MainUtils {
    /**
     * One timestamp for the whole app, so a click on any guarded button counts against the next
     * one.
     */
    private static long lastClickTime;

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 0 到 n-1 的随机数
     */
    public static int getRandom(int n) {
        // nextInt throws IllegalArgumentException when n is zero or negative.
        return new Random().nextInt(n);
    }

    /**
     * 用保存的账号重新登录视频服务
     */
    public static void LoginJustalk(Activity activity) {
        String mUserName = PreferencesUtil.getString(activity, "mUserName");
        String mPassword = PreferencesUtil.getString(activity, "mPassword");
        JSONObject param = new JSONObject();
        try {
            param.put("key_server_address", "sudp:203.0.113.1:9851;sudp:203.0.113.2:9851");
            param.put("key_password", mPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logout runs before login, so an existing session is ended before the new one starts.
        MtcApi.logout();
        MtcApi.login(mUserName, param);
    }

    public static void showImage(String url, ImageView imageView) {
        // All overloads resolve the url through getImageUrl first, so relative paths work too.
        ImageLoader.getInstance().displayImage(getImageUrl(url), imageView);
    }

    public static void showImage(String url, View parent, int id) {
        showImage(url, (ImageView) parent.findViewById(id));
    }

    public static void showImage(String url, Activity activity, int id) {
        showImage(url, (ImageView) activity.findViewById(id));
    }

    /**
     * 相对地址补上服务器域名
     */
    public static String getImageUrl(String url) {
        if (!isValid(url) || url.startsWith("http")) {
            return url;
        }
        // Exactly one slash joins domain and path: "img/a.jpg" and "/img/a.jpg" both become domain
        // + "/img/a.jpg". Null, blank and anything starting with http, including https, come back
        // unchanged.
        return RestClient.domain + (url.startsWith("/") ? "" : "/") + url;
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: three rows of 100 with 2-pixel dividers give 300 + 2 * 2
        // = 304.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static boolean isValid(String s) {
        // Null, empty and whitespace-only strings are all invalid.
        return s != null && s.trim().length() > 0;
    }

    /**
     * 两次点击间隔小于 500 毫秒时返回 true
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < 500;
        // The time is stored on every call, even a fast one: calls at 0, 300 and 900 ms give false
        // (with nothing before them), true, then false.
        lastClickTime = time;
        return fast;
    }

    public static boolean isPhoneNumber(String number) {
        // Eleven digits: a 1, then a digit from 3 to 9, then nine more digits; matches requires
        // the whole string to fit.
        return number != null && number.matches("1[3-9]\\d{9}");
    }

    /**
     * 过滤表情符号
     */
    public static InputFilter emojiFilter() {
        return new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // Surrogate halves cover every character outside the Basic Multilingual Plane,
                    // where most emoji sit; OTHER_SYMBOL removes symbol characters inside it.
                    if (!Character.isSurrogate(c) && Character.getType(c) != Character.OTHER_SYMBOL) {
                        sb.append(c);
                    }
                }
                // Returning null tells the EditText to keep the input as typed; the filtered text
                // is used only when something was dropped.
                return sb.length() == end - start ? null : sb;
            }
        };
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 裁剪图片，结果写入 outFile，返回码 259
     */
    public static void startPhotoCrop(Activity activity, Uri uri, int width, int height, File outFile) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false, the cropped image is written to outFile through EXTRA_OUTPUT
        // rather than returned in the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, 259);
    }
}
