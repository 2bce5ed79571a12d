/*
 * Static string helpers: emptiness and equality checks that accept null, picking the first
 * non-empty string, joining with a delimiter, and rendering stack traces.
 */
package com.seltetor.now.android.common;

import io.reactivex.functions.Function;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Returns null when every argument is null or empty, or when none is given; for example,
     * (null, "", "a") gives "a".
     */
    public static String firstNonEmpty(String... strings) {
        for (String string : strings) {
            if (!isEmpty(string)) {
                return string;
            }
        }
        return null;
    }

    public static boolean equalsNullSafe(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * The delimiter goes only between items, so ["a","b"] joined with "," gives "a,b" and an empty
     * iterable gives "". A null item appears as "null".
     */
    public static String join(CharSequence delimiter, Iterable input) {
        StringBuilder output = new StringBuilder();
        Iterator i = input.iterator();
        if (i.hasNext()) {
            output.append(i.next());
            while (i.hasNext()) {
                output.append(delimiter);
                output.append(i.next());
            }
        }
        return output.toString();
    }

    public static String getStackTrace(Throwable throwable) {
        // A null throwable gives an empty string. The writer has no autoflush, so flush runs
        // before the buffer is read.
        if (throwable == null) return "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, false);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * Same layout as join, but each item is first mapped to a string.
     */
    public static <T> String joinWith(CharSequence delimiter, Iterable<T> input, Function<T, String> mapper) {
        StringBuilder output = new StringBuilder();
        Iterator<T> i = input.iterator();
        if (i.hasNext()) {
            try {
                output.append(mapper.apply(i.next()));
                while (i.hasNext()) {
                    output.append(delimiter);
                    output.append(mapper.apply(i.next()));
                }
            } catch (Exception e) {
                // If the mapper throws, the error is logged and the text built so far is returned.
                timber.log.Timber.e(e);
            }
        }
        return output.toString();
    }


    public static boolean isNullOrEmpty(String str) {
        return isEmpty(str);
    }
}
