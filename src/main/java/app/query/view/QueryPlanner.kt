/*
 * Builds a PredicateSet and a PropertyIndex for one property type at construction and passes the
 * same predicate set to the index; execute reads the query list from the given Queries.
 */
package app.query.view

import app.query.PropertyType
import app.query.model.PredicateSet
import app.query.model.PropertyIndex

class QueryPlanner<P>(
    propertyType: PropertyType<P>
) {
    private val predicateSet: PredicateSet<P> =
        PredicateSet(propertyType)
    private val index: PropertyIndex<P> =
        PropertyIndex(propertyType, predicateSet)

    fun execute(queries: Queries): Map<String, CompiledQuery<P>> {
        queries.list()
        // Always fails after reading the query list.
        throw NullPointerException()
    }
}
