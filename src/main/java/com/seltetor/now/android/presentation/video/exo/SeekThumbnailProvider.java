package com.seltetor.now.android.presentation.video.exo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import androidx.leanback.widget.a1;

import b.q.r.b_2;
import b.q.r.d_2;

import app.tv.player.res.AppDimens;

import org.threeten.bp.c_2;
import org.threeten.bp.g_2;

/**
 * Supplies seek thumbnails that show the position as text, one for every INTERVAL step of the
 * duration.
 */
public class SeekThumbnailProvider extends a1 {
    private long[] timestamps;
    private Context context;
    private TextPaint textPaint;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private static final c_2 INTERVAL = c_2.C(10);

    private SeekThumbnailProvider(c_2 duration, Context context) {
        this.context = context;

        // Integer division drops the remainder, and the +1 keeps position zero. For example, r()
        // values of 95 and 10 give 95/10+1 = 10 entries, covering 0 to 9 intervals.
        timestamps = new long[(int) (duration.r() / INTERVAL.r()) + 1];
        for (int i = 0; i < timestamps.length; i++) {
            timestamps[i] = i * INTERVAL.M();
        }

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(AppDimens.tv_video_scrub_thumbnail_text_size));
        thumbnailWidth = context.getResources().getDimensionPixelSize(AppDimens.tv_video_scrub_thumbnail_width);
        thumbnailHeight = context.getResources().getDimensionPixelSize(AppDimens.tv_video_scrub_thumbnail_height);
    }

    public static void attachThumbnails(final d_2 fragment, final c_2 duration, final Context context) {
        // A non-positive duration attaches nothing.
        if (duration.r() <= 0) {
            return;
        }

        // Until f() holds, a callback waits and then removes itself, so the provider is attached
        // only once.
        if (fragment.f()) {
            fragment.Z(new SeekThumbnailProvider(duration, context));
        } else {
            fragment.b(new b_2.b_3() {
                @Override
                public void c(b_2 fragment) {
                    if (fragment.f()) {
                        fragment.m(this);
                        ((d_2) fragment).Z(new SeekThumbnailProvider(duration, context));
                    }
                }
            });
        }
    }

    @Override
    public long[] a() {
        return timestamps;
    }

    @Override
    public void b(int index, a1.a callback) {
        Bitmap bitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics(), thumbnailWidth, thumbnailHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Draws the seek position as text on a black background.
        canvas.drawColor(Color.BLACK);
        c_2 time = c_2.x(timestamps[index]);
        int x = canvas.getWidth()/2;
        // The baseline is offset to centre the glyphs vertically. For example, height 100, ascent
        // -30 and descent 10 give y = 50 - (-20)/2 = 60.
        int y = (int)(canvas.getHeight()/2 - (textPaint.descent() + textPaint.ascent())/2);
        String format = "mm:ss";
        // At or above this value the text gains an hours field.
        if (time.M() >= 3600000) {
            format = "hh:mm:ss";
        }

        canvas.drawText(g_2.u.V(time).y(org.threeten.bp.format.c_2.i(format)), x, y, textPaint);

        callback.a(bitmap, index);
    }


}
