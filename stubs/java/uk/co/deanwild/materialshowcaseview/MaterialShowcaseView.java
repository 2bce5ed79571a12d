/*
 * Stand-in for MaterialShowcaseView (com.github.deano2390:MaterialShowcaseView, served only by
 * JitPack, not here): the Builder members ViewUtils.showShowcase calls. It lays a dimmed overlay
 * over the activity's content with the title and text next to the target view; a tap dismisses it.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    private View target;
    private final TextView titleView;
    private final TextView contentView;

    public MaterialShowcaseView(Context context) {
        super(context);
        setBackgroundColor(Color.argb(0xCC, 0, 0, 0));
        setClickable(true);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20f);
        contentView = new TextView(context);
        contentView.setTextColor(Color.WHITE);
        texts.addView(titleView);
        texts.addView(contentView);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> hide());
    }

    public void hide() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * Unlike the library, which cuts a highlight shape around the target and places the text above
     * or below it by screen half, this stub dims the whole screen evenly and always puts the text
     * just under the target, or centred when no target is set.
     */
    private void show(Activity activity) {
        if (target != null) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            View texts = getChildAt(0);
            LayoutParams params = (LayoutParams) texts.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.START;
            params.topMargin = location[1] + target.getHeight();
            params.width = LayoutParams.MATCH_PARENT;
            texts.setPadding(32, 0, 32, 0);
            texts.setLayoutParams(params);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setTitleText(CharSequence title) {
            showcaseView.titleView.setText(title);
            return this;
        }

        public Builder setContentText(CharSequence content) {
            showcaseView.contentView.setText(content);
            return this;
        }

        public MaterialShowcaseView show() {
            showcaseView.show(activity);
            return showcaseView;
        }
    }
}
