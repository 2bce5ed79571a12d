package com.welredor.android.internal.errorreporting;

import com.welredor.android.internal.errorreporting.api.model.ErrorReportBody;
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity;

import kotlin.text.StringsKt;

public final class ErrorReportMapper {
    public static final ErrorReportBody toErrorReportBody(ErrorEntity $this$toErrorReportBody) {
        return buildErrorReportBody($this$toErrorReportBody);
    }

    private static final ErrorReportBody buildErrorReportBody(ErrorEntity $this$buildErrorReportBody) {
        String stackTrace;
        // The stack trace is split on a literal "\n" with no limit, and a null trace stays null.
        // Empty pieces are kept, so "a\nb\n" gives ["a", "b", ""]. The other fields are copied
        // across unchanged, in the order of the constructor.
        return new ErrorReportBody($this$buildErrorReportBody.getPlatform(),
                $this$buildErrorReportBody.getSdkVersion(),
                $this$buildErrorReportBody.getQlRuntimeVersion(),
                $this$buildErrorReportBody.getWelredorJavascriptVersion(),
                $this$buildErrorReportBody.getTimeStamp(),
                $this$buildErrorReportBody.getUserId(),
                $this$buildErrorReportBody.getErrorMessage(),
                (stackTrace = $this$buildErrorReportBody.getStackTrace()) == null ? null
                        : StringsKt.split(stackTrace,
                                new String[] {
                                    "\n"
                                },
                                false, 0),
                $this$buildErrorReportBody.getAdditionDetails(),
                $this$buildErrorReportBody.getHostApp(),
                $this$buildErrorReportBody.getDevice());
    }
}
