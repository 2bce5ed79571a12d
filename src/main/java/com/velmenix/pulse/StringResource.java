/*
 * Ad resource whose constructor accepts a code string but keeps nothing.
 */
package com.velmenix.pulse;

public class StringResource implements AdResource {
  public StringResource(String codeString) {
  }
}
