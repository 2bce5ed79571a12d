package lib.network.retry;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retries a request that fails with an I/O error or a 5xx status, up to {@link #MAX_RETRIES}
 * times; the last response or error is passed on.
 */
public class RetryInterceptor implements Interceptor {
    private static final int MAX_RETRIES = 2;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int attempt = 0;
        while (true) {
            Response response;
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                if (attempt++ >= MAX_RETRIES || chain.call().isCanceled()) {
                    throw e;
                }
                continue;
            }
            if (response.code() < 500 || attempt++ >= MAX_RETRIES) {
                return response;
            }
            response.close();
        }
    }
}
