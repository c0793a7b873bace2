/*
 * Builds a custom-type statistics event. The constructor hands context, id and reporting info to e
 * and keeps prop in a.a. a(JSONObject) writes a.a, then a duration set through a(long) when it is
 * positive, then a.b, or a.c when a.b is null, after h() merges in the common key-value properties
 * fetched for a.a.
 */
package com.tencent.stat.a;

import android.content.Context;

import com.tencent.stat.StatServiceImpl;
import com.tencent.stat.StatSpecifyReportedInfo;

import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class b extends e {
    protected c a = new c();
    /**
     * -1 means no duration; a(JSONObject) skips any value that is not above zero.
     */
    private long m = -1;

    public b(Context context, int eventId, String prop, StatSpecifyReportedInfo info) {
        super(context, eventId, info);
        this.a.a = prop;
    }

    // 将该事件的公共键值属性合并进事件属性
    private void h() {
        if(a.a != null) {
            Properties prop = StatServiceImpl.getCommonKeyValueForKVEvent(a.a);
            if(prop == null || prop.size() <= 0) return;
            // An absent or empty a.c is replaced by the properties; otherwise each entry is added,
            // overwriting equal keys, and a failing put is only logged.
            if (this.a.c == null || this.a.c.length() == 0) {
                this.a.c = new JSONObject(prop);
            } else {
                for (Map.Entry<Object, Object> entry : prop.entrySet()) {
                    try {
                        this.a.c.put(entry.getKey().toString(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public f a() {
        return f.CUSTOM;
    }

    public void a(long duration) {
        this.m = duration;
    }

    @Override
    public boolean a(JSONObject jsonObject) throws JSONException {
        jsonObject.put("", a.a);
        if (m > 0) jsonObject.put("", m);
        if (a.b == null) {
            h();
            jsonObject.put("", a.c);
        } else {
            jsonObject.put("", a.b);
        }
        return true;
    }

    public c b() {
        return a;
    }
}
