package com.seltetor.now.android.model.player

/**
 * One audio track offered by the player: its place among the track groups and how it is shown.
 */
data class AudioLanguage(
    val code: String?,
    val audioDisplayName: String,
    val type: Int,
    val displayIndex: Int,
    val groupIndex: Int,
    val trackIndex: Int,
    val id: String?,
    val isSelected: Boolean
)
