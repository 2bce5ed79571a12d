/*
 * Declares how updates are applied to a UserState, either for all queries or for one named query,
 * how two QueryStateMap snapshots are compared into a string, how one query is resolved, and how
 * state is reduced against a PartialEnvironment. applyAll, applyUpdate and reduce return a Result
 * pairing a UserState with a list of error strings. create first plans the project's queries with
 * a QueryPlanner.
 */
package app.query.model

import app.query.PropertyType
import app.query.view.QueryPlanner

interface StateReducer<P> {
    companion object {
        fun <P> create(
            project: Project,
            propertyType: PropertyType<P>
        ): StateReducer<P> {
            QueryPlanner(
                propertyType
            ).execute(project.queries())
            throw NullPointerException()
        }
    }

    val queryNames: Set<String>

    data class Result(
        val userState: UserState,
        val errors: List<String>
    )

    fun applyAll(
        userState: UserState,
        updates: List<Update<P>>
    ): Result

    fun applyUpdate(
        userState: UserState,
        name: String,
        updates: List<Update<P>>
    ): Result

    fun compare(
        former: QueryStateMap,
        current: QueryStateMap
    ): String

    fun resolve(
        userState: UserState,
        name: String
    ): Pair<Result, String>

    fun reduce(
        userState: UserState,
        environment: PartialEnvironment
    ): Result
}
