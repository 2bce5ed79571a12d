/*
 * Carries one EpgEvent as an EventBus.Event2 for posting through the app's EventBus.
 */
package com.seltetor.now.android.repository.channel

import com.seltetor.now.android.common.events.EventBus
import com.seltetor.now.android.repository.realm.data.EpgEvent

data class ChannelEvent(
    val channelEvent: EpgEvent
) : EventBus.Event2
