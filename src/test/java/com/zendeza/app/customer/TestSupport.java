package com.zendeza.app.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.makeapp.android.util.PreferencesUtil;
import com.makeapp.javase.util.MapUtil;
import com.zendeza.app.customer.api.RestClient;
import com.zendeza.app.customer.api.ZytClient;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper while the app's worker threads talk to the server stand-in (stubs/server).
 */
public final class TestSupport {

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits for the next activity that the given one starts, and returns its intent. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The last code the server stand-in sent for the phone: its log is the SMS. */
    public static String smsCode(String phone) {
        try {
            Matcher m = Pattern.compile("verify code for " + phone + ": (\\d+)")
                    .matcher(new String(Files.readAllBytes(Paths.get("target/server.log")), "UTF-8"));
            String code = null;
            while (m.find()) {
                code = m.group(1);
            }
            return code;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs the phone in through the API (code asked, then vclogin) and stores the token and credentials as the app does. */
    public static String login(String phone) {
        ZytClient api = RestClient.getZytClient();
        api.sendVerifyCode("reg", phone);
        Map data = (Map) api.vclogin(smsCode(phone), phone).get("data");
        DoctorApplication.token = MapUtil.getString(data, "token");
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "token", DoctorApplication.token);
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "mUserName", "U" + MapUtil.getString((Map) data.get("customer"), "id"));
        PreferencesUtil.put(RuntimeEnvironment.getApplication(), "mPassword", MapUtil.getString(data, "secret"));
        return DoctorApplication.token;
    }
}
