// Stand-in for the JusTalk Cloud SDK's call API: nobody answers, written from this app's calls.
package com.justalk.cloud.lemon;

public class MtcCall {
    private static int lastSessId;

    public static int Mtc_Call(String number, boolean video) {
        if (number.length() == 0 || MtcApi.user == null) {
            return -1;
        }
        return ++lastSessId;
    }

    public static int Mtc_CallTerm(int sessId) {
        return 0;
    }
}
