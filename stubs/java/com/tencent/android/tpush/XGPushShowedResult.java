// Stand-in for the Tencent XG push SDK's shown-notification result: read from the broadcast's extras.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult {
    private final String customContent;

    XGPushShowedResult(Intent intent) {
        customContent = intent.getStringExtra("customContent");
    }

    public String getCustomContent() {
        return customContent;
    }
}
