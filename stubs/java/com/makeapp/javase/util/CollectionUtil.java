// Stand-in for the makeapp utility library's CollectionUtil: written from this app's calls.
package com.makeapp.javase.util;

import java.util.Collection;

public class CollectionUtil {
    public static boolean isValid(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    public static boolean isInvalid(Collection<?> c) {
        return !isValid(c);
    }
}
