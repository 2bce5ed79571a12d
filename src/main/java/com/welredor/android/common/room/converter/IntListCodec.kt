/*
 * Converts integer lists to and from comma-separated text, for example [1, 2] and "1,2".
 */
package com.welredor.android.common.room.converter

internal object IntListCodec {

    @JvmStatic
    fun parse(flattenedList: String): List<Int> = if (flattenedList == "") {
        emptyList()
    } else {
        flattenedList
            .splitToSequence(",")
            .map { it.toInt() }
            .toList()
    }

    @JvmStatic
    fun join(list: List<Int>): String = list.joinToString(",")
}
