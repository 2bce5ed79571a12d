/*
 * Passphrase-based CryptoStrategy. PBKDF2 with HMAC-SHA1 and 1000 iterations turns a password and
 * salt into a 256-bit AES key, and AesCipher does the encryption. encrypt takes the salt from
 * KeyFactoryHolder, which creates it once and reuses it for every encrypt in the process, stores
 * the derived key in the inherited key field, and writes "salt]iv]ciphertext". decrypt splits that
 * text, derives the key again from the embedded salt and decrypts, so it needs only the
 * passphrase.
 */
package app.security;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesPbkdf2Crypto extends CryptoStrategy {

  @Override
  public String decrypt(String cipherText, String passphrase) {

    String[] fields = cipherText.split(AesCipher.separator);
    // Exactly three fields are required; output from AesCipher.encrypt without a salt has two and
    // is rejected here.
    if (fields.length != 3) {
      throw new IllegalArgumentException("Invalid encrypted text format");
    }

    byte[] salt = AesCipher.base64Decode(fields[0]);
    byte[] iv = AesCipher.base64Decode(fields[1]);
    byte[] cipherBytes = AesCipher.base64Decode(fields[2]);

    SecretKey key = deriveKey(passphrase, salt);

    return AesCipher.decrypt(cipherBytes, key, iv);
  }

  @Override
  public String encrypt(String value, String password) {
    byte[] salt = KeyFactoryHolder.getInstance().getSalt();

    key = deriveKey(password, salt);

    return AesCipher.encrypt(value, key, salt);
  }

  public SecretKey deriveKey(String password, byte[] salt) {
    try {
      // 256 is the key length in bits, giving a 32-byte AES-256 key.
      KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);

      byte[] keyBytes = KeyFactoryHolder.getInstance().getKeyFactory().generateSecret(spec).getEncoded();
      return new SecretKeySpec(keyBytes, "AES");
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Extends SaltHolder so one static instance provides both the lazily created key factory and the
   * salt.
   */
  private static class KeyFactoryHolder extends SaltHolder {
    private static KeyFactoryHolder instance = new KeyFactoryHolder();
    private SecretKeyFactory factory;

    static KeyFactoryHolder getInstance() {
      return instance;
    }

    private SecretKeyFactory getKeyFactory() throws NoSuchAlgorithmException {
      if (factory != null) {
        return factory;
      }

      return factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
    }
  }
}
