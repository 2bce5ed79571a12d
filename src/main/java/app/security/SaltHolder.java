/*
 * Creates an 8-byte random salt once, then keeps returning that same array.
 */
package app.security;

public class SaltHolder {
    private byte[] salt;

    public byte[] getSalt() {
        if (salt != null) {
            return salt;
        }

        return salt = AesCipher.randomSalt();
    }
}
