/*
 * Static helpers for screens: text scaling animations, pixel conversions, drawables tinted or
 * sized from resources, picture-in-picture, status bar colouring, toolbar setup, a one-time
 * tutorial showcase and visibility rules for text and counters. The methods keep no state of their
 * own and share only the remote configuration and preferences reached through
 * NetworkModule.configHolder. Several methods look views up by ID in the given activity and assume
 * that the layout is already set.
 */
package com.seltetor.now.android.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Rational;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.di.NetworkModule;
import com.seltetor.now.settings.repository.AppPreferences;

import app.ui.resources.values.AppDrawables;
import app.ui.resources.values.AppIds;

import java.util.Objects;

import timber.log.Timber;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class ViewUtils {

    /**
     * With true, the text turns bold and scales to 1.2 in both axes; with false, it returns to the
     * normal typeface and scale 1. Auto-cancel stops a running scale animation on the same view,
     * so rapid toggles don't fight each other.
     */
    public static void setBoldScaled(TextView textView, boolean height) {
        float newHeight;

        if (height) {
            newHeight = 1.2f;
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            newHeight = 1f;
            textView.setTypeface(Typeface.DEFAULT);
        }

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, newHeight);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, newHeight);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(textView, scaleX, scaleY);
        animator.setInterpolator(new DecelerateInterpolator(3f));
        animator.setAutoCancel(true);
        animator.start();
    }

    public static void cancelTouchEvents(View view) {
        if (view != null) {
            view.cancelPendingInputEvents();
        }
    }

    /**
     * Pads both sides so that content of the given dp width sits centred. For example, a 400 px
     * view with a 100 dp item at density 2 gives 200 px and padding 100 on each side. Content
     * wider than the view gives padding 0.
     */
    public static void centerPadding(View view, final int width) {
        int itemWidth = dpToPx(view.getContext(), width);
        int viewWidth = view.getWidth();
        // A width of 0 means the view hasn't been laid out yet, so the call is re-posted to the
        // view's message queue and retried on a later pass.
        if (viewWidth == 0) {
            Timber.v("centerPad - delayed");
            // try again after measurement if view not ready...
            view.post(() -> centerPadding(view, width));
            return;
        }
        int padding = Math.max((viewWidth - itemWidth) / 2, 0);
        Timber.v("center padding view - width: %s, items width: %s, padding: %s", viewWidth, itemWidth, padding);
        view.setPadding(padding, 0, padding, 0);
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest; for example, 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) ((dp * density) + 0.5);
    }

    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        // Calculate ActionBar height
        TypedValue tv = new TypedValue();
        // If the theme doesn't define actionBarSize, the method returns 0.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    public static Drawable getBoundedDrawable(Context context, int drawableId, int dimenBoundId) {
        Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableId);
        // set bounds for size
        if (drawable != null) {
            // The third argument is used directly as the width and height in pixels, so callers
            // must pass a pixel size, not a resource ID.
            drawable.setBounds(0, 0, dimenBoundId, dimenBoundId);
        }
        return drawable;
    }

    public static Drawable getRoundedBackground(Context context, int color) {
        return getTintedDrawable(context, AppDrawables.rectangular_blue_small_corner_radius, color);
    }

    public static Drawable getTintedDrawable(Context context, int drawableId, int color) {
        Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableId);
        // requireNonNull throws NullPointerException when the drawable ID can't be resolved,
        // instead of returning null.
        androidx.core.graphics.drawable.DrawableCompat.setTint(androidx.core.graphics.drawable.DrawableCompat.wrap(Objects.requireNonNull(drawable)), color);
        return drawable;
    }

    public static void enterPip(Activity activity) {
        // Does nothing unless the remote configuration enables it; the window is asked for a 16:9
        // ratio.
        if (NetworkModule.configHolder.getConfig().isEnabled()) {
            try {
                PictureInPictureParams.Builder  builder = new PictureInPictureParams.Builder();
                Rational ratio = new Rational(16, 9);
                builder.setAspectRatio(ratio);
                activity.enterPictureInPictureMode(builder.build());
            } catch (IllegalStateException e) {
                // The failure is only logged; the activity stays in its normal mode.
                Timber.e(e, "Exception on entering into PIP: %s", e.getMessage());
            }

        }
    }

    public static void setDefaultBackground(Activity activity) {
        setBackgroundById(activity, AppIds.dstv_background);
    }

    public static void setBackgroundById(Activity activity, int resourceId) {
        ImageView view = activity.findViewById(resourceId);
        // findViewById returns null when the layout lacks this ID, and the next call would then
        // throw, so the view must exist.
        view.setImageDrawable(NetworkModule.configHolder.getPreferences().getPlaceholderDrawable());
    }

    public static void setVectorImage(int drawable, ImageView imageView, Context context, int colorTintId) {
        Resources resources = context.getResources();
        androidx.vectordrawable.graphics.drawable.VectorDrawableCompat vectorDrawableCompat = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(resources, drawable, null);
        if (vectorDrawableCompat != null) {
            // A tint ID of 0 means no tint; the vector keeps its own colours.
            if (colorTintId != 0) {
                int color = androidx.core.content.ContextCompat.getColor(context, colorTintId);
                vectorDrawableCompat.setTint(color);
            }
            imageView.setImageDrawable(vectorDrawableCompat);
        }
    }

    public static void applyStatusBarColor(Activity activity) {
        // Color.parseColor throws IllegalArgumentException when the preference string isn't a
        // colour it can parse.
        int statusBarColor = Color.parseColor(NetworkModule.configHolder.getPreferences().getNetworkName());

        Window window = activity.getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(Integer.MIN_VALUE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color
        window.setStatusBarColor(statusBarColor);
    }

    public static ActionBar getToolbarActionBar(androidx.appcompat.app.AppCompatActivity appCompatActivity) {
        return setupToolbar(appCompatActivity, 0);
    }

    public static ActionBar setupToolbar(AppCompatActivity activity, int menuIcon) {
        Toolbar toolbar = activity.findViewById(AppIds.toolbar);
        // A menuIcon of 0 keeps the toolbar's own navigation icon; getToolbarActionBar relies on
        // this.
        if (menuIcon != 0) {
            Drawable icon = androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, menuIcon);
            toolbar.setNavigationIcon(icon);
        }
        activity.setSupportActionBar(toolbar);
        return activity.getSupportActionBar();
    }

    public static boolean isNullOrZero(String counterText) {
        // True for null, "", or any all-digit string equal to zero such as "0" or "000". "-1"
        // isn't digits only, so it gives false. An all-digit string too large for an int makes
        // Integer.valueOf throw NumberFormatException.
        return (TextUtils.isEmpty(counterText))
                || ((TextUtils.isDigitsOnly(counterText)) && Integer.valueOf(counterText) == 0);
    }

    private static void showShowcase(Activity activity, View view, String title, String subTitle) {
        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(activity);
        builder.setTarget(view);
        builder.setTitleText(title);
        builder.setContentText(subTitle);
        builder.show();
    }

    /**
     * When the preference for the key allows it, the showcase targets the view with the given ID,
     * titled with materialTitleId. If that view is absent, it targets the toolbar's overflow
     * button instead, titled with titleId. Both cases use subTitleId as the content.
     */
    public static void showTutorial(Context context, Activity activity, int viewId, String key, int materialTitleId, int titleId, int subTitleId) {
        com.seltetor.now.settings.repository.SettingsRepository preferences = NetworkModule.configHolder.getPreferences();
        if (preferences.hasPermission(key)) {
            View view = activity.findViewById(viewId);
            if (view != null) {
                showShowcase(activity, view, context.getString(materialTitleId), context.getString(subTitleId));
            } else {
                Toolbar toolbar = activity.findViewById(AppIds.toolbar);
                if (toolbar != null) {
                    ToolbarUtils toolbarUtils = new ToolbarUtils();
                    showShowcase(activity, toolbarUtils.findOverflowMenuButton(toolbar), context.getString(titleId), context.getString(subTitleId));
                }
            }
        }
        // This runs whether or not a showcase was shown, including when no view or toolbar was
        // found.
        preferences.setParentalLock(false, key);
    }

    public static void setVisibilityByCount(TextView counter, int count) {
        // INVISIBLE keeps the counter's space in the layout, unlike hideIfEmpty below, so
        // neighbouring views don't shift.
        counter.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public static void setVisibilityByText(TextView counter, String counterText) {
        counter.setVisibility(isNullOrZero(counterText) ? View.INVISIBLE : View.VISIBLE);
    }

    // GONE drops the view's space, so an empty line takes no room.
    public static void hideIfEmpty(TextView view, String text) {
        view.setVisibility(android.text.TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** The settings screen's window: drawn under a status bar of the app's colour. */
    public static void applyWindowFlags(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /** The settings screen follows the device's orientation. */
    public static void applyOrientation(Activity activity) {
        // UNSPECIFIED lets the system pick the orientation.
        activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** The settings screen's background, as the other settings screens set it. */
    public static void applyTheme(Activity activity) {
        setDefaultBackground(activity);
    }
}
