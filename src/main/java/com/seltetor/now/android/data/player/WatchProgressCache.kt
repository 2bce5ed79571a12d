package com.seltetor.now.android.data.player

/**
 * In-memory record of how far videos were watched in this process: video id to the pair
 * (genref, position in seconds). The Show Page reads it to show progress before the bookmark
 * service answers.
 */
object WatchProgressCache {

    private val watchedVideoData = HashMap<String, Pair<String, Long>>()

    fun getWatchedVideoData(): HashMap<String, Pair<String, Long>> = watchedVideoData
}
