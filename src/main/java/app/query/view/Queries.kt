package app.query.view

/**
 * The queries of a project, by name, as their script source.
 */
class Queries(private val queries: Map<String, String>) {
    fun list(): List<Pair<String, String>> = queries.toList()
}

/**
 * A planned query over properties of type P.
 */
class CompiledQuery<P>(val name: String, val source: String)
