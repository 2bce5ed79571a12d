/*
 * Keeps a property type and a Boolean predicate composed from negate and identity, so
 * predicate(true) yields false and predicate(false) yields true.
 */
package app.query.model

import app.query.PropertyType

class PredicateSet<P>(private val prop: PropertyType<P>) {
    private val keys = listOf("time")
    private val predicate: (Boolean) -> Boolean =
        negate(identity<Boolean>())
    fun <T> identity(): (T) -> T = { it }
    fun <T> negate(f: (T) -> Boolean): (T) -> Boolean = { !f(it) }
}
