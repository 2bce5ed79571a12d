/*
 * Publishes up to five launcher shortcuts for the first items of the editorial groups marked as
 * TV, each with a circular icon drawn from a bitmap loaded by Glide. updateShortcuts first clears
 * the existing dynamic shortcuts, then starts one asynchronous image load per item. Each load's
 * callback either reshapes the bitmap through padToSquare, toCircle and addCircleBorder, in that
 * order, or falls back to a play icon. It then hands the icon to addShortcut, which adds the
 * shortcut only while fewer than five dynamic shortcuts exist. Shortcuts therefore appear in the
 * order their images finish loading, not in list order.
 */
package com.seltetor.now.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.seltetor.now.android.AppComponents;
import com.seltetor.now.android.config.GlideAccessor;
import com.seltetor.now.android.repository.realm.data.EditorialGroup;
import com.seltetor.now.android.repository.realm.data.EditorialItem;

import app.network.di.NetworkModule;
import app.ui.resources.values.AppDimens;
import app.ui.resources.values.AppDrawables;
import app.ui.resources.values.AppStrings;

import java.util.Collections;
import java.util.List;

public class ShortcutHelper {

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void updateShortcuts(final Context context, List<EditorialGroup> editorials) {
        // Clearing comes before the version and preference checks, so stale shortcuts are removed
        // even when no new ones will be added.
        clearShortcuts(context);

        // When this preference is false the method returns after clearing and leaves no dynamic
        // shortcuts.
        boolean disableByDefaultFeatureEnabled = NetworkModule.configHolder.getPreferences().isEnabledByDefault();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 || !disableByDefaultFeatureEnabled) {
            return;
        }

        if (editorials != null && !editorials.isEmpty()) {
            for (EditorialGroup editorialGroup : editorials) {
                if (!editorialGroup.isTv()) {
                    continue;
                }

                final List<EditorialItem> editorialItems = editorialGroup.getItems();
                if (editorialItems != null && !editorialItems.isEmpty()) {
                    // Only the first five items of each TV group are loaded; subList is a view
                    // over the group's list, not a copy. With several TV groups more than five
                    // loads can start, and the count check in addShortcut decides which of them
                    // land.
                    List<EditorialItem> show = editorialItems.size() > 5 ?
                            editorialItems.subList(0, 5)
                            : editorialItems;

                    for (final EditorialItem editorialItem : show) {
                        // The item's slug is the image model Glide loads. The callbacks run later,
                        // after this loop has returned.
                        GlideAccessor.getForContext(context)
                                .asBitmap()
                                .load(editorialItem.getSlug())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        // image failed to load, use the default play icon
                                        Icon iconPlay = Icon.createWithResource(context, AppDrawables.ic_play);
                                        addShortcut(context, editorialItem, iconPlay);
                                    }

                                    @Override
                                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                                        // Each step below takes the previous step's output. If any
                                        // step yields null, the later steps are skipped and the
                                        // unmodified resource becomes the icon.
                                        Bitmap modified = resource;
                                        modified = padToSquare(modified, Color.BLACK);
                                        if (modified != null) {
                                            modified = toCircle(modified);
                                        }
                                        if (modified != null) {
                                            // The dimension resource is read in pixels and
                                            // truncated to int; the same value is both the ring's
                                            // width and the margin added on each side.
                                            int borderWidth = (int) context.getResources().getDimension(AppDimens.app_shortcut_icon_padding);
                                            modified = addCircleBorder(modified, Color.BLACK, borderWidth);
                                        }
                                        Icon icon = Icon.createWithBitmap((modified != null) ? modified : resource);
                                        addShortcut(context, editorialItem, icon);
                                        if (modified != null && !modified.isRecycled()) {
                                            modified.recycle();
                                        }
                                    }
                                });
                    }
                }

            }
        }
    }

    /**
     * Returns a size-by-size bitmap, where size is the larger side, filled with the given colour.
     * The source is drawn at the top-left, so the padding falls only on the right or bottom. For
     * example, 200x100 gives 200x200 with the lower 100 rows in the fill colour. The source bitmap
     * is left unchanged.
     */
    private static Bitmap padToSquare(Bitmap iconBitmap, int color) {
        int width = iconBitmap.getWidth();
        int height = iconBitmap.getHeight();
        int size = Math.max(width, height);
        Bitmap paddedBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(paddedBitmap);
        bitmapCanvas.drawColor(color);
        bitmapCanvas.drawBitmap(iconBitmap, 0, 0, null);
        return paddedBitmap;
    }

    /**
     * Masks the bitmap to a disc centred in it with radius half the width; this is a full circle
     * only for square input, which padToSquare provides.
     */
    private static Bitmap toCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // A transparent clear means pixels outside the circle stay fully transparent.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        // SRC_IN keeps the bitmap's pixels only where the anti-aliased circle was drawn, so the
        // circle's alpha becomes the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Places the bitmap inside a square widened by padding on every side, then strokes a ring of
     * that width over the margin. For example, width 100 and padding 8 give a 116-pixel canvas and
     * a stroke centred at radius 58 - 4 = 54. That stroke covers radii 50 to 58, which is exactly
     * the added margin.
     */
    private static Bitmap addCircleBorder(Bitmap bitmap, int color, int padding) {

        int diameter = bitmap.getWidth() + (padding * 2);
        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawBitmap(bitmap, padding, padding, null);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(padding);
        paint.setAntiAlias(true);
        // The stroke is centred on its radius, so subtracting half the width keeps the ring inside
        // the canvas; with odd padding, integer division shifts it by half a pixel.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, (canvas.getWidth() / 2) - (padding / 2), paint);

        return output;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    public static void clearShortcuts(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        if (manager == null) {
            return;
        }
        // Each dynamic shortcut is disabled with the "unavailable" message before all are removed,
        // so a copy the user pinned shows that message instead of launching stale content.
        if(manager.getDynamicShortcuts().size() > 0) {
            for (ShortcutInfo shortcutInfo : manager.getDynamicShortcuts()) {
                manager.disableShortcuts(Collections.singletonList(shortcutInfo.getId()), context.getString(AppStrings.unavailable));
            }
            manager.removeAllDynamicShortcuts();
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static void addShortcut(Context context, EditorialItem editorialItem, Icon icon) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        // The subtitle becomes the shortcut's ID and the channel_id extra, so two items with the
        // same subtitle map to the same shortcut ID.
        String channelId = editorialItem.getSubtitle();

        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        // The content ID is used as both the short and the long label.
        String channelName = editorialItem.getContentId();

        Class mainActivityClass = AppComponents.getAppManager().getNavigator(context).getPrimaryClass();
        Intent intentA = new Intent(context, mainActivityClass);
        // The launcher requires every intent in a shortcut to carry an action, so both intents set
        // ACTION_VIEW.
        intentA.setAction(Intent.ACTION_VIEW);

        Class shortcutActivityClass = AppComponents.getAppManager().getNavigator(context).getTertiaryClass();
        Intent intentB = new Intent(context, shortcutActivityClass);
        intentB.putExtra("channel_id", channelId);
        intentB.putExtra("dynamic_shortcut", true);
        intentB.setAction(Intent.ACTION_VIEW);

        // Launching the shortcut opens the tertiary screen with the primary screen beneath it in
        // the back stack, so Back returns to the primary screen.
        androidx.core.app.TaskStackBuilder stackBuilder = androidx.core.app.TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intentA);
        stackBuilder.addNextIntent(intentB);

        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, channelId)
                .setIntents(stackBuilder.getIntents())
                .setShortLabel(channelName)
                .setLongLabel(channelName)
                .setIcon(icon)
                .build();

        // The count is read again on every callback, which keeps the total at five or fewer
        // however many image loads finish.
        if (manager != null && manager.getDynamicShortcuts().size() < 5) {
            manager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));
        }

    }

}
