/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, using a fresh random IV on each
 * encryption. Output is "salt]iv]ciphertext", or "iv]ciphertext" when no salt is given, with each
 * part NO_WRAP Base64; "]" is not in the Base64 alphabet, so the parts split back apart cleanly.
 * All calls share one Cipher object, and each init plus doFinal pair runs while holding the
 * CipherHolder class lock, so concurrent calls cannot interleave on it. Checked crypto and
 * encoding failures are rethrown as RuntimeException.
 */
package app.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AesCipher {

    public static String separator = "]";
    private static SecureRandom random = new SecureRandom();

    /**
     * iv must be the IV written by encrypt, 16 bytes for AES. A wrong key or corrupted data
     * usually surfaces as a padding error, rethrown unchecked.
     */
    public static String decrypt(byte[] data, SecretKey key, byte[] iv) {
        try {
            byte[] decrypted;
            synchronized (CipherHolder.class) {
                Cipher cipher = CipherHolder.getInstance().getCipher();
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

                decrypted = cipher.doFinal(data);
            }

            return new String(decrypted, "UTF-8");
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String encrypt(String value, SecretKey key, byte[] salt) {
        try {
            byte[] iv;
            byte[] encrypted;
            synchronized (CipherHolder.class) {
                Cipher cipher = CipherHolder.getInstance().getCipher();
                // AES has a 16-byte block, so each call draws a new 16-byte IV, and encrypting the
                // same value twice gives different output.
                iv = randomBytes(cipher.getBlockSize());
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

                encrypted = cipher.doFinal(value.getBytes("UTF-8"));
            }

            // With a salt the result has three fields, which is the form AesPbkdf2Crypto.decrypt
            // requires.
            if (salt != null) {
                return String.format("%s%s%s%s%s", base64Encode(salt), separator,
                    base64Encode(iv), separator, base64Encode(encrypted));
            }

            return String.format("%s%s%s", base64Encode(iv), separator, base64Encode(encrypted));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] base64Decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static byte[] randomBytes(int length) {
        byte[] data = new byte[length];
        random.nextBytes(data);
        return data;
    }

    /**
     * Eight random bytes, used by SaltHolder as the key-derivation salt.
     */
    public static byte[] randomSalt() {
        return randomBytes(8);
    }

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * getCipher is called only inside the synchronized blocks above, so its lazy creation also
     * happens under that lock.
     */
    private static class CipherHolder {
        private static CipherHolder instance = new CipherHolder();
        private Cipher cipher;

        static CipherHolder getInstance() {
            return instance;
        }

        private Cipher getCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
            if (cipher != null) {
                return cipher;
            }

            return cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        }
    }

}
