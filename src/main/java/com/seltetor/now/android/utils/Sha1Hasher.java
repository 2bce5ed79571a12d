/*
 * Builds a lowercase hex SHA-1 digest of a user id and message id. The two ids are joined and
 * lowercased, then encoded as ISO-8859-1 and hashed. Each digest byte becomes two hex characters.
 */
package com.seltetor.now.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Sha1Hasher {

  private static String toHex(byte[] bytes) {
    StringBuilder buff = new StringBuilder();
    for (byte aByte : bytes) {
      int val = aByte;
      // Masking turns a signed byte into 0..255, so -1 becomes 255 and prints "ff".
      val = val & 0xff;  // remove higher bits, sign
      // Pads to two digits, so 10 prints "0a" instead of "a".
      if (val < 16) buff.append('0'); // leading 0
      buff.append(Integer.toString(val, 16));
    }
    return buff.toString();
  }

  private static String concatLower(String userId, String messageId) {
    // Using a fixed English locale keeps the lowercasing the same whatever the device locale.
    return (userId + messageId).toLowerCase(java.util.Locale.ENGLISH);
  }

  public String sha1(String userId, String messageId) throws NoSuchAlgorithmException {
    String message = concatLower(userId, messageId);
    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
    // ISO-8859-1 encodes one byte per character, so message.length() equals the byte count.
    sha1.update(message.getBytes(StandardCharsets.ISO_8859_1), 0, message.length());
    byte[] sha1hash = sha1.digest();
    return toHex(sha1hash);
  }
}
