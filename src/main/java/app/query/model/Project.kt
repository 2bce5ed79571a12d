package app.query.model

import app.query.view.Queries

/**
 * A project: the queries a state reducer runs.
 */
class Project(private val queries: Queries) {
    fun queries(): Queries = queries
}

/**
 * One change to a user's state: an event's properties at a time.
 */
data class Update<P>(val name: String, val time: Long, val properties: Map<String, P>)
