/*
 * Shows a fixed research text, taken from DataUtils.ResearchText and rendered from HTML, on the
 * forum intro layout. The back button closes the screen.
 */
package com.zendeza.app.customer.ui.forum;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ViewUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.utils.DataUtils;

public class ResearchTextActivity extends Activity {
    private ResearchTextActivity mActivity;
    private RelativeLayout rootLayout;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forum_intro);
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The intro layout is reused here, so its enter button and link are hidden, leaving only
        // the text and the back button visible.
        ViewUtil.setViewVisibility(mActivity, R.id.click_enter, View.GONE);
        ViewUtil.setViewVisibility(mActivity, R.id.tv_intro_link, View.GONE);
        TextViewUtil.setText(mActivity, R.id.tv_intro, Html.fromHtml(DataUtils.ResearchText));
        ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
