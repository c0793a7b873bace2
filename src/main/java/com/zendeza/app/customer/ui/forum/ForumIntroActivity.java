/*
 * Shows a forum introduction built from two HTML strings held in DataUtils. It offers three
 * actions: close the screen, enter zone 1 directly through MessageListActivity with a fixed zone
 * title, or open ResearchTextActivity from the link text.
 */
package com.zendeza.app.customer.ui.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.makeapp.android.util.TextViewUtil;
import com.makeapp.android.util.ViewUtil;
import com.zendeza.app.customer.R;
import com.zendeza.app.customer.utils.DataUtils;

public class ForumIntroActivity extends Activity {
    /**
     * Holds this activity so the anonymous listeners can pass it as a Context, where a bare this
     * would mean the listener.
     */
    private ForumIntroActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forum_intro);
        super.onCreate(savedInstanceState);
        mActivity = this;

        // Html.fromHtml turns the stored markup into styled text before it is set on the view.
        TextViewUtil.setText(mActivity, R.id.tv_intro, Html.fromHtml(DataUtils.ForumIntroText));
        TextViewUtil.setText(mActivity, R.id.tv_intro_link, Html.fromHtml(DataUtils.ForumIntroLink));

        ViewUtil.setViewOnClickListener(mActivity, R.id.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭展示
                finish();
            }
        });
        // Skips the zone list and opens zone id 1 with its title given inline.
        ViewUtil.setViewOnClickListener(mActivity, R.id.click_enter, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转某个分区
                MessageListActivity.startActivity(mActivity, 1, "研究中心专家论坛");
            }
        });

        // The whole link text view acts as the link, so a tap anywhere on it opens the article
        // screen.
        ViewUtil.setViewOnClickListener(mActivity, R.id.tv_intro_link, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转研究文章
                startActivity(new Intent(mActivity, ResearchTextActivity.class));
            }
        });
    }
}
