/*
 * Turns throwables into stack-trace text and writes messages to the Android log. Assert-level text
 * goes through Log.wtf and every other level through Log.println. Long messages are split so that
 * no single log call carries more than 4000 characters.
 */
package com.welredor.android.logging

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

internal object LogUtil {
    fun stackTraceOf(e: Throwable) = stackTraceToString(e)

    fun log(tag: String, level: Int, message: String) = logChunked(tag, level, message)

    private fun stackTraceToString(e: Throwable): String {
        val writer = StringWriter(256)
        val printer = PrintWriter(writer, false)
        e.printStackTrace(printer)
        // The PrintWriter does not auto-flush, so it is flushed to make sure all printed text has
        // reached the StringWriter before that text is read.
        printer.flush()
        return writer.toString()
    }

    private fun logChunked(tag: String, level: Int, message: String) {
        // A 3999-character message is written in one call. At 4000 or more, each line is logged
        // separately, and a single 9000-character line becomes three calls of 4000, 4000 and 1000
        // characters.
        if (message.length < 4000) {
            if (level == Log.ASSERT) {
                Log.wtf(tag, message)
            } else {
                Log.println(level, tag, message)
            }
        } else {
            // Long messages are logged line by line, in chunks of 4000 characters
            message.lineSequence()
                .flatMap { it.chunkedSequence(4000) }
                .forEach { line ->
                    if (level == Log.ASSERT) {
                        Log.wtf(tag, line)
                    } else {
                        Log.println(level, tag, line)
                    }
                }
        }
    }
}
