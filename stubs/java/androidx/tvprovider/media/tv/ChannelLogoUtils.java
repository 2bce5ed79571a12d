/*
 * This stub lacks the library's Uri overload that downloads a logo, and its loadChannelLogo.
 */
package androidx.tvprovider.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;

import java.io.OutputStream;

/**
 * Stand-in for androidx.tvprovider's ChannelLogoUtils (see TvContractCompat): writes the logo to
 * the channel's logo uri.
 */
public final class ChannelLogoUtils {

    private ChannelLogoUtils() {
    }

    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        try (OutputStream out = context.getContentResolver().openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            if (out == null) {
                return false;
            }
            return logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
