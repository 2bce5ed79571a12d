/*
 * Stores reminders as one JSON map in private SharedPreferences, keyed by event id. Every change
 * reads the whole map, edits it and writes the whole map back.
 */
package com.seltetor.now.android.utils

import android.content.Context
import android.content.SharedPreferences
import app.analytics.SingletonHolder
import com.seltetor.now.android.pojos.Reminder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ReminderStore private constructor(context: Context) {

    private var prefs: SharedPreferences? = context.getSharedPreferences("remainder_prefs", Context.MODE_PRIVATE)

    /**
     * The companion is built from the private constructor reference, so instances are obtained
     * through it.
     */
    companion object : SingletonHolder<ReminderStore, Context>(::ReminderStore)

    fun clearReminders(){
        prefs!!.edit().clear().apply()
    }

    fun getReminders(): HashMap<String, Reminder> {
        // When nothing is stored, the default is the JSON for an empty map, so the result is an
        // empty map and not null.
        val reminders: String? = prefs?.getString("reminders", Gson().toJson(java.util.HashMap<String, Reminder>()))
        return Gson().fromJson(reminders, object : TypeToken<HashMap<String, Reminder>>() {}.type)
    }

    fun removeReminder(reminderId: String) {
        val reminders: HashMap<String, Reminder>? = getReminders()

        if (reminders != null) {
            reminders.remove(reminderId)
            saveReminders(reminders)
        }
    }

    fun addReminder(reminder: Reminder?) {
        val reminders = getReminders()

        if (reminder != null) {
            // A reminder with the same eventId replaces the existing one. A null reminder writes
            // nothing.
            reminders[reminder.eventId] = reminder
            saveReminders(reminders)
        }
    }

    fun saveReminders(reminders: HashMap<String, Reminder>) {
        val editor = prefs?.edit()

        val newReminders = Gson().toJson(reminders)
        editor?.putString("reminders", newReminders)
        // commit writes synchronously on the calling thread, whereas clearReminders uses apply.
        editor?.commit()
    }
}
