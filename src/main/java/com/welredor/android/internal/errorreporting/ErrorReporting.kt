package com.welredor.android.internal.errorreporting

import com.welredor.android.internal.errorreporting.api.model.ErrorReportBody
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import com.welredor.android.engine.UserIdSource
import io.reactivex.Observable

/**
 * The version comment at the head of the query script (see [CommentPatterns]).
 */
internal val jsVersionRegex: Regex = CommentPatterns.getPattern()

internal fun ErrorEntity.toErrorReportBody(): ErrorReportBody = ErrorReportMapper.toErrorReportBody(this)

/**
 * The script stream of the script source (ScriptRepository serves the script as its UserIdSource).
 */
internal val UserIdSource.script: Observable<String>
    get() = userId
