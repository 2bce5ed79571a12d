package com.welredor.android.internal.errorreporting;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public final class CommentPatterns {
    private static final Regex pattern = new Regex("/\\*\\! (.*?) \\*/.*",
            RegexOption.DOT_MATCHES_ALL);

    public static final Regex getPattern() {
        return pattern;
    }
}
