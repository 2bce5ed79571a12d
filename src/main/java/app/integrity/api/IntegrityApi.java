/*
 * Kotlin suspend functions as seen from Java: one fetches an integrity nonce and the other submits
 * an integrity token, each returning a Retrofit response.
 */
package app.integrity.api;

import kotlin.coroutines.Continuation;

import retrofit2.Response;

public interface IntegrityApi {

    Object getIntegrityNonce(String acceptType, Continuation<? super Response<String>> cont);

    Object sendIntegrityToken(String token, Continuation<? super Response<Boolean>> cont);
}
