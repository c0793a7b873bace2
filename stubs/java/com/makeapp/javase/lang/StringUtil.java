// Stand-in for the makeapp utility library's StringUtil: written from this app's calls.
package com.makeapp.javase.lang;

public class StringUtil {
    public static boolean isValid(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isInvalid(String s) {
        return !isValid(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    // A mainland mobile number: 11 digits starting with 13 to 19.
    public static boolean isPhoneNumber(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    public static boolean isEmailAddress(String s) {
        return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}
