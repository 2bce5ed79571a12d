/*
 * Adapts one named entry of a TypedStore to the Preference interface, passing the name to the
 * store on every call.
 */
package com.welredor.android.storage

internal class RepositoryProperty<T>(
    private val name: String,
    private val repository: TypedStore<T>
) : Preference<T> {
    override fun getKey(): String = repository.getAlias(name)

    override fun setValue(value: T) = repository.putValue(name, value)

    override fun get(): T? = repository.getValue(name)
}
