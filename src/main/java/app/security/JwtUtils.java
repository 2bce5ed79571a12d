/*
 * Handles the OpenID redirect that returns tokens in the URL fragment. parseFragment turns the
 * fragment into a name-to-value map. parseOpenIdResponse requires an id_token in that map and
 * verifies it with jose4j against a fixed issuer, audience and the AuthUtils key, requiring exp,
 * sub and iat. It then merges the claims into the same map as strings. decodeJwt applies the same
 * checks but writes into a caller map and logs failures instead of throwing. getErrorCode reads an
 * "error" value from the query, then the fragment, then defaults.
 */
package app.security;

import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jose4j.jwt.consumer.InvalidJwtException;
import org.jose4j.lang.JoseException;

public class JwtUtils {

  public static HashMap<String, String> parseOpenIdResponse(String openIdResponse)
      throws JoseException, InvalidJwtException {
    HashMap<String, String> oidResponse = parseFragment(openIdResponse);
    String encodedJwt = oidResponse.get("id_token");
    // The exception text embeds the whole parsed map.
    String errorMessage = String.format("openIdresponse %s", oidResponse);
    if (TextUtils.isEmpty(encodedJwt)) {
      throw new InvalidJwtException("Jwt not present in the response, " + errorMessage,
          null, null, null
      );
    }

    org.jose4j.jwt.consumer.JwtConsumerBuilder builder = new org.jose4j.jwt.consumer.JwtConsumerBuilder();
    builder.setRequireExpirationTime();
    builder.setRequireSubject();
    builder.setExpectedIssuer("http://alpha-ssl.identity.example/connect/LCC/4.1/");
    builder.setExpectedAudience("YOUR_CLIENT_ID");
    builder.setVerificationKey(AuthUtils.createSigningKey().getKey());
    builder.setRequireIssuedAt();
    builder.setRelaxVerificationKeyValidation();

    // processToClaims throws InvalidJwtException when the signature, expiry, issuer, audience or a
    // required claim fails; here it propagates to the caller.
    org.jose4j.jwt.JwtClaims
        verifiedJwt = builder.build().processToClaims(encodedJwt);

    timber.log.Timber.i("JWT validation succeeded!");

    Map<String, Object> claims = verifiedJwt.getClaimsMap();
    for (Map.Entry<String, Object> claim : claims.entrySet()) {
      // Values are stringified, so a numeric claim becomes its decimal text. A claim whose name
      // matches a fragment parameter overwrites that entry.
      oidResponse.put(claim.getKey(), claim.getValue().toString());
    }
    return oidResponse;
  }

  /**
   * Null or empty input leaves keyValues untouched. A verification failure is thrown before the
   * copy loop, so it is logged and keyValues stays unchanged.
   */
  public static void decodeJwt(String encodedJwt, Map<String, String> keyValues) {
    try {
      if (!TextUtils.isEmpty(encodedJwt)) {
        org.jose4j.jwt.consumer.JwtConsumerBuilder builder = new org.jose4j.jwt.consumer.JwtConsumerBuilder();
        builder.setRequireExpirationTime();
        builder.setRequireSubject();
        builder.setExpectedIssuer("http://alpha-ssl.identity.example/connect/LCC/4.1/");
        builder.setExpectedAudience("YOUR_CLIENT_ID");
        builder.setVerificationKey(AuthUtils.createSigningKey().getKey());
        builder.setRequireIssuedAt();
        builder.setRelaxVerificationKeyValidation();

        org.jose4j.jwt.JwtClaims
            verifiedJwt = builder.build().processToClaims(encodedJwt);

        timber.log.Timber.i("JWT validation succeeded!");

        Map<String, Object> claims = verifiedJwt.getClaimsMap();
        for (Map.Entry<String, Object> claim : claims.entrySet()) {
          keyValues.put(claim.getKey(), claim.getValue().toString());
        }
      }
    } catch (JoseException | InvalidJwtException exception) {
      timber.log.Timber.e(exception);
    }
  }

  public static HashMap<String, String> parseFragment(String urlString) {
    HashMap<String, String> result = new HashMap<>();
    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
    // Without this the sanitizer would keep only registered parameter names; with it every name in
    // the fragment is kept.
    sanitizer.setAllowUnregisteredParamaters(true);

    String fragment = Uri.parse(urlString).getFragment();

    if (!TextUtils.isEmpty(fragment)) {
      sanitizer.parseQuery(fragment);
      List<UrlQuerySanitizer.ParameterValuePair> parameters = sanitizer.getParameterList();
      for (UrlQuerySanitizer.ParameterValuePair pair : parameters) {
        result.put(pair.mParameter, pair.mValue);
        // Only names are logged; values such as tokens are not.
        timber.log.Timber.i("Response parameter -> name: %s", pair.mParameter
        );
      }
    }

    return result;
  }

  public static String getErrorCode(String url) {
    // The query wins over the fragment: "?error=a#error=b" yields "a".
    String error = Uri.parse(url).getQueryParameter("error");
    if (TextUtils.isEmpty(error)) {
      error = JwtUtils.parseFragment(url).get("error");
    }
    if (TextUtils.isEmpty(error)) {
      // Callers always get a non-empty code.
      error = "unknown_error";
    }
    return error;
  }
}
