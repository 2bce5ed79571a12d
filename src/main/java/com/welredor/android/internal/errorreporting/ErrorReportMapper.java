/*
 * Maps a stored ErrorEntity to an ErrorReportBody, copying every field except id and isPublished
 * unchanged and turning the stored stack trace string into a list of lines.
 */
package com.welredor.android.internal.errorreporting;

import com.welredor.android.internal.errorreporting.api.model.ErrorReportBody;
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity;

import kotlin.text.StringsKt;

public final class ErrorReportMapper {
    public static final ErrorReportBody toErrorReportBody(ErrorEntity error) {
        return buildErrorReportBody(error);
    }

    private static final ErrorReportBody buildErrorReportBody(ErrorEntity error) {
        String stackTrace;
        return new ErrorReportBody(error.getPlatform(),
                error.getSdkVersion(),
                error.getQlRuntimeVersion(),
                error.getWelredorJavascriptVersion(),
                error.getTimeStamp(),
                error.getUserId(),
                error.getErrorMessage(),
                (stackTrace = error.getStackTrace()) == null ? null
                        : StringsKt.split(stackTrace,
                                new String[] {
                                    "\n"
                                },
                                false, 0),
                error.getAdditionDetails(),
                error.getHostApp(),
                error.getDevice());
    }
}
