/*
 * Same suspend-style signatures as IntegrityApi, for fetching an integrity nonce and sending an
 * integrity token.
 */
package app.integrity.client;

import kotlin.coroutines.Continuation;

import retrofit2.Response;

public interface IntegrityClient {

    Object getIntegrityNonce(String acceptType, Continuation<? super Response<String>> cont);

    Object sendIntegrityToken(String token, Continuation<? super Response<Boolean>> cont);
}
