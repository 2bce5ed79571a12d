/*
 * Wraps one SharedPreferences file behind PreferenceStore; PrefsMode picks either a named file
 * opened with the multi-process flag or the app's default preferences. Getters read straight from
 * that file and return fixed fallbacks when a key is missing. Every put goes through one lazily
 * created editor that is kept for the life of the object. Values staged with an explicit false
 * flag therefore stay pending until a later put on the same instance applies them. prefs must be
 * set before any get, put or clearAll.
 */
package app.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import lib.core.android.base.storage.PreferenceStore;

public class AppPreferences implements PreferenceStore {

  /**
   * Assigned only by initPreferences; every getter, put and clearAll reads through it.
   */
  private SharedPreferences prefs;

  /**
   * Created by the first put and reused by all later puts, so changes staged without applying
   * build up here across calls.
   */
  private SharedPreferences.Editor editor;

  /**
   * using SHARED mode
   */
  @Deprecated
  public AppPreferences(Context context) {
    // Same result as the two-argument constructor with SHARED.
    initPreferences(context, PrefsMode.SHARED);
  }

  public AppPreferences(Context context, PrefsMode mode) {
    initPreferences(context, mode);
  }

  /**
   * Public, so a caller can re-point prefs later. A null mode makes the switch throw
   * NullPointerException before any assignment.
   */
  public void initPreferences(Context context, PrefsMode mode) {
    switch (mode) {
      case SHARED:
        prefs = context
            .getSharedPreferences("pref_setting_dstvnow", Context.MODE_MULTI_PROCESS
            );
        break;
      case DEFAULT_SHARED:
        // The application context is used so the preferences object does not hold on to an
        // Activity passed in as context.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        break;
      // Not reached by either enum constant; prefs keeps its previous value.
      default:
        break;
    }
  }

  public void clearAll() {
    // Uses a fresh editor, not the shared one, so values staged there without applying are not
    // discarded by this clear.
    SharedPreferences.Editor edit = prefs.edit();
    edit.clear();
    edit.apply();
  }

  public String getStringOrDefault(String key, String def) {
    return prefs.getString(key, def);
  }

  public String getString(String key) {
    return prefs.getString(key, null);
  }

  public int getIntOrDefault(String key, int def) {
    return prefs.getInt(key, def);
  }

  /**
   * Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing key;
   * getLong behaves the same way.
   */
  public int getInt(String key) {
    return prefs.getInt(key, -1);
  }

  public long getLongOrDefault(String key, long def) {
    return prefs.getLong(key, def);
  }

  public long getLong(String key) {
    return prefs.getLong(key, -1);
  }

  public boolean getBooleanOrDefault(String key, boolean def) {
    return prefs.getBoolean(key, def);
  }

  public Set<String> getStringSet(String key) {
    // A missing key yields a new empty HashSet, never null.
    return prefs.getStringSet(key, new HashSet<>());
  }

  public boolean getBoolean(String key) {
    return prefs.getBoolean(key, false);
  }

  /**
   * Only the first flag counts: putLong(k, 5) and putLong(k, 5, true) apply at once, while
   * putLong(k, 5, false) only stages the value. The other put methods follow the same flag rules.
   */
  public void putLong(String key, long value, boolean... isImmediate) {
    if (editor == null) {
      editor = prefs.edit();
    }
    editor.putLong(key, value);

    // The null check covers a caller passing an explicit null array, which then applies like an
    // empty one.
    if (isImmediate != null && isImmediate.length > 0) {
      if (isImmediate[0]) {
        editor.apply();
      }
    } else {
      editor.apply();
    }
  }

  public void putInt(String key, int value, boolean... isImmediate) {
    if (editor == null) {
      editor = prefs.edit();
    }
    editor.putInt(key, value);

    if (isImmediate != null && isImmediate.length > 0) {
      if (isImmediate[0]) {
        editor.apply();
      }
    } else {
      editor.apply();
    }
  }

  public void putString(String key, String value, boolean... isImmediate) {
    if (editor == null) {
      editor = prefs.edit();
    }
    editor.putString(key, value);

    if (isImmediate != null && isImmediate.length > 0) {
      if (isImmediate[0]) {
        editor.apply();
      }
    } else {
      editor.apply();
    }

  }

  @SuppressLint("ApplySharedPref")
  public void putStringSet(String key, Set<String> values, boolean... isImmediate) {
    if (editor == null) {
      editor = prefs.edit();
    }
    editor.putStringSet(key, values);

    if (isImmediate != null && isImmediate.length > 0) {
      if (isImmediate[0]) {
        editor.apply();
      }
    } else {
      editor.apply();
    }
  }

  public void putBoolean(String key, boolean value, boolean... isImmediate) {
    if (editor == null) {
      editor = prefs.edit();
    }
    editor.putBoolean(key, value);

    if (isImmediate != null && isImmediate.length > 0) {
      if (isImmediate[0]) {
        editor.apply();
      }
    } else {
      editor.apply();
    }
  }

  /**
   * Selects which preferences file initPreferences opens.
   */
  public enum PrefsMode {
    @Deprecated
    SHARED,
    DEFAULT_SHARED
  }
}
