/*
 * Checks what b's a(JSONObject) puts into a recording JSONObject, in call order. The cases cover
 * own values, common values registered through StatServiceImpl, arguments and durations.
 */
package com.tencent.stat.a;

import com.tencent.stat.StatServiceImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class CustomEventTest {

    /** The values the event writes into the JSON, in order (its key names stay hidden). */
    private static List<Object> write(b event) throws JSONException {
        final List<Object> values = new ArrayList<Object>();
        // Both put overloads record, so a long duration shows up as a boxed Long. Puts through
        // other overloads are not recorded, and a(...) must return true.
        assertEquals(true, event.a(new JSONObject() {
            public JSONObject put(String name, Object value) throws JSONException {
                values.add(value);
                return super.put(name, value);
            }

            public JSONObject put(String name, long value) throws JSONException {
                values.add(value);
                return super.put(name, value);
            }
        }));
        return values;
    }

    /**
     * Registers a channel value under the same id the object is built with; each test uses its own
     * id suffix.
     */
    private static b event(String id) {
        Properties common = new Properties();
        common.setProperty("channel", "store");
        StatServiceImpl.setCommonKeyValueForKVEvent("ev11_" + id, common);
        return new b(RuntimeEnvironment.getApplication(), 1, "ev11_" + id, null);
    }

    @Test
    public void ownValuesMergedWithCommonOnesAndDurationWhenPositive() throws Exception {
        b event = event("own");
        event.b().c = new JSONObject().put("page", "home");
        event.a(1500L);
        List<Object> values = write(event);
        assertEquals("ev11_own", values.get(0));
        assertEquals(1500L, values.get(1));
        // The very same JSONObject instance is written, merged in place so the common channel
        // entry follows the own page entry.
        assertSame(event.b().c, values.get(2));
        assertEquals("{\"page\":\"home\",\"channel\":\"store\"}", event.b().c.toString());
    }

    @Test
    public void noOwnValuesTakesCommonOnesAndNoDurationWhenZero() throws Exception {
        b event = event("none");
        event.a(0L);
        List<Object> values = write(event);
        // A zero duration adds nothing, leaving only the id and the common values.
        assertEquals(2, values.size());
        assertEquals("{\"channel\":\"store\"}", values.get(1).toString());

        b plain = new b(RuntimeEnvironment.getApplication(), 1, "ev11_unset", null);
        // This one is built without registering common values for its id, and it writes null in
        // the second place.
        assertEquals(null, write(plain).get(1));
    }

    @Test
    public void argumentsWrittenInsteadOfKeyValues() throws Exception {
        b event = event("args");
        event.b().b = new JSONArray().put("x");
        List<Object> values = write(event);
        assertSame(event.b().b, values.get(1));
        // Writing the argument array leaves the c field unset.
        assertEquals(null, event.b().c);
    }
}
