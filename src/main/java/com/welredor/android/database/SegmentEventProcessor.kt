/*
 * Turns query-state snapshots into segment entry and exit events, and keeps the current user's
 * segment numbers in memory. It also publishes that set as strings. updateQueryState drives the
 * main path: buildSegmentEvents diffs each query-state update for the session's current user
 * against the held segments, saveQueryResults replays the resulting events into the held set, and
 * the events are then stored through the event store. saveQueryStates replaces the set outright
 * instead. The user id and segment set change only through setSegmentState, which also pushes them
 * to observers.
 */
package com.welredor.android.database

import com.welredor.android.config.ConfigSource
import com.welredor.android.database.event.EventStore
import com.welredor.android.database.event.model.EventEntity
import com.welredor.android.engine.QueryStateSource
import com.welredor.android.engine.model.QueryState
import com.welredor.android.engine.model.QueryStateMapper
import com.welredor.android.logging.Logger
import com.welredor.android.platform.ClientInfoProvider
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Date

internal class SegmentEventProcessor(
    private val eventDao: EventStore,
    private val sessionIdProvider: StateSource,
    private val clientContextProvider: ClientInfoProvider,
    private val configProvider: ConfigSource,
    private val logger: Logger
) : QueryStateStore {

    /**
     * Owner of the held segments. A different user id on the next save makes the held set start
     * from empty.
     */
    private var currentUserId: String? = null
    private var segments = emptySet<Int>()

    /**
     * Replays the last published user and segment ids to each new subscriber.
     */
    private val segmentStateRelay: BehaviorSubject<Pair<String, Set<String>>> = BehaviorSubject.create()

    private fun buildSegmentEvents(queryStates: Map<String, QueryState>, time: Long): Sequence<EventEntity> {
        val date = Date(time)
        logger.logDebug { "SegmentEventProcessor::queryState $queryStates" }

        val newSegments = QueryStateMapper.parseKeys(queryStates)
        logger.logDebug { "SegmentEventProcessor::mapQueryStatesToSet: $newSegments" }

        // Only held segments that still appear as keys in queryStates count as current, so a held
        // segment missing from the map yields no exit. Example: held {1,2,3}, keys "1","2","4",
        // parsed {2,4} gives current [1,2], entries {4} and exits [1].
        val currentSegments: MutableList<Int> = mutableListOf()
        segments.forEach {
            if (queryStates.containsKey(it.toString())) {
                currentSegments.add(it)
            }
        }

        val newEntries = newSegments
            .toSet()
            .minus(currentSegments)
            .asSequence()
            .map { "SegmentEntry" to it }
        val newExits = currentSegments
            .minus(newSegments)
            .asSequence()
            .map { "SegmentExit" to it }

        logger.logDebug { "SegmentEventProcessor::mapToEventEntities - current segments: $currentSegments" }
        logger.logDebug { "SegmentEventProcessor::mapToEventEntities - new entries: ${newEntries.map { it.second }.toList()}" }
        logger.logDebug { "SegmentEventProcessor::mapToEventEntities - new exits: ${newExits.map { it.second }.toList()}" }

        // Exits come first. Every event shares one date and the later sort is stable, so exits are
        // applied before entries. The sequence is lazy, so each pass over it rebuilds the entities
        // and calls the client info provider again.
        return sequenceOf(newExits, newEntries)
            .flatten()
            .map { (eventType, segment) ->
                EventEntity(
                    userId = null,
                    name = eventType,
                    time = date,
                    sessionId = null,
                    visitId = clientContextProvider.viewId(),
                    segments = newSegments.toList(),
                    properties = mapOf("segment_number" to segment, "client" to clientContextProvider.getClientInfo()),
                    welredorId = "UNPUBLISHED"
                )
            }
    }

    @Synchronized
    override fun saveQueryResults(userId: String, events: Sequence<EventEntity>) {
        logger.logDebug { "SegmentEventProcessor::processEvents($userId) - ${events.toList().size}" }

        // Same user and nothing to apply: the segment state stays as it is
        if (userId == currentUserId && events.count() == 0) {
            // Also skips republishing, so observers get no repeated emission.
            return
        }

        // The order here decides which change wins when a segment is both entered and left.
        val changes = events
            .sortedBy { it.time }
            .mapNotNull {
                when (it.name) {
                    "SegmentEntry" -> it.segmentNumber()?.to(true)
                    "SegmentExit" -> it.segmentNumber()?.to(false)
                    else -> null
                }
            }

        logger.logDebug { "SegmentEventProcessor::processEvents - entries: ${changes.filter { it.second }.map { it.first }.toList()}" }
        logger.logDebug { "SegmentEventProcessor::processEvents - exits: ${changes.filterNot { it.second }.map { it.first }.toList()}" }

        // A new user does not inherit the previous user's segments.
        val previousUserSegments = if (userId != currentUserId) emptySet() else segments
        val newSegments = applySegmentChanges(previousUserSegments, changes)
        setSegmentState(userId, newSegments)
    }

    override fun observeQueryIds(): Observable<Pair<String, Set<String>>> {
        // Exposes the subject only as an Observable, so callers cannot push values into it.
        return segmentStateRelay.hide()
    }

    @Synchronized
    override fun saveQueryStates(userId: String, queryState: Map<String, QueryState>) {
        logger.logDebug { "SegmentEventProcessor::initialiseWithUser($userId)" }
        val queryIds = QueryStateMapper.parseKeys(queryState)
        // Replaces the held set without building any events, whatever the previous user.
        setSegmentState(userId, queryIds.toSet())
    }

    override fun updateQueryState(queryStateProvider: QueryStateSource): Completable {

        val userUpdates = queryStateProvider.getQueryStates()

        val userIdAndSessionIds = sessionIdProvider.observeStates()

        val configs = configProvider.observeConfiguration()
            .map { it.eventsCacheSizeLimit }

        // withLatestFrom emits nothing until both the session and configuration streams have
        // emitted, and it drops query-state updates that arrive before then. The filter then keeps
        // only updates whose user id matches the current session user.
        return userUpdates.withLatestFrom<UserIdAndSessionId, Int, Triple<UserIdAndSessionId, Pair<String, Map<String, QueryState>>, Int>>(
            userIdAndSessionIds, configs, io.reactivex.functions.Function3 { pair, userIdAndSessionId, maxEvents ->
                Triple(userIdAndSessionId, pair, maxEvents)
            })
            .filter { it.first.userId == it.second.first }
            .map {
                Triple(it.first, it.second.second, it.third)
            }
            .subscribeOn(Schedulers.io())
            .timestamp()
            .doOnNext {
                val entities = buildSegmentEvents(it.value().second, it.time())
                // The held set and observers are updated before the events are written.
                saveQueryResults(it.value().first.userId, entities)

                val entitiesList = entities.toList()
                if (entitiesList.isNotEmpty()) {
                    // The cache size limit from the latest configuration is passed with the
                    // events. Nothing is inserted when the diff is empty.
                    eventDao.insertWithLimit(it.value().third, *entitiesList.toTypedArray())
                }
            }
            .ignoreElements()
    }

    private fun applySegmentChanges(
        startingSegments: Set<Int>,
        changes: Sequence<Pair<Int, Boolean>>
    ): Set<Int> {
        // Changes are replayed in order on a copy, so a later change for the same segment
        // overrides an earlier one. Removing a segment that is not present does nothing.
        val mutSegments = startingSegments.toMutableSet()

        changes
            .forEach {
                if (it.second) {
                    mutSegments.add(it.first)
                } else {
                    mutSegments.remove(it.first)
                }
            }

        return mutSegments.toSet()
    }

    private fun setSegmentState(userId: String, newSegments: Set<Int>) {
        currentUserId = userId

        logger.logDebug { "SegmentEventProcessor::setSegmentState($userId) - old size: ${segments.size}, new size: ${newSegments.size}" }
        logger.logDebug { "SegmentEventProcessor::setSegmentState - old segments: $segments" }
        logger.logDebug { "SegmentEventProcessor::setSegmentState - new segments: $newSegments" }

        segments = newSegments

        val convertedIds = newSegments.map {
            it.toString()
        }.toSet()

        // Ids are published as strings, the same form used to look segments up in the query-state
        // keys.
        segmentStateRelay.onNext(userId to convertedIds)
    }

    private fun EventEntity.segmentNumber(): Int? {
        // Double values are truncated, so 4.0 becomes 4. Any other type gives null, and that event
        // is skipped.
        return properties["segment_number"]?.let {
            when (it) {
                is Int -> it
                is Double -> it.toInt()
                else -> null
            }
        }
    }
}
