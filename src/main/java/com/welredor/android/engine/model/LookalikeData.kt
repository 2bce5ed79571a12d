package com.welredor.android.engine.model

/**
 * The workspace's lookalike segments with this user's score for each.
 */
data class LookalikeData(val lookalikes: List<Lookalike>)

/**
 * One lookalike segment: its id and the score per model (e.g. "1p").
 */
data class Lookalike(val segmentId: String, val score: Map<String, Double>)
