package m.a.a.a;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/*
 * Stand-in for the unidentified list-choice dialog library the mobile guide dialogs use
 * (DecoderSelectionDialog, ReminderOptionsDialog): a dialog with a title, an optional message and
 * one row per item; tapping a row hands (index, items, item) to the listener. The library is not
 * served here, so only the members the app calls are written, under the names the app calls.
 */
public class c_2<T> extends Dialog {

    private final T[] items;
    private c_3<T> listener;

    /** Receives the tapped row. */
    public interface c_3<T> {
        void a(int index, T[] items, T item);
    }

    private c_2(b_2<T> builder) {
        super(builder.context);
        this.items = builder.items;
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);

        LinearLayout content = new LinearLayout(builder.context);
        content.setOrientation(LinearLayout.VERTICAL);
        int gravity = builder.alignment == a.b_2.RIGHT ? Gravity.END : Gravity.START;

        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setGravity(gravity);
        if (builder.titleColor != 0) {
            title.setTextColor(ContextCompat.getColor(builder.context, builder.titleColor));
        }
        if (builder.titleSize > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleSize);
        }
        content.addView(title);

        if (builder.showMessage && builder.message != null) {
            TextView message = new TextView(builder.context);
            message.setText(builder.message);
            message.setGravity(gravity);
            if (builder.messageSize > 0) {
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.messageSize);
            }
            content.addView(message);
        }

        ListView list = new ListView(builder.context);
        list.setAdapter(new ArrayAdapter<>(builder.context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.a(position, items, items[position]);
            }
        });
        if (builder.backgroundColor != 0) {
            content.setBackgroundColor(ContextCompat.getColor(builder.context, builder.backgroundColor));
        }
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    /** Sets the row listener. */
    public void s(c_3<T> listener) {
        this.listener = listener;
    }

    /** Builds the dialog from a title and the items (shown by their toString()). */
    public static class b_2<T> {
        private final Context context;
        private final String title;
        private final T[] items;
        private boolean cancelable;
        private int titleColor;
        private int backgroundColor;
        private a.b_2 alignment;
        private int titleSize;
        private boolean showMessage;
        private String message;
        private int messageSize;

        public b_2(Context context, String title, T[] items) {
            this.context = context;
            this.title = title;
            this.items = items;
        }

        /** Whether back and an outside tap close the dialog. */
        public b_2<T> p(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Title colour (a colour resource). */
        public b_2<T> r(int colorRes) {
            this.titleColor = colorRes;
            return this;
        }

        /** Alignment of title and message. */
        public b_2<T> q(a.b_2 alignment) {
            this.alignment = alignment;
            return this;
        }

        /** Background colour (a colour resource). */
        public b_2<T> v(int colorRes) {
            this.backgroundColor = colorRes;
            return this;
        }

        /** Title text size in sp. */
        public b_2<T> w(int sizeSp) {
            this.titleSize = sizeSp;
            return this;
        }

        /** Whether the message line is shown. */
        public b_2<T> t(boolean show) {
            this.showMessage = show;
            return this;
        }

        /** Message line under the title. */
        public b_2<T> s(String message) {
            this.message = message;
            return this;
        }

        /** Message text size in sp. */
        public b_2<T> u(int sizeSp) {
            this.messageSize = sizeSp;
            return this;
        }

        public c_2<T> o() {
            return new c_2<>(this);
        }
    }
}
