/*
 * Declares one StorageKey object for each persisted setting, each holding the fixed string under
 * which its value is stored. Most objects have a provide method that builds a Preference for that
 * key from a RepositoryAccessor. The method uses the string store for plain strings and a typed
 * store for everything else. Typed keys pass a java.lang.reflect.Type built with Moshi's Types, so
 * generic arguments such as List<Int> survive erasure when the store reads or writes the value.
 */
package com.welredor.android.storage

import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.engine.model.QueryState
import com.welredor.android.state.PersistedState
import com.squareup.moshi.Types
import java.lang.reflect.Type
import java.util.Date

/**
 * Being sealed, the class allows only the objects nested below as keys. Each key string must stay
 * the same over time, or values stored under the old name can no longer be read.
 */
internal sealed class StorageKey(val key: String) {
    /**
     * The same key string serves both as the name given to the store and as the name passed to
     * RepositoryProperty.
     */
    protected fun stringProperty(factory: RepositoryAccessor): Preference<String> =
        RepositoryProperty(key, repository = factory.stringStore())

    /**
     * The type is not checked against T, so the Type passed in must describe the same shape as the
     * Preference type declared by the caller.
     */
    protected fun <T> typedProperty(factory: RepositoryAccessor, type: Type): Preference<T> =
        RepositoryProperty(key, repository = factory.typedStore(type))

    /**
     * This key declares only its key string and has no provide method.
     */
    object VersionKey : StorageKey(key = "version")

    object UserIdKey : StorageKey(key = "userId") {
        fun provide(factory: RepositoryAccessor): Preference<String> = stringProperty(factory)
    }

    object ScriptKey : StorageKey(key = "script") {
        fun provide(factory: RepositoryAccessor): Preference<String> = stringProperty(factory)
    }

    object SessionIdKey : StorageKey(key = "sessionId") {
        fun provide(factory: RepositoryAccessor): Preference<String> = stringProperty(factory)
    }

    object LastActivityTimestampKey : StorageKey(key = "lastActivityTimestamp") {
        fun provide(factory: RepositoryAccessor): Preference<String> = stringProperty(factory)
    }

    /**
     * Like VersionKey, this declares only a key string and has no provide method.
     */
    object ConfigurationKey : StorageKey(key = "configuration") {
    }

    object CachedSegmentsKey : StorageKey(key = "cachedSegments") {
        /**
         * Integer::class.java, the boxed Java class, is used because a List holds boxed values.
         */
        fun provide(factory: RepositoryAccessor): Preference<List<Int>> =
            typedProperty(factory, Types.newParameterizedType(List::class.java, Integer::class.java))
    }

    /**
     * This describes Map<String, List<Integer>>, with the List type built separately and nested as
     * the map's value type.
     */
    object CachedReactionsKey : StorageKey(key = "cachedReactions") {
        fun provide(factory: RepositoryAccessor): Preference<Map<String, List<Int>>> =
            typedProperty(
                factory,
                Types.newParameterizedType(
                    Map::class.java,
                    String::class.java,
                    Types.newParameterizedType(List::class.java, Integer::class.java)
                )
            )
    }

    /**
     * This describes kotlin.Pair of String and java.util.Date, so the store needs a way to handle
     * Pair and Date.
     */
    object UserIdToLatestFetchedEventTimeKey : StorageKey(key = "userIdToLatestFetchedEventTime") {
        fun provide(factory: RepositoryAccessor): Preference<Pair<String, Date>> =
            typedProperty(factory, Types.newParameterizedType(Pair::class.java, String::class.java, Date::class.java))
    }

    /**
     * Long::class.javaObjectType yields java.lang.Long, which matches the nullable Long? in the
     * Preference type.
     */
    object UserIdToLastEventFetchMillisKey : StorageKey(key = "userIdToLastEventFetchMillis") {
        fun provide(factory: RepositoryAccessor): Preference<Pair<String, Long?>> =
            typedProperty(factory, Types.newParameterizedType(Pair::class.java, String::class.java, Long::class.javaObjectType))
    }

    object LookalikeDataKey : StorageKey(key = "lookalikeData") {
        fun provide(factory: RepositoryAccessor): Preference<LookalikeData> = typedProperty(factory, LookalikeData::class.java)
    }

    object ThirdPartyDataKey : StorageKey(key = "thirdPartyData") {

        /**
         * This describes a Pair of two maps: the first maps String to String, and the second maps
         * String to List<String>.
         */
        fun provide(factory: RepositoryAccessor): Preference<Pair<Map<String, String>, Map<String, List<String>>>> = typedProperty(
            factory,
            Types.newParameterizedType(
                Pair::class.java,
                Types.newParameterizedType(Map::class.java, String::class.java, String::class.java),
                Types.newParameterizedType(
                    Map::class.java,
                    String::class.java,
                    Types.newParameterizedType(List::class.java, String::class.java)
                )
            )
        )
    }

    /**
     * The second member of the Pair is the boxed Integer type, matching the Int in the Preference
     * type.
     */
    object UserIdToMetricChanceKey : StorageKey(key = "userIdToMetricChance") {
        fun provide(factory: RepositoryAccessor): Preference<Pair<String, Int>> =
            typedProperty(factory, Types.newParameterizedType(Pair::class.java, String::class.java, Integer::class.java))
    }

    /**
     * This describes a Pair of a String and a Map from String to QueryState.EventSyncQueryState.
     */
    object QueryStatesKey : StorageKey(key = "queryStates") {
        fun provide(factory: RepositoryAccessor): Preference<Pair<String, Map<String, QueryState.EventSyncQueryState>>> =
            typedProperty(
                factory,
                Types.newParameterizedType(
                    Pair::class.java,
                    String::class.java,
                    Types.newParameterizedType(
                        Map::class.java,
                        String::class.java,
                        QueryState.EventSyncQueryState::class.java
                    )
                )
            )
    }

    /**
     * This has the same shape as QueryStatesKey, but the map values are
     * QueryState.StateSyncQueryState.
     */
    object InternalQueryStatesKey : StorageKey(key = "internalQueryStates") {
        fun provide(factory: RepositoryAccessor): Preference<Pair<String, Map<String, QueryState.StateSyncQueryState>>> =
            typedProperty(
                factory,
                Types.newParameterizedType(
                    Pair::class.java,
                    String::class.java,
                    Types.newParameterizedType(
                        Map::class.java,
                        String::class.java,
                        QueryState.StateSyncQueryState::class.java
                    )
                )
            )
    }

    /**
     * This describes a Pair of two Strings.
     */
    object ExternalQueryStatesKey : StorageKey(key = "externalQueryStates") {
        fun provide(factory: RepositoryAccessor): Preference<Pair<String, String>> =
            typedProperty(
                factory,
                Types.newParameterizedType(
                    Pair::class.java,
                    String::class.java,
                    String::class.java
                )
            )
    }

    /**
     * This describes a Pair of two Strings, the same shape as ExternalQueryStatesKey but stored
     * under a different key string.
     */
    object MigratedLegacyQueryStatesKey : StorageKey(key = "migratedLegacyQueryStates") {
        fun provide(factory: RepositoryAccessor): Preference<Pair<String, String>> =
            typedProperty(
                factory,
                Types.newParameterizedType(
                    Pair::class.java,
                    String::class.java,
                    String::class.java
                )
            )
    }

    /**
     * The Preference type is declared nullable, while the Type passed in is the plain
     * PersistedState class.
     */
    object LastSentStateKey : StorageKey(key = "lastSentState") {
        fun provide(factory: RepositoryAccessor): Preference<PersistedState?> =
            typedProperty(factory, PersistedState::class.java)
    }

    object DeviceIdKey : StorageKey(key = "deviceId") {
        fun provide(factory: RepositoryAccessor): Preference<String> = stringProperty(factory)
    }

    object StateSyncChanceKey : StorageKey(key = "stateSyncChance") {
        /**
         * Integer::class.java is the boxed class that stands for the Int value.
         */
        fun provide(factory: RepositoryAccessor): Preference<Int> = typedProperty(factory, Integer::class.java)
    }

    object StateSyncScriptKey : StorageKey(key = "stateSyncScript") {
        fun provide(factory: RepositoryAccessor): Preference<String> = stringProperty(factory)
    }
}
