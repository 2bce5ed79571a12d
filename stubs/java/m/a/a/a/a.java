package m.a.a.a;

/*
 * Stand-in for a part of the unidentified list-choice dialog library the guide dialogs use
 * (see c_2): the text alignment setting of its builder. Only the member the app calls.
 */
public final class a {

    /** Horizontal alignment of the dialog's title and message. */
    public enum b_2 {
        RIGHT
    }

    private a() {
    }
}
