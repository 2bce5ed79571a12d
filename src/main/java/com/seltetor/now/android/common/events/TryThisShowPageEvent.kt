/*
 * Event carrying a video id and its item type.
 */
package com.seltetor.now.android.common.events

data class TryThisShowPageEvent(
    val videoId: String,
    val itemType: String
) : EventBus.Event2
