package com.google.android.play.core.integrity;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Play Integrity library's IntegrityManagerFactory (com.google.android.play:integrity,
 * whose token comes from the Play Store on a device): its manager answers each token request at once
 * with a token that carries the request's nonce, and the app's server decides the verdict when the
 * app sends it that token. The library's request and response types are used as they are.
 */
public class IntegrityManagerFactory {

    private IntegrityManagerFactory() {
    }

    public static IntegrityManager create(Context context) {
        return request -> Tasks.forResult(new NonceToken(request.nonce()));
    }

    /** The token of one request: the nonce the server issued for it. */
    private static final class NonceToken extends IntegrityTokenResponse {

        private final String token;

        NonceToken(String token) {
            this.token = token;
        }

        @Override
        public String token() {
            return token;
        }

        @Override
        public Task<Integer> showDialog(Activity activity, int type) {
            return Tasks.forResult(0);
        }
    }
}
