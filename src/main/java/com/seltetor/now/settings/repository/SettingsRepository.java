package com.seltetor.now.settings.repository;

/**
 * The settings store as the network module hands it out: every caller reads it as its
 * {@link AppPreferences}.
 */
public interface SettingsRepository extends AppPreferences {
}
