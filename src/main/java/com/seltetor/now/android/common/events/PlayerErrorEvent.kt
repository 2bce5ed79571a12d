/*
 * Event carrying a player error's type, title and message.
 */
package com.seltetor.now.android.common.events

data class PlayerErrorEvent(val errorType: PlayerErrorType,
                            val errorTitle: String,
                            val errorMessage: String
) : EventBus.Event2
