/*
 * Base for string encryption schemes; key holds the last key an implementation derived.
 */
package app.security;

import javax.crypto.SecretKey;

public abstract class CryptoStrategy {
    SecretKey key;

    public abstract String encrypt(String data, String password);

    public abstract String decrypt(String data, String password);
}
