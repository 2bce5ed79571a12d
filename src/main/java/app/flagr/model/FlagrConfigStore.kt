/*
 * Event that carries a list of flag config items, empty until assigned.
 */
package app.flagr.model

import com.seltetor.now.android.common.events.EventBus
import com.seltetor.now.android.model.flagr.FlagrConfigItem

class FlagrConfigStore : EventBus.Event {
    var flagrConfigItems: List<FlagrConfigItem> = ArrayList()
}
