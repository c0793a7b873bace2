// Stand-in for the Tencent MTA statistics SDK's custom event data: plain, written from its user b's calls.
package com.tencent.stat.a;

import org.json.JSONArray;
import org.json.JSONObject;

public class c {
    /** The event id. */
    public String a;
    /** The event's arguments, used instead of the key-values when set. */
    public JSONArray b;
    /** The event's key-values. */
    public JSONObject c;
}
