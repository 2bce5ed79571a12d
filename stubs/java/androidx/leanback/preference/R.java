package androidx.leanback.preference;

/**
 * Stand-in for the ids of androidx.leanback:leanback-preference's R (the library is not served
 * here): the app's ids of the same names, which the LeanbackPreferenceFragmentCompat stand-in sets.
 */
public final class R {
    public static final class id {
        public static final int main_frame = com.note.stopwatch.R.id.main_frame;
        public static final int decor_title_container = com.note.stopwatch.R.id.decor_title_container;
        public static final int decor_title = com.note.stopwatch.R.id.decor_title;
    }
}
