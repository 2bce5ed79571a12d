package com.welredor.android.event.api.model

/**
 * Natural-language analysis of a page: concepts, keywords, entities, taxonomy, emotion and
 * sentiment.
 */
data class WatsonInformation(
    val concepts: List<Map<String, Any?>>? = null,
    val keywords: List<WatsonTR>? = null,
    val entities: List<Map<String, Any?>>? = null,
    val taxonomy: List<WatsonLC>? = null,
    val emotion: WatsonEmotion? = null,
    val sentiment: WatsonSentiment? = null
)

/**
 * A keyword: its text and relevance.
 */
data class WatsonTR(val text: String? = null, val relevance: Double? = null)

/**
 * A taxonomy category: its label and score.
 */
data class WatsonLC(val label: String? = null, val score: Double? = null)

data class WatsonEmotion(val document: WatsonEmotionDocument? = null)

data class WatsonEmotionDocument(val emotion: Map<String, Double>? = null)

data class WatsonSentiment(val document: Map<String, Any?>? = null)
