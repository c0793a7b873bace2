// Stand-in for the JusTalk Cloud SDK's user uri helpers: written from this app's calls.
package com.justalk.cloud.lemon;

public class MtcUser {

    static String uri(String id) {
        return "user:" + id;
    }

    public static String Mtc_UserGetId(String userUri) {
        return userUri.substring(userUri.indexOf(':') + 1);
    }
}
