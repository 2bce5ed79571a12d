/*
 * Tests CryptoFactory's encrypt and decrypt pair, JwtUtils' reading of the sign-in redirect and
 * its ID token, and the login URL that AuthUtils builds. The crypto tests round-trip a string with
 * a passphrase. The redirect tests parse the part of the URL after #. The login test sets the
 * environment from the store's config before building the URL.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.seltetor.now.android.common.app.AppSingletons;
import com.velraro.android.connectlitecontrols.data.EnvironmentHolder;

import java.util.HashMap;
import java.util.Map;

import org.jose4j.jwt.consumer.InvalidJwtException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AES-PBKDF2 crypto; the OpenID response and its JWT; the login URL. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void encryptedTextDecryptsWithItsPassphrase() {
        String cipherText = CryptoFactory.create().encrypt("access-token-1", "pass");

        // The cipher text must differ from the input, and decrypting it with the same passphrase
        // must give the input back.
        assertNotEquals("access-token-1", cipherText);
        assertEquals("access-token-1", CryptoFactory.create().decrypt(cipherText, "pass"));
    }

    @Test
    public void textWithoutItsSaltIsRefused() {
        String cipherText = CryptoFactory.create().encrypt("access-token-1", "pass");
        try {
            // Everything up to and including the first ']' is cut off, and decrypt must reject
            // what is left with IllegalArgumentException.
            CryptoFactory.create().decrypt(cipherText.substring(cipherText.indexOf(']') + 1), "pass");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Invalid encrypted text format", expected.getMessage());
        }
    }

    @Test
    public void theRedirectsFragmentAndErrorAreRead() {
        // parseFragment splits the part after # into keys. getErrorCode reads its error key, and
        // falls back to unknown_error when the URL has no fragment.
        assertEquals("t1", JwtUtils.parseFragment("http://localhost:49152/cb#access_token=t1&state=s").get("access_token"));
        assertEquals("access_denied", JwtUtils.getErrorCode("http://localhost:49152/cb#error=access_denied"));
        assertEquals("unknown_error", JwtUtils.getErrorCode("http://localhost:49152/cb"));
    }

    @Test
    public void anIdTokenNotSignedByTheSignInServiceIsRefused() throws Exception {
        String forged = "eyJhbGciOiJSUzI1NiJ9.eyJzdWIiOiJ4In0.c2ln";
        try {
            // parseOpenIdResponse checks the id_token's signature before returning, so this call
            // must throw InvalidJwtException.
            JwtUtils.parseOpenIdResponse("http://localhost:49152/cb#id_token=" + forged + "&access_token=t1");
            fail();
        } catch (InvalidJwtException expected) {
            // not verified with the service's key
        }
        Map<String, String> claims = new HashMap<>();
        // decodeJwt adds no claims for the same token, so nothing is read from it.
        JwtUtils.decodeJwt(forged, claims);
        assertTrue(claims.isEmpty());
    }

    @Test
    public void theLoginUrlAsksForTokensWithANonceAndTheHint() {
        // The environment is set from the store's config before buildLoginUrl runs.
        EnvironmentHolder.setEnvironment(AppSingletons.getStore().getConfig());

        Uri url = Uri.parse(AuthUtils.buildLoginUrl("0821234567"));

        // With the query cleared, the rest of the URL is compared whole against the sign-in
        // endpoint.
        assertEquals("https://authentication.media-app.example/registration/signin",
                url.buildUpon().clearQuery().build().toString());
        // response_type asks for both an ID token and an access token, the two values the redirect
        // parsing above reads.
        assertEquals("id_token token", url.getQueryParameter("response_type"));
        assertEquals("YOUR_CLIENT_ID", url.getQueryParameter("client_id"));
        // Only the nonce's form is checked: exactly 30 lowercase hex characters.
        assertTrue(url.getQueryParameter("nonce").matches("[0-9a-f]{30}"));
        assertEquals("0821234567", url.getQueryParameter("login_hint"));
        // A null hint leaves login_hint out of the URL entirely.
        assertEquals(null, Uri.parse(AuthUtils.buildLoginUrl(null)).getQueryParameter("login_hint"));
    }
}
