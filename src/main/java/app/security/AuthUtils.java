/*
 * Helpers for the browser-based login flow. They clear WebView cookies and build a login URL from
 * the current environment's client id, redirect URI and login URL, adding a random hex nonce. They
 * also build the RSA JSON Web Key that JwtUtils uses to verify tokens.
 */
package app.security;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.seltetor.now.android.auth.EndpointConfig;
import com.velraro.android.connectlitecontrols.data.EnvironmentHolder;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.jose4j.lang.JoseException;

public class AuthUtils {

  private static final SecureRandom secureRandom = new SecureRandom();

  public static void clearCookies() {
    CookieManager cookieManager = CookieManager.getInstance();
    // Both removals run asynchronously; the callbacks only log whether anything was removed.
    cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
      @Override
      public void onReceiveValue(Boolean value) {
        timber.log.Timber.d("onReceiveValue() called with: value = [%s]", value);
      }
    });
    cookieManager.removeSessionCookies(new ValueCallback<Boolean>() {
      @Override
      public void onReceiveValue(Boolean value) {
        timber.log.Timber.d("onReceiveValue() called with: value = [%s]", value);
      }
    });
  }

  /**
   * response_type asks for both an id token and an access token. A null or empty phone number
   * leaves login_hint out. Parameter order follows HashMap iteration and is not fixed.
   */
  public static String buildLoginUrl(String phoneNumber) {
    EndpointConfig environment = EnvironmentHolder.getEnvironment();
    Map<String, String> queryParams = new HashMap<>();
    queryParams.put("client_id", environment.getClientId());
    queryParams.put("redirect_uri", environment.getRedirectUri());
    queryParams.put("response_type", "id_token token");
    queryParams.put("nonce", randomHex(30));
    queryParams.put("prompt", "login");
    queryParams.put("useJwt", "true");
    if (!TextUtils.isEmpty(phoneNumber)) {
      queryParams.put("login_hint", phoneNumber);
    }
    return appendQueryParameters(environment.getLoginUrl(), queryParams);
  }

  public static String appendQueryParameters(String baseUrl, Map<String, String> queryParams) {
    // appendQueryParameter percent-encodes each value, so the space in "id_token token" does not
    // break the URL.
    Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
    for (Map.Entry<String, String> entry : queryParams.entrySet()) {
      uriBuilder.appendQueryParameter(entry.getKey(),
          entry.getValue()
      );
    }
    Uri result = uriBuilder.build();
    String loginUrl = result.toString();
    timber.log.Timber.i("Url constructed: %s", loginUrl);
    return loginUrl;
  }

  /**
   * Each character is a lowercase hex digit drawn independently, so randomHex(4) might return
   * "3fa0". A length below 1 falls back to 30.
   */
  public static String randomHex(int length) {
    StringBuilder hex = new StringBuilder();
    if (length < 1) {
      length = 30;
    }
    for (int i = 0; i < length; i++) {
      hex.append(Integer.toHexString(secureRandom.nextInt(16)));
    }
    return hex.toString();
  }

  /**
   * Builds a new key object from fixed parameters on every call; the kid value identifies it.
   */
  public static org.jose4j.jwk.RsaJsonWebKey createSigningKey() throws JoseException {
    Map<String, Object> params = new HashMap<>();
    params.put("kid", "671dcda1-879c-46bb-8e8d-0705366ce6d0");
    params.put("kty", "KTY");
    params.put("use", "sig");
    params.put("n",
        "9C5pOaprzTreNAHVhFiVsW4aKppwWkhtCaj06qlCvPzv9zMPaNd0jcCCWzcnYPt1Kk8fCY0J8RZP38iKxChVjwmB25mVkZx1WW0IHMKm58v0Fl5lMxNloCwvZIHD1k5dcXjaMBlbC5btQVH3lFMMgLc1b1OxEh1peG30hDEdb-1NvQnRnmjPhco9KcfQNRZJvVn4dSYBG8wZljBOp4HZyUDoRpXmRI2ZuGV2iJFU2DpSR1WqLTAaUi4-JVZEcYr_aiymz5KRCoA_HsfgV3__aou35bGZ_Ly5E23H-luurDqF5dvJAeIpugZtLhvx9-rAXopfcshdGyd48pRkCKJILQ");
    params.put("e", "AQAB");
    return new org.jose4j.jwk.RsaJsonWebKey(params);
  }
}
