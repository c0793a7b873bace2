/*
 * Shows a payment-method chooser and stores the app's version name in both version and url. Each
 * of its two buttons, btn_alipay and btn_weixin, logs which one was pressed when clicked and
 * builds an order number from a fixed digit prefix followed by MainUtils.getRandom(99).
 */
package com.zendeza.app.customer.ui.appointment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.makeapp.android.util.ViewUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.utils.MainUtils;

public class AppointmentPayActivity extends Activity implements View.OnClickListener {
    private AppointmentPayActivity mActivity;
    private String url = "";
    private String version;

    /**
     * Callers open this screen with an appointment id passed in the appointId extra.
     */
    public static void startActivity(Context context, int appointId) {
        context.startActivity(new Intent(context, AppointmentPayActivity.class).putExtra("appointId",appointId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_pay_select);
        setTitle("支付方式");

        mActivity = this;

        // versionName is read from this app's own package info; if the lookup throws
        // NameNotFoundException, the text "no version" is used instead.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "no version";
        }
        // url starts as an empty string, so after this line it equals the version text, for
        // example "1.0".
        url += version;

        ViewUtil.setViewOnClickListener(mActivity, R.id.btn_alipay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("btn_alipay");
                // The order number is the fixed prefix with the random value appended as text.
                String orderNo = "20150825" + MainUtils.getRandom(99);
            }
        });
        ViewUtil.setViewOnClickListener(mActivity, R.id.btn_weixin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("btn_weixin");
                String orderNo = "20150825" + MainUtils.getRandom(99);
            }
        });

    }

    @Override
    public void onClick(View v) {
    }

}
