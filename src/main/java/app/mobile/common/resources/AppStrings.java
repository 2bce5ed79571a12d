package app.mobile.common.resources;

import com.note.stopwatch.R;

/**
 * String resource ids of this module, as the app's R holds them.
 */
public final class AppStrings {
    public static final int contact_us_email_address = R.string.contact_us_email_address;
    public static final int contact_us_email_structure = R.string.contact_us_email_structure;
    public static final int contact_us_no_mail_clients = R.string.contact_us_no_mail_clients;
    public static final int dstv_now_like_to_provide_feedback = R.string.dstv_now_like_to_provide_feedback;

    private AppStrings() {
    }
}
