/*
 * Performs one HTTP request in a background AsyncTask and reports either the body or an AdError
 * through a RequestCallback. The constructor builds the task, optionally through a replacement
 * class's four-argument constructor, and posts its start to the main thread, where it runs on a
 * shared executor. doInBackground fetches the body, fills the optional ResponseInfo with status,
 * headers, length and timing, and records any failure in result. onPostExecute copies that error
 * into ResponseInfo and picks the callback by whether the body is null.
 */
package com.velmenix.pulse;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import adsdk.internal.core.UrlUtils;

public class RequestLauncher {

  /**
   * Alternative task class to instantiate, if set.
   */
  public static Class<? extends RequestTask> taskClass;

  /**
   * Request executor.
   */
  public RequestTask task;

  /**
   * Handles actual request processing.
   */
  public static class RequestTask extends AsyncTask<Void, Void, String> {

    public URL url;
    public float timeout;
    public RequestCallback callback;
    public ResponseInfo config;
    public AdError result;

    public RequestTask(URL url, float timeoutSeconds,
                          RequestCallback callback, ResponseInfo info) {
      this.url = url;
      // Timeouts below 0.2 s are raised to 0.2, so 0.05 becomes 0.2 and the connection gets 200
      // ms.
      this.timeout = timeoutSeconds < 0.2f ? 0.2f : timeoutSeconds;
      this.callback = callback;
      this.config = info;
    }

    public String readText(Reader r) throws IOException {
      StringBuilder sb = new StringBuilder();
      BufferedReader br = new BufferedReader(r);

      try {
        // Read 4K at a time.
        final int READ_COUNT = 4096;
        char[] buffer = new char[READ_COUNT];
        int charsRead;
        while ((charsRead = br.read(buffer, 0, READ_COUNT)) != -1) {
          // Cancellation is checked between 4K chunks. The thrown IOException reaches
          // doInBackground's IOException handler, which records no error on a cancelled task.
          if (this.isCancelled()) {
            throw new IOException("Request was cancelled.");
          }
          sb.append(buffer, 0, charsRead);
        }
      } finally {
        // Closing the BufferedReader also closes the wrapped reader and its connection stream.
        br.close();
      }
      return sb.toString();
    }

    public @Override String doInBackground(Void... Voids) {
      String body = null;
      HttpURLConnection con = null;

      try {
        UrlUtils.log(String.format("Request: Connecting: %s timeout=%s", url.toString(),
            String.valueOf(timeout)));

        long start = Calendar.getInstance().getTimeInMillis();
        con = (HttpURLConnection) url.openConnection();
        // Converts seconds to milliseconds with truncation, so a 1.5 s timeout gives 1500 ms for
        // both the connect and each read.
        con.setConnectTimeout((int) (timeout * 1000.0f));
        con.setReadTimeout((int) (timeout * 1000.0f));

        // Checked before getResponseCode, which is where the network exchange actually takes
        // place.
        if (this.isCancelled()) return body;

        // To keep the compiler happy.
        int code = 0;
        try {
          // Any failure here, a timeout included, becomes INTERNAL_ERROR and returns at once; the
          // finally block still disconnects.
          code = con.getResponseCode();
        } catch (Exception e) {
          UrlUtils.log(String.format("Request: Request failed: %s", e.getMessage()));
          result = new AdError(
              AdError.ErrorComponent.REQUEST_COMPONENT, AdError.GeneralErrorCodes.INTERNAL_ERROR,
              e.getMessage());
          return null;
        }

        if (config != null) {
          config.responseCode = code;
          config.headers = con.getHeaderFields();
          config.contentLength = con.getContentLength();
          // Timed from before openConnection, so this covers connecting plus waiting for the
          // status line.
          config.durationMillis = Calendar.getInstance().getTimeInMillis() - start;
        }

        if (code == 200) {
          body = readText(new InputStreamReader(con.getInputStream()));
          // Record the duration again so that it includes reading the body.
          if (config != null) {
            config.durationMillis = Calendar.getInstance().getTimeInMillis() - start;
          }
        } else {
          // A non-positive code, such as the -1 returned for a response that is not valid HTTP,
          // maps to GENERIC_ERROR; otherwise the status itself, for example 404, is the error
          // code.
          int errorCode = code > 0 ? code : AdError.GeneralErrorCodes.GENERIC_ERROR;
          result = new AdError(
              AdError.ErrorComponent.REQUEST_COMPONENT, errorCode,
              String.format("Server responded with an unexpected status code: %d", code));
        }
      } catch (SocketTimeoutException e) {
        // Covers timeouts from both connecting and reading the body; a cancelled task records no
        // error.
        if (!this.isCancelled()) {
          UrlUtils.log(String.format("Request: Error during request: %s", e.getMessage()));
          result = new AdError(
              AdError.ErrorComponent.REQUEST_COMPONENT, AdError.GeneralErrorCodes.TIMEOUT_ERROR,
              "The request took too long to complete.");
        }
      } catch (IOException e) {
        if (!this.isCancelled()) {
          String message = String.format("Error during request: %s", e.getMessage());
          UrlUtils.log(String.format("Request: %s", message));
          result = new AdError(
              AdError.ErrorComponent.REQUEST_COMPONENT, AdError.GeneralErrorCodes.GENERIC_ERROR,
              message);
        }
      } finally {
        if (con != null) {
          // Runs on every exit path, including the early returns.
          con.disconnect();
        }
      }

      return body;
    }

    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled, so a cancelled
     * request never reaches the callback or ResponseInfo.
     */
    public @Override void onCancelled(String body) {
    }

    public @Override void onPostExecute(String body) {
      if (this.config != null) {
        this.config.error = result;
      }
      // Success depends only on the body being non-null, so a 200 with an empty body still counts
      // as success.
      if (body != null) {
        this.callback.onSuccess(body);
      } else {
        this.callback.onError(result);
      }
    }
  }

  public interface RequestCallback {
    void onSuccess(String response);
    void onError(AdError error);
  }

  /**
   * Holds information about the ad request. This information is optional and is filled in
   * before the callback is executed.
   */
  public static class ResponseInfo {

    public int responseCode;
    public Map<String, List<String>> headers;
    public int contentLength;
    public long durationMillis;
    public AdError error;

    /**
     * The URL is not stored; the fields are filled in by the task.
     */
    public ResponseInfo(URL url) {
    }
  }

  public RequestLauncher(URL url, float timeoutSeconds, RequestCallback callback, ResponseInfo info) {
    // A replacement class must declare a constructor taking exactly (URL, float, RequestCallback,
    // ResponseInfo), or the reflective lookup fails and is rethrown unchecked.
    if (taskClass == null) {
      task = new RequestTask(url, timeoutSeconds, callback, info);
    } else {
      try {
        final Constructor<? extends RequestTask> ctor = taskClass.getDeclaredConstructor(
            URL.class, float.class, RequestCallback.class, ResponseInfo.class);
        task = ctor.newInstance(url, timeoutSeconds, callback, info);
      } catch (Exception ex) {
        // Re-wrap in a runtime exception.
        ex.printStackTrace();
        throw new RuntimeException(ex);
      }
    }

    // AsyncTask has to be started from the main thread, so the start is posted there.
    UrlUtils.runOnMainThread(new Runnable() {
      @Override public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          // The pool is created on first use and shared by all launchers. With a SynchronousQueue
          // and no thread limit, each concurrent task gets its own thread, and idle threads beyond
          // the first end after 16 seconds.
          if (executor == null) {
            executor = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 16L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>());
          }
          task.executeOnExecutor(executor);
        } else {
          // Before Honeycomb, execute() is used directly and the shared pool is never created.
          task.execute();
        }
      }
    });
  }

  public boolean isRunning() {
    // A task whose start is still waiting on the main-thread post is neither cancelled nor
    // finished, so it counts as running.
    return !this.task.isCancelled() && this.task.getStatus() != AsyncTask.Status.FINISHED;
  }

  /**
   * Master executor for ad requests.
   */
  public static ThreadPoolExecutor executor;

}
