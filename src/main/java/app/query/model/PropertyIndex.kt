/*
 * Holds a property type and fixed single-entry name and time key lists.
 */
package app.query.model

import app.query.PropertyType

class PropertyIndex<P>(
    private val prop: PropertyType<P>,
    predicates: PredicateSet<P>
) {
    private val nameKeys = listOf("name")
    private val timeKeys = listOf("time")
}
