/*
 * Keeps string values encrypted in a private SharedPreferences file, with a plaintext in-memory
 * cache in front, as a process-wide singleton. Writes trim and encrypt the value with a key kept
 * in a second preferences file, which is generated randomly on first use. Reads check the cache,
 * then decrypt from preferences and fill the cache. Public methods synchronize on the instance so
 * the cache and preferences change together. Encryption and decryption errors are logged and
 * reported rather than thrown.
 */
package com.velraro.android.connectlitecontrols.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.security.CryptoFactory;
import app.security.CryptoStrategy;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class SecureStorage {


  private Context context;
  private SharedPreferences preferences;
  private CryptoStrategy cipher;
  private Map<String, String> cache = new HashMap<>();
  private static volatile SecureStorage instance;

  private SecureStorage(Context context) {
    this.context = context.getApplicationContext();
    preferences = context.getSharedPreferences("s_api2", Context.MODE_PRIVATE);
    cipher = CryptoFactory.create();
  }

  private synchronized String generateRandomKey() {
    SecureRandom random = new SecureRandom();
    // The value is uniform in 0 to 2^130 - 1 and written in base 4, so it has at most 65 digits,
    // because 2^130 equals 4^65.
    return new BigInteger(130, random).toString(4);
  }

  /**
   * Double-checked locking on the volatile field. The context is used only by the first successful
   * call, and later callers' contexts are ignored.
   */
  public static SecureStorage getInstance(Context context) {
    SecureStorage result = instance;
    if (result == null) {
      synchronized (SecureStorage.class) {
        result = instance;
        if (result == null) {
          instance = result = new SecureStorage(context);
        }
      }
    }
    return result;
  }

  private synchronized String getOrCreateKey() {
    SharedPreferences preferences = context.getSharedPreferences("__thumbnail", Context.MODE_PRIVATE);
    // The key lives in a separate file, so clear() leaves it intact. If this entry were lost,
    // values already stored could no longer be decrypted.
    String key = preferences.getString("UTF-8", null);
    if (TextUtils.isEmpty(key)) {
      key = generateRandomKey();
      preferences.edit().putString("UTF-8", key).apply();
    }
    return key;
  }

  public synchronized void clear() {
    preferences.edit().clear().apply();
    cache.clear();
  }

  public synchronized void remove(String key) {
    cache.remove(key);
    preferences.edit().remove(key).apply();
  }

  public synchronized String getString(String key) {
    String value = cache.get(key);

    // A cache miss, or an empty cached value, falls back to reading preferences.
    if (TextUtils.isEmpty(value)) {
      String stored = preferences.getString(key, null);
      // Reset so that an empty cached string comes back as null, not "".
      value = null;
      if (!TextUtils.isEmpty(stored)) {
        try {
          value = cipher.decrypt(stored, getOrCreateKey());
          cache.put(key, value);
        } catch (Exception e) {
          timber.log.Timber.e(e, "failed to get key [%s]", key);
          FirebaseCrashlytics.getInstance().recordException(e);
        }
      }
    }

    return value;
  }

  public synchronized boolean getBoolean(String key) {
      String value = getString(key);
      if (TextUtils.isEmpty(value)) {
          return false;
      }

      // Boolean.valueOf accepts "true" in any letter case; any other non-empty text gives false.
      return Boolean.valueOf(value);
  }

  public synchronized void putString(String key, String note) {
    // A null or empty value is silently ignored and the old value stays, so callers must use
    // remove() to delete a key.
    if (!TextUtils.isEmpty(note)) {
      try {
        note = note.trim();
        String cypherNote = cipher.encrypt(note, getOrCreateKey());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, cypherNote);
        editor.apply();
        // The cache holds the trimmed plaintext, which is the same value a later decrypt would
        // return.
        cache.put(key, note);
      } catch (Exception e) {
        timber.log.Timber.e(e);
        FirebaseCrashlytics.getInstance().recordException(e);
      }
    }
  }
}
