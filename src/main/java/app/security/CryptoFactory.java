/*
 * Returns a new AesPbkdf2Crypto on each call; nothing is cached.
 */
package app.security;

public class CryptoFactory {

    public static CryptoStrategy create() {
        return new AesPbkdf2Crypto();
    }
}
