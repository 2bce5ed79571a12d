/*
 * Static helpers for building query strings, formatting floats, making random cache-busting
 * values, running code on the main thread and mapping error reasons to error types. The append
 * methods add a parameter only when its value is non-null and non-empty or non-zero, so absent
 * settings leave no key in the URI.
 */
package adsdk.internal.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

public class UrlUtils {
    public static String formatFloat( float f ) {
        // The cast clamps out-of-range values, so those fail the equality test as well: 3.0f gives
        // "3", 2.5f gives "2.5", and 1e10f gives "1.0E10".
        int i = (int) f;
        if ( f == i ) {
            return String.valueOf( i );
        } else {
            return String.valueOf( f );
        }
    }

    public static void appendInt(Uri.Builder builder, String name, int value) {
        // Zero is treated as unset, so a real value of 0 is never sent.
        if (value != 0) {
            builder.appendQueryParameter(name, String.valueOf(value));
        }
    }
    public static void appendDouble(Uri.Builder builder, String name, Double value) {
        // Unboxes the value, so null throws; 0.0 is skipped like appendInt's zero.
        if (value != 0) {
            builder.appendQueryParameter(name, value.toString());
        }
    }
    public static <T> void appendObject(Uri.Builder builder, String name, T object) {
        if (object != null) {
            builder.appendQueryParameter(name, object.toString());
        }
    }
    public static void appendString(Uri.Builder builder, String name, String string) {
        if (string != null && string.length() > 0) {
            builder.appendQueryParameter(name, string);
        }
    }
    public static void appendList(Uri.Builder builder, String name, List<?> list, String separator) {
        if (list != null && list.size() > 0) {
            StringBuilder concatenated = new StringBuilder();
            int last = list.size() - 1;
            // fence-post
            int i = 0;
            // The counter advances only when a separator is written, so none follows the last
            // item: [a, b, c] with "," gives "a,b,c". Null items print as "null".
            for (Object item : list) {
                concatenated.append(item);
                if (i < last) {
                    concatenated.append(separator);
                    i++;
                }
            }
            appendString(builder, name, concatenated.toString());
        }
    }

    public static void appendFloats(Uri.Builder builder, String name, List<Float> values, String separator) {
        if (values != null && values.size() > 0) {
            StringBuilder concatenated = new StringBuilder();
            int last = values.size() - 1;
            int i = 0;
            for (Float item : values) {
                // Goes through formatFloat, so [1.0, 2.5] with "," gives "1,2.5".
                concatenated.append(formatFloat(item));
                if (i < last) {
                    concatenated.append(separator);
                    i++;
                }
            }
            appendString(builder, name, concatenated.toString());
        }
    }

    public static String randomCacheBuster() {
        // Decimal digits of the absolute low 64 bits of a random UUID, fresh on every call.
        return String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
    }

    public static void log(String s) {
        com.velmenix.pulse.Pulse instance = com.velmenix.pulse.Pulse.SingletonHolder.instance;
        com.velmenix.pulse.Pulse.isDebugEnabled();
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs now, before this method returns. On any other
        // thread, including one without a Looper, it is posted and runs later.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(runnable);
        } else {
            runnable.run();
        }
    }


    /**
     * Mapping depends on the declaration order of AdErrorReason. Any other reason gives null, which callers
     * must handle.
     */
    public static com.velmenix.pulse.AdErrorType toErrorCode(com.velmenix.pulse.AdErrorReason reason) {
        switch (reason.ordinal()) {
            case 0:
                return com.velmenix.pulse.AdErrorType.CREATIVE_MEDIA_FILE_NOT_FOUND;
            case 1:
                return com.velmenix.pulse.AdErrorType.CREATIVE_MEDIA_FILE_TIMEOUT;
            case 2:
                return com.velmenix.pulse.AdErrorType.CREATIVE_NO_SUPPORTED_MEDIA_FILE_FOUND;
            case 3:
                return com.velmenix.pulse.AdErrorType.CREATIVE_MEDIA_FILE_DISPLAY_ERROR;
            default:
                return null;
        }
    }

}
