/*
 * Keeps string values in a private SharedPreferences file named per organisation id, and upgrades
 * the stored data to VERSION during construction. The stored version picks the path. Missing (0)
 * or newer-than-known data keeps only the user id, versions up to 24 drop the configuration, and
 * 27 unquotes values and recovers the user id. Other older versions are only restamped. Every
 * upgrade branch writes VERSION, so a later start with version 38 does nothing.
 */
package com.welredor.android.storage

import android.content.Context
import android.content.SharedPreferences
import arrow.core.toOption
import com.welredor.android.reporting.ErrorReporter
import com.squareup.moshi.Moshi

internal class SharedPreferencesRepository(
    organisationId: String,
    context: Context,
    moshi: Moshi
) : StringStore {

    private val sharedPreferencesLazy = lazy {
        context.getSharedPreferences("welredor-$organisationId", Context.MODE_PRIVATE)
    }

    private val sharedPreferences: SharedPreferences by sharedPreferencesLazy

    /**
     * Reads the preferences at once, so the lazy file is opened during construction.
     */
    init {
        upgrade(moshi)
    }

    @Suppress("NestedBlockDepth")
    private fun migrate(moshi: Moshi) {
        // One editor collects every migration change and is applied once at the end.
        val editor = sharedPreferences.edit()

        listOf(
            RepositoryKey.SessionIdKey,
            RepositoryKey.LastActivityTimestampKey,
            RepositoryKey.Configuration,
            RepositoryKey.DeviceIdKey
        ).forEach { copyUnquoted(editor, it.key) }

        editor.remove(RepositoryKey.ScriptKey.key)
        // Reads the stored pair through a throwaway accessor whose error reporter ignores reports.
        // If the pair exists, its first element becomes the user id. Otherwise the existing user
        // id is only unquoted.
        RepositoryKey.UserIdToMetricChanceKey
            .provide(
                RepositoryAccessor(
                    this,
                    moshi,
                    object : ErrorReporter {
                        override fun report(message: String, throwable: Throwable?) {}
                    }
                )
            )
            .get()
            .toOption()
            .map { it.first }
            .fold(
                {
                    copyUnquoted(editor, RepositoryKey.UserId.key)
                },
                {
                    editor.putString(RepositoryKey.UserId.key, it)
                }
            )
        setVersion(editor).apply()
    }

    // Strips one pair of surrounding double quotes
    private fun unquote(value: String?): String? =
        if (value?.startsWith('"') == true && value.endsWith('"')) {
            // For example, "abc" in quotes becomes abc. A lone quote character also matches and
            // becomes an empty string.
            value.drop(1).dropLast(1)
        } else {
            value
        }

    private fun copyUnquoted(editor: SharedPreferences.Editor, key: String) {
        editor.putString(key, unquote(sharedPreferences.getString(key, null)))
    }

    private fun upgrade(moshi: Moshi) {
        val version = getVersion()
        when {
            version < VERSION ->
                when {
                    // 0 is the getInt default, so this also covers a file with no version key.
                    version == 0 -> migrateUserId()
                    version <= 24 -> removeConfiguration()
                    version == 27 -> migrate(moshi)
                    else -> {
                        // Versions 25, 26 and 28 to 37 only need the new version stamp.
                        setVersion(sharedPreferences.edit()).apply()
                    }
                }
            // Written by a newer version: keep only the user id
            version > VERSION -> migrateUserId()
        }
    }

    private fun removeConfiguration() {
        setVersion(
            sharedPreferences
                .edit()
                .remove(RepositoryKey.Configuration.key)
        ).apply()
    }

    private fun migrateUserId() {
        // Read before clear, because clear removes every key, including the user id.
        val current = getString(RepositoryKey.UserId.key)
        clear()
        setVersion(
            sharedPreferences
                .edit()
                .putString(RepositoryKey.UserId.key, current)
        ).apply()
    }

    private fun setVersion(editor: SharedPreferences.Editor): SharedPreferences.Editor =
        editor.putInt(RepositoryKey.VersionKey.key, VERSION)

    /**
     * Returns null when the key is absent.
     */
    override fun getString(key: String): String? =
        sharedPreferences.getString(key, null)

    override fun putString(key: String, value: String?) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun clear() {
        sharedPreferences.edit().clear().apply()
    }

    fun getVersion(): Int =
        sharedPreferences.getInt(RepositoryKey.VersionKey.key, 0)

    companion object {
        const val VERSION = 38
    }
}
