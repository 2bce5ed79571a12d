/*
 * Mutable pair of strings whose key and value are public and null until set.
 */
package com.velmenix.pulse;

public class StringPair {
  public String key;
  public String value;

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
