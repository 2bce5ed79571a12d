package com.welredor.android.rhinoengine

import com.welredor.android.engine.EngineFactory
import com.welredor.android.engine.EventTracker
import com.welredor.android.engine.QueryEngine
import com.squareup.moshi.Moshi
import io.reactivex.Scheduler
import kotlin.random.Random

/**
 * Factory for [QueryEngine] instances which utilise the Rhino library
 *
 * Each created engine is the optimised implementation with a chance given by the percentage passed to
 * [createEngine], otherwise the regular implementation.
 *
 * @param moshi JSON library handed to the regular engine implementation
 * @param tracker event tracker handed to created engines
 */
class RhinoEngineFactory(
    private val moshi: Moshi,
    private val tracker: EventTracker? = null
) : EngineFactory {
    override fun getTracker(): EventTracker? = tracker

    /**
     * Created on first use, then shared by every engine this factory creates.
     */
    private val engineScheduler by lazy(SingleThreadSchedulerSupplier)

    override fun getScheduler(): Scheduler = engineScheduler

    /**
     * nextInt(0, 100) yields 0 to 99. With percent 10, draws 0 to 9 pick the optimised engine, so
     * 10 of 100. A percent of 100 or more always picks it, and 0 or less never does.
     */
    override fun createEngine(percent: Int): QueryEngine = if (Random.nextInt(0, 100) < percent) {
        OptimisedRhinoEngineImplementation(getTracker())
    } else {
        RhinoEngineImplementation(getTracker(), moshi)
    }
}
