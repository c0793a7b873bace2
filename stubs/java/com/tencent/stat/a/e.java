// Stand-in for the Tencent MTA statistics SDK's event base class: plain, written from its subclass b's calls.
package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.StatSpecifyReportedInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class e {
    public e(Context context, int eventId, StatSpecifyReportedInfo info) {
    }

    /** The event's kind. */
    public abstract f a();

    /** Writes the event's own fields into the JSON; true when it did. */
    public abstract boolean a(JSONObject jsonObject) throws JSONException;
}
