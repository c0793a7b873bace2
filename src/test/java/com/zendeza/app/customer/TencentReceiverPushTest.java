/*
 * Sends push broadcasts to the application under Robolectric and checks what the app's receiver
 * does with them. That is either the activity it starts or what it logs under
 * TencentReceiverPush.LogTag.
 */
package com.zendeza.app.customer;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zendeza.app.customer.ui.message.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TencentReceiverPushTest {
    /**
     * Action of the callback broadcasts; the type extra selects which callback each case
     * exercises.
     */
    private static final String FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    /** A clicked notification, broadcast to the manifest's receiver, opens MessageActivity with its custom content. */
    @Test
    public void clickedNotificationOpensMessagesWithItsCustomContent() throws Exception {
        TestSupport.login("13800010003");
        String custom = "{\"actionArg\":12}";
        Intent next = send(new Intent(FEEDBACK).putExtra("type", "clicked").putExtra("title", "预约提醒")
                .putExtra("customContent", custom));
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        // The mask checks only that the new-task flag is set, whatever other flags come with it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        // The custom content reaches the message screen unchanged.
        assertEquals(custom, screen.getIntent().getStringExtra("customContent"));
    }

    /** The shown, register, tag and text callbacks only log, and open nothing. */
    @Test
    public void otherCallbacksLogAndOpenNothing() throws Exception {
        // Clears earlier logs so only this case's entries are compared.
        ShadowLog.clear();
        // A shown notification starts nothing.
        assertEquals(null, send(new Intent(FEEDBACK).putExtra("type", "showed").putExtra("customContent", "{\"actionArg\":3}")));
        send(new Intent(FEEDBACK).putExtra("type", "register").putExtra("token", "t1"));
        send(new Intent(FEEDBACK).putExtra("type", "register").putExtra("errorCode", 5).putExtra("token", "t2"));
        send(new Intent(FEEDBACK).putExtra("type", "setTag").putExtra("tagName", "vip"));
        send(new Intent(FEEDBACK).putExtra("type", "deleteTag").putExtra("errorCode", 2).putExtra("tagName", "vip"));
        send(new Intent(FEEDBACK).putExtra("type", "unregister").putExtra("errorCode", 7));
        assertEquals(null, send(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("title", "通知")
                .putExtra("content", "有新消息")));
        List<String> logs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TencentReceiverPush.LogTag)) {
            logs.add(item.msg);
        }
        // The exact string fixes both the messages and their order. The failed register appends
        // its code 5 after the token, and setTag writes the tag name. The failed deleteTag appends
        // 2, unregister writes only its code, and the text message prints its fields. Showed adds
        // nothing under this tag.
        assertEquals("[XGPushRegisterResult [token=t1], XGPushRegisterResult [token=t2]5, \"vip, \"vip2, 7, "
                + "XGPushTextMessage [title=通知, content=有新消息, customContent=null]]", logs.toString());
    }

    private static Intent send(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(intent);
        // Broadcast delivery is queued on the main looper, so idling runs the receiver before the
        // start is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns and removes the next start, or null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }
}
