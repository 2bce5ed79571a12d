package com.welredor.android

/**
 * The properties of a tracked event: a map of values, nested EventProperties or lists. The
 * placeholder values ([GEO_INFO], [WATSON_KEYWORDS], ...) are replaced by the enrichment data when
 * the event is stored, and left out where that data is not available.
 */
class EventProperties private constructor(
    private val properties: Map<String, Any?>
) : Map<String, Any?> by properties {

    private class Placeholder(private val name: String) {
        override fun toString() = "{{$name}}"
    }

    override fun equals(other: Any?): Boolean = other is EventProperties && other.properties == properties

    override fun hashCode(): Int = properties.hashCode()

    override fun toString(): String = properties.toString()

    companion object {
        @JvmField val GEO_INFO: Any = Placeholder("geo")
        @JvmField val ISP_INFO: Any = Placeholder("isp")
        @JvmField val IP_ADDRESS_HASH: Any = Placeholder("ipAddressHash")
        @JvmField val WATSON_CONCEPTS: Any = Placeholder("watson.concepts")
        @JvmField val WATSON_KEYWORDS: Any = Placeholder("watson.keywords")
        @JvmField val WATSON_ENTITIES: Any = Placeholder("watson.entities")
        @JvmField val WATSON_TAXONOMY: Any = Placeholder("watson.taxonomy")
        @JvmField val WATSON_EMOTION: Any = Placeholder("watson.emotion")
        @JvmField val WATSON_SENTIMENT: Any = Placeholder("watson.sentiment")
        @JvmField val WATSON_TAXONOMY_LABELS: Any = Placeholder("watson.taxonomyLabels")
        @JvmField val WATSON_KEYWORD_TEXTS: Any = Placeholder("watson.keywordTexts")

        /**
         * Properties from key/value pairs; for a repeated key the last pair wins.
         */
        @JvmStatic
        fun g(vararg properties: Pair<String, Any?>): EventProperties = EventProperties(linkedMapOf(*properties))
    }
}
