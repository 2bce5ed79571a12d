// Stand-in for ExoPlayer's OkHttp extension (com.google.android.exoplayer:extension-okhttp), which
// is not served here: an HttpDataSource that fetches through the app's OkHttp client, written on
// ExoPlayer's public upstream API with the members that ExoVideoPlayer uses (Factory, setUserAgent).
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

  public static final class Factory implements HttpDataSource.Factory {
    private final Call.Factory callFactory;
    private final Map<String, String> defaultRequestProperties = new HashMap<>();
    private String userAgent;

    public Factory(Call.Factory callFactory) {
      this.callFactory = callFactory;
    }

    public Factory setUserAgent(String userAgent) {
      this.userAgent = userAgent;
      return this;
    }

    @Override
    public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
      this.defaultRequestProperties.clear();
      this.defaultRequestProperties.putAll(defaultRequestProperties);
      return this;
    }

    @Override
    public OkHttpDataSource createDataSource() {
      return new OkHttpDataSource(callFactory, userAgent, defaultRequestProperties);
    }
  }

  private final Call.Factory callFactory;
  private final String userAgent;
  private final Map<String, String> requestProperties = new HashMap<>();
  private DataSpec dataSpec;
  private Response response;
  private InputStream responseStream;
  private long bytesToRead;
  private long bytesRead;

  private OkHttpDataSource(Call.Factory callFactory, String userAgent, Map<String, String> defaults) {
    super(true);
    this.callFactory = callFactory;
    this.userAgent = userAgent;
    this.requestProperties.putAll(defaults);
  }

  @Override
  public long open(DataSpec dataSpec) throws HttpDataSourceException {
    this.dataSpec = dataSpec;
    bytesRead = 0;
    transferInitializing(dataSpec);
    Request.Builder request = new Request.Builder().url(dataSpec.uri.toString());
    Map<String, String> headers = new HashMap<>(requestProperties);
    headers.putAll(dataSpec.httpRequestHeaders);
    for (Map.Entry<String, String> header : headers.entrySet()) {
      request.header(header.getKey(), header.getValue());
    }
    if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
      String range = "bytes=" + dataSpec.position + "-";
      if (dataSpec.length != C.LENGTH_UNSET) {
        range += dataSpec.position + dataSpec.length - 1;
      }
      request.header("Range", range);
    }
    if (userAgent != null) {
      request.header("User-Agent", userAgent);
    }
    RequestBody body = null;
    if (dataSpec.httpBody != null) {
      body = RequestBody.create(dataSpec.httpBody, (MediaType) null);
    } else if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) {
      body = RequestBody.create(new byte[0], (MediaType) null);
    }
    request.method(dataSpec.getHttpMethodString(), body);
    try {
      response = callFactory.newCall(request.build()).execute();
      responseStream = response.body().byteStream();
    } catch (IOException e) {
      throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
    }
    int code = response.code();
    if (!response.isSuccessful()) {
      byte[] errorBody;
      try {
        errorBody = response.body().bytes();
      } catch (IOException e) {
        errorBody = new byte[0];
      }
      Map<String, List<String>> responseHeaders = response.headers().toMultimap();
      closeQuietly();
      throw new InvalidResponseCodeException(code, response.message(), null, responseHeaders, dataSpec, errorBody);
    }
    // A 200 answer to a ranged request carries the whole resource: skip to the position asked.
    long skip = code == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
    try {
      while (skip > 0) {
        long skipped = responseStream.skip(skip);
        if (skipped <= 0) {
          throw new HttpDataSourceException(dataSpec,
              PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE, HttpDataSourceException.TYPE_OPEN);
        }
        skip -= skipped;
      }
    } catch (IOException e) {
      closeQuietly();
      throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
    }
    long contentLength = response.body().contentLength();
    if (dataSpec.length != C.LENGTH_UNSET) {
      bytesToRead = dataSpec.length;
    } else {
      bytesToRead = contentLength != -1 ? contentLength - (code == 200 ? dataSpec.position : 0) : C.LENGTH_UNSET;
    }
    transferStarted(dataSpec);
    return bytesToRead;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
    if (length == 0) {
      return 0;
    }
    if (bytesToRead != C.LENGTH_UNSET) {
      long remaining = bytesToRead - bytesRead;
      if (remaining == 0) {
        return C.RESULT_END_OF_INPUT;
      }
      length = (int) Math.min(length, remaining);
    }
    try {
      int read = responseStream.read(buffer, offset, length);
      if (read == -1) {
        return C.RESULT_END_OF_INPUT;
      }
      bytesRead += read;
      bytesTransferred(read);
      return read;
    } catch (IOException e) {
      throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_READ);
    }
  }

  @Override
  public Uri getUri() {
    return response == null ? null : Uri.parse(response.request().url().toString());
  }

  @Override
  public void close() {
    if (response != null) {
      closeQuietly();
      transferEnded();
    }
  }

  private void closeQuietly() {
    if (response != null) {
      response.close();
      response = null;
    }
    responseStream = null;
  }

  @Override
  public void setRequestProperty(String name, String value) {
    requestProperties.put(name, value);
  }

  @Override
  public void clearRequestProperty(String name) {
    requestProperties.remove(name);
  }

  @Override
  public void clearAllRequestProperties() {
    requestProperties.clear();
  }

  @Override
  public int getResponseCode() {
    return response == null ? -1 : response.code();
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return response == null ? Collections.emptyMap() : response.headers().toMultimap();
  }
}
