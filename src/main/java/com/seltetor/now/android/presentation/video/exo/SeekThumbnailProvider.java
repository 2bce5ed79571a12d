/*
 * Feeds Leanback seek scrubbing with positions every ten seconds and a text thumbnail for each,
 * which is a black bitmap showing the position as a clock time. attachThumbnails installs a
 * provider on the glue at once if it is prepared, or otherwise after the glue reports being
 * prepared. The position array is built once in the constructor, getSeekPositions returns it as
 * is, and getThumbnail indexes into it.
 */
package com.seltetor.now.android.presentation.video.exo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import androidx.leanback.widget.PlaybackSeekDataProvider;

import androidx.leanback.media.PlaybackGlue;
import androidx.leanback.media.PlaybackTransportControlGlue;

import app.tv.player.res.AppDimens;

import org.threeten.bp.Duration;
import org.threeten.bp.LocalTime;

public class SeekThumbnailProvider extends PlaybackSeekDataProvider {
    private long[] timestamps;
    private Context context;
    private TextPaint textPaint;
    private int thumbnailWidth;
    private int thumbnailHeight;
    /**
     * Spacing between seek positions, also used to divide the duration when sizing the array.
     */
    private static final Duration INTERVAL = Duration.ofSeconds(10);

    private SeekThumbnailProvider(Duration duration, Context context) {
        this.context = context;

        // Integer division drops the remainder, and the +1 keeps position zero. For example, getSeconds()
        // values of 95 and 10 give 95/10+1 = 10 entries, covering 0 to 9 intervals.
        timestamps = new long[(int) (duration.getSeconds() / INTERVAL.getSeconds()) + 1];
        for (int i = 0; i < timestamps.length; i++) {
            timestamps[i] = i * INTERVAL.toMillis();
        }

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        // Text size and thumbnail size are pixel values read from dimension resources once per
        // provider.
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(AppDimens.tv_video_scrub_thumbnail_text_size));
        thumbnailWidth = context.getResources().getDimensionPixelSize(AppDimens.tv_video_scrub_thumbnail_width);
        thumbnailHeight = context.getResources().getDimensionPixelSize(AppDimens.tv_video_scrub_thumbnail_height);
    }

    public static void attachThumbnails(final PlaybackTransportControlGlue fragment, final Duration duration, final Context context) {
        // Durations under one second also stop here, since getSeconds() truncates: 500 ms gives 0.
        if (duration.getSeconds() <= 0) {
            return;
        }

        // Until isPrepared() holds, a callback waits and then removes itself, so the provider is attached
        // only once.
        if (fragment.isPrepared()) {
            fragment.setSeekProvider(new SeekThumbnailProvider(duration, context));
        } else {
            fragment.addPlayerCallback(new PlaybackGlue.PlayerCallback() {
                @Override
                public void onPreparedStateChanged(PlaybackGlue fragment) {
                    if (fragment.isPrepared()) {
                        fragment.removePlayerCallback(this);
                        ((PlaybackTransportControlGlue) fragment).setSeekProvider(new SeekThumbnailProvider(duration, context));
                    }
                }
            });
        }
    }

    @Override
    public long[] getSeekPositions() {
        return timestamps;
    }

    @Override
    public void getThumbnail(int index, PlaybackSeekDataProvider.ResultCallback callback) {
        // A new bitmap is created on every call, and nothing is cached.
        Bitmap bitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics(), thumbnailWidth, thumbnailHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Draws the seek position as text on a black background.
        canvas.drawColor(Color.BLACK);
        // index must be within the positions array, or this throws ArrayIndexOutOfBoundsException.
        Duration time = Duration.ofMillis(timestamps[index]);
        int x = canvas.getWidth()/2;
        // Ascent is negative and descent positive, so subtracting half their sum centers the text
        // vertically. For example, ascent -30 and descent 8 put the baseline 11 pixels below the
        // middle.
        int y = (int)(canvas.getHeight()/2 - (textPaint.descent() + textPaint.ascent())/2);
        String format = "mm:ss";
        // 3600000 ms is one hour, so 590000 ms shows as 09:50 and 3600000 ms as 01:00:00.
        if (time.toMillis() >= 3600000) {
            format = "HH:mm:ss";
        }

        // Adding the duration to midnight turns it into a time of day, which wraps after 24 hours.
        canvas.drawText(LocalTime.MIDNIGHT.plus(time).format(org.threeten.bp.format.DateTimeFormatter.ofPattern(format)), x, y, textPaint);

        callback.onThumbnailLoaded(bitmap, index);
    }


}
